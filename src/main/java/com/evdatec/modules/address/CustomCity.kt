/*
 * Holds a city's id, name and optional list of counties.
 */
package com.evdatec.modules.address

data class CustomCity(
        val areaId: String?,
        val areaName: String?,
        val counties: List<CustomCounty>?
)
