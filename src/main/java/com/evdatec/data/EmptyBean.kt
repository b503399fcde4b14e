package com.evdatec.data

/**
 * 空数据
 */
class EmptyBean
