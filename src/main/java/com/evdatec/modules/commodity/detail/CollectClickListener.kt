/*
 * Forwards a tap to the activity's view model, asking it to collect this product by its id as a
 * string.
 */
package com.evdatec.modules.commodity.detail

import android.view.View
import com.evdatec.data.bean.GoodDetail

class CollectClickListener(
    val data: GoodDetail,
    val binder: DetailBinder
) : View.OnClickListener {
    override fun onClick(v: View) {
        binder.activity.mViewModel.collect(
                data.id.toString()
        )
    }
}
