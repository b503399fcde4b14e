package com.evdatec.ext

/**
 * Plain-call form of String.isPwd. It lives in its own file because both have the JVM signature
 * isPwd(String).
 */
fun isPwd(pwd: String): Boolean = pwd.isPwd()
