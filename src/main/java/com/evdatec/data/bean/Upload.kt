/*
 * Wraps a nullable, mutable list of url strings.
 */
package com.evdatec.data.bean

data class Upload(
    val url: MutableList<String>?,
)
