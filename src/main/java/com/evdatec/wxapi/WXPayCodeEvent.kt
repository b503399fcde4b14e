/*
 * Holds a single integer code as an immutable value with data-class equality.
 */
package com.evdatec.wxapi

data class WXPayCodeEvent(val code: Int)
