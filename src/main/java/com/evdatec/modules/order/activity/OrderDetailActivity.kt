/*
 * Shows one order's detail screen and drives payment for it. onCreate reads the order id from the
 * intent, wires LiveData observers on OrderDetailViewModel and asks it to load the order.
 * OrderDetailObserver renders the loaded order and writes orderId and payType back into this
 * activity. When the user taps pay, the view model emits pay info. payType routes that info to
 * wechatPay or to payV2, and the Alipay result comes back to the main thread through mHandler.
 */
package com.evdatec.modules.order.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.lifecycle.Observer
import com.alipay.sdk.app.PayTask
import com.alipay.sdk.pay.demo.PayResult
import com.blankj.utilcode.util.IntentUtils
import com.blankj.utilcode.util.LogUtils
import com.evdatec.R
import com.evdatec.base.BaseViewModelActivity
import com.evdatec.data.bean.OrderPay
import com.evdatec.data.source.api.order_pay.GoodsRequest
import com.evdatec.ext.setupActionBar
import com.evdatec.modules.pay.PayActivity
import com.evdatec.utils.CommonUtils
import com.tencent.mm.opensdk.constants.Build
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class OrderDetailActivity : BaseViewModelActivity<OrderDetailViewModel>(OrderDetailViewModel::class.java) {

    /**
     * Order id taken from the "key_id" extra, 0 when it is absent; it is used for loading,
     * confirming receipt and commenting.
     */
    var mId: Long = 0
    /**
     * orderId and payType start as empty and "0" and are overwritten by OrderDetailObserver on
     * each detail load; the pay button reads them only when tapped.
     */
    var orderId: String = ""
    var payType: String = "0"

    private var api: IWXAPI? = null

    private val goodsRequestList = arrayListOf<GoodsRequest>()

    /**
     * Built when the activity is constructed on the main thread, so handled messages run there and
     * may show toasts and start activities; it returns true only for SDK_PAY_FLAG messages.
     */
    private val mHandler = Handler(Handler.Callback { msg ->
        if (msg.what == PayActivity.SDK_PAY_FLAG) {
            @Suppress("UNCHECKED_CAST")
            val payResult = PayResult(msg.obj as Map<String, String>)
            val resultInfo = payResult.result
            val resultStatus = payResult.resultStatus
            LogUtils.e("${payResult.resultStatus} ${payResult.memo} $resultInfo")
            // resultStatus 为"9000"代表支付成功
            if (TextUtils.equals(resultStatus, "9000")) {
                Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show()
                startActivity(Intent(this, OrderListActivity::class.java))
                finish()
            } else {
                Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show()
            }
            true
        } else {
            false
        }
    })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.order_detail_activity)
        setupActionBar(this.findViewById(R.id.toolbar)) {
        }
        intent?.let { mId = it.getLongExtra("key_id", 0) }

        // A successful cancel reloads the detail, so the status and buttons are drawn again.
        mViewModel.cancleOrderOk.observe(this, Observer { mViewModel.getData(mId.toString()) })
        mViewModel.getOrderPayInfoResultEvent.observe(this, Observer
        {
            // A true payResult needs no further payment step, so the screen jumps to the order
            // list. Otherwise payType picks the channel: "1" uses the WeChat fields and "2" uses
            // Alipay with the returned sign.
            if (it?.payResult == true) {
                Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show()
                startActivity(Intent(this, OrderListActivity::class.java))
                finish()
            } else {
                when (payType) {
                    "1" -> if (it != null) this.wechatPay(this, it)
                    "2" -> this.payV2(it?.sign)
                    else -> mViewModel.showMessage.postValue("暂不支持该支付方式!")
                }
            }
        })
        mViewModel.orderDetailData.observe(this, OrderDetailObserver(this))
        mViewModel.getData(mId.toString())

        // Dials the hotline of CommonUtils.user(); with no user, the dial intent gets an empty
        // number.
        findViewById<RelativeLayout>(R.id.contactServiceContainerView).setOnClickListener {
            val user = CommonUtils.user()
            startActivity(IntentUtils.getDialIntent(user?.hotline ?: ""))
        }
    }

    /**
     * Does nothing for a null or blank sign. Otherwise the Alipay call runs on a new thread, and
     * its result map is posted to mHandler tagged SDK_PAY_FLAG, because the toasts and navigation
     * that follow must run on the main thread.
     */
    fun payV2(sign: String?): Unit {
        if (!sign.isNullOrBlank()) {
            val payRunnable = Runnable {
                val alipay = PayTask(this)
                //调用支付接口，获取支付结果
                val result = alipay.payV2(sign, true)
                val msg = Message()
                msg.what = PayActivity.SDK_PAY_FLAG
                msg.obj = result
                mHandler.sendMessage(msg)
            }

            // 在子线程中调用支付
            val payThread = Thread(payRunnable)
            payThread.start()
        }
    }

    /**
     * Builds a PayReq from the server's OrderPay fields and hands it to the installed WeChat app.
     * If the app's supported API level is below the pay minimum, only a message is posted.
     * activity is used just for the toast, and this method handles no payment result.
     */
    fun wechatPay(activity: Activity, orderPay: OrderPay) {
        if (api == null) {
            api = WXAPIFactory.createWXAPI(this, PayActivity.WX_APP_ID, false)
        }
        if (api != null) {
            // 微信支付所需的最低 SDK 版本
            if (api!!.wxAppSupportAPI >= Build.PAY_SUPPORTED_SDK_INT) {
                val req = PayReq()
                req.appId = orderPay.appid
                //商户号
                req.partnerId = orderPay.partnerid
                //预支付码
                req.prepayId = orderPay.prepayid
                req.nonceStr = orderPay.noncestr
                //请求时间
                req.timeStamp = orderPay.timestamp
                req.packageValue = orderPay.`package`
                //签名
                req.sign = orderPay.sign
                req.extData = "app data"
                Toast.makeText(activity, "微信支付", Toast.LENGTH_SHORT).show();
                api!!.sendReq(req)
            } else {
                mViewModel.showMessage.postValue("请下载最新版微信!")
            }
        }
    }
}
