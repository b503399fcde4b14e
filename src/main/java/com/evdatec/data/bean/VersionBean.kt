/*
 * Carries newversion, packagesize, content and downloadurl, each a required non-null String.
 */
package com.evdatec.data.bean

data class VersionBean(
    val newversion: String,
    val packagesize: String,
    val content: String,
    val downloadurl: String
)
