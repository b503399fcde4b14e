package com.evdatec.modules.commodity.detail

import android.view.View
import com.evdatec.data.bean.GoodDetail

class SecondCollectClickListener(
    val data: GoodDetail,
    val binder: DetailBinder
) : View.OnClickListener {
    /**
     * Does the same as CollectClickListener, for a second collect button.
     */
    override fun onClick(v: View) {
        binder.activity.mViewModel.collect(
                data.id.toString()
        )
    }
}
