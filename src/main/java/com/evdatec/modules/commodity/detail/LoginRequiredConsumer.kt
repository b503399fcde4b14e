/*
 * An RxJava consumer that ignores the emitted value and passes the activity and a new
 * SkuRequestAction to CommonUtils.requestUser.
 */
package com.evdatec.modules.commodity.detail

import com.evdatec.data.bean.GoodDetail
import com.evdatec.utils.CommonUtils
import io.reactivex.functions.Consumer

class LoginRequiredConsumer<T>(
    val data: GoodDetail,
    val binder: DetailBinder
) : Consumer<T> {
    override fun accept(any: T) {
        CommonUtils.requestUser(binder.activity, SkuRequestAction(this))
    }
}
