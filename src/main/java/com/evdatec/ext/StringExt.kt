package com.evdatec.ext

/**
 * 密码是否可用。The screens state no rule beyond "请输入密码", so any non-blank text passes.
 */
fun String.isPwd(): Boolean = isNotBlank()
