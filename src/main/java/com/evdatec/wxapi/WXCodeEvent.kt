/*
 * Holds a single string code as an immutable value with data-class equality.
 */
package com.evdatec.wxapi

data class WXCodeEvent(val code: String)
