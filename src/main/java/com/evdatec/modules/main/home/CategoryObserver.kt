/*
 * Drives the home category grid and decides where a tapped category leads. create wires the
 * fragment's mCategoryAdapter into a four-column grid before returning the observer. Each emitted
 * list replaces the adapter's data. open maps a category id to the screen it starts.
 */
package com.evdatec.modules.main.home

import android.content.Intent
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evdatec.R
import com.evdatec.data.bean.Category
import com.evdatec.modules.commodity.featured.FoodFeaturedListActivity
import com.evdatec.modules.commodity.tenStep.CommodityTenStepListActivity
import com.evdatec.modules.commodity.vegetableShovp.CommodityVegetableShopActivity
import com.evdatec.modules.foodie.FoodieCollegeListActivity
import com.evdatec.modules.youAndMe.YouAndMeActivity

/**
 * Fills the home category grid.
 */
class CategoryObserver private constructor(private val fragment: HomeFragment) : Observer<List<Category>> {

    override fun onChanged(list: List<Category>?) {
        // The adapter belongs to the fragment, so the observer keeps no list of its own and only
        // hands each emission over.
        fragment.mCategoryAdapter.setNewData(list)
    }

    companion object {
        fun create(fragment: HomeFragment): Observer<List<Category>> {
            // requireView throws when the fragment has no view, so create must be called once the
            // fragment's view exists.
            val recyclerView = fragment.requireView().findViewById<RecyclerView>(R.id.categoryRecyclerView)
            recyclerView.layoutManager = GridLayoutManager(fragment.mActivity, 4)
            recyclerView.adapter = fragment.mCategoryAdapter
            return CategoryObserver(fragment)
        }

        /**
         * Opens the list the category's kind names; the ids are those Category.imageResId gives
         * icons to. Any other category lists its goods.
         */
        internal fun open(fragment: HomeFragment, item: Category) {
            // id is a Long narrowed to Int. For example, id 26 opens the vegetable shop with type
            // 1. Id 27 falls to else and opens the featured list, titled with c_name and keyed by
            // the string "27".
            val intent = when (item.id.toInt()) {
                // 创意菜
                12 -> Intent(fragment.mActivity, CommodityTenStepListActivity::class.java)
                // 生鲜
                25 -> Intent(fragment.mActivity, CommodityVegetableShopActivity::class.java).putExtra("type", 0)
                // 轻食
                26 -> Intent(fragment.mActivity, CommodityVegetableShopActivity::class.java).putExtra("type", 1)
                // 吃货学院
                28 -> Intent(fragment.mActivity, FoodieCollegeListActivity::class.java)
                // 之于你我
                29 -> Intent(fragment.mActivity, YouAndMeActivity::class.java)
                // 养生汤, 果汁, 商品 (27) and the rest
                else -> Intent(fragment.mActivity, FoodFeaturedListActivity::class.java)
                        .putExtra("KEY_TITLE", item.c_name)
                        .putExtra("key_id", item.id.toString())
            }
            fragment.startActivity(intent)
        }
    }
}
