/*
 * Declares a top-level constant giving a thread count of three.
 */
package com.evdatec.utils

const val THREAD_COUNT = 3
