/*
 * Pairs one page of items with a refresh flag; data may be null.
 */
package com.evdatec.data.bean

data class PageData<D>(
        val refresh: Boolean,
        val data: List<D>?
)
