/*
 * Pairs an optional img and text, both null by default; as a plain class it lacks data-class
 * equals.
 */
package com.evdatec.data.bean

class YuzhiInfo(
    val img: String? = null,
    val text: String? = null
)
