/*
 * Holds an area's id, name and optional list of cities.
 */
package com.evdatec.modules.address

data class CustomArea(
        val areaId: String?,
        val areaName: String?,
        val cities: List<CustomCity>?
)
