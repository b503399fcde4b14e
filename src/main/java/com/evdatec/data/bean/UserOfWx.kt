/*
 * Pairs a bindMobile flag with a User that may be null.
 */
package com.evdatec.data.bean

data class UserOfWx(var bindMobile: Boolean, var userinfo: User?)
