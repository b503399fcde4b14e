/*
 * Category bean with a transient selection flag; imageResId maps the category id to a drawable
 * resource for display.
 */
package com.evdatec.data.bean

import com.evdatec.R

/**
 * 分类
 */

data class Category(
    var id: Long,
    var c_name: String,
    var advert_id: Long?

) {
    /**
     * Declared outside the constructor, so it is not part of equals, hashCode, toString or copy.
     */
    var selected = false // 选中的，临时数据

    fun imageResId(): Int {
        // The id is narrowed to Int before matching; any unmatched id, e.g. 99, falls back to
        // ic_home_creative_dish, the same drawable as id 12.
        return when(id.toInt()) {
            12 -> R.drawable.ic_home_creative_dish
            23 -> R.drawable.ic_home_nursed_soup
            24 -> R.drawable.ic_home_fruit_juice
            25 -> R.drawable.ic_home_vegetables
            26 -> R.drawable.ic_home_light_food
            27 -> R.drawable.ic_home_goods
            28 -> R.drawable.ic_home_college
            29 -> R.drawable.ic_home_community
            33 -> R.drawable.ic_meat // 肉食
            34 -> R.drawable.ic_mushroom // 菌类
            35 -> R.drawable.ic_superior_products
            44 -> R.drawable.ic_grains // 谷物
            else -> R.drawable.ic_home_creative_dish
        }
    }
}
