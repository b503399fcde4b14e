/*
 * Holds a county's id and name, the innermost address level.
 */
package com.evdatec.modules.address

data class CustomCounty(
        val areaId: String?,
        val areaName: String?
)
