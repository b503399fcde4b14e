package com.evdatec.modules.commodity.detail

/**
 * The detail screen the helpers draw into and act on; FoodDetailObserver passes itself.
 */
interface DetailBinder {
    val activity: FoodDetailActivity
}
