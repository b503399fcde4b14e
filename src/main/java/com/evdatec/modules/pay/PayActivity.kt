/*
 * Shows an order confirmation screen and pays for the order with Alipay or WeChat Pay. Cart lines
 * from the starting intent become GoodsRequest entries, and the view model's LiveData streams fill
 * the address, goods, price and payment parts of the screen. Each change to the silver checkbox,
 * the coupon or the delivery method calls calculate(), and the calculateData observer redraws the
 * price rows and rebinds the pay button. The pay button calls mViewModel.pay; the answer comes
 * back on getOrderPayInfoResultEvent, which either counts as paid or starts Alipay (on a worker
 * thread that reports back through mHandler) or WeChat (which reports back through an EventBus
 * WXPayCodeEvent). On success, each of the three paths opens the order list and finishes this
 * screen.
 */
package com.evdatec.modules.pay

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import cn.qqtheme.framework.picker.DateTimePicker
import cn.qqtheme.framework.picker.SinglePicker

import com.alipay.sdk.app.PayTask
import com.alipay.sdk.pay.demo.PayResult
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.evdatec.R
import com.evdatec.REQUEST_CODE_COUPON
import com.evdatec.REQUEST_CODE_PAY_REMARKS
import com.evdatec.RESULT_CODE_COUPON
import com.evdatec.base.BaseViewModelActivity
import com.evdatec.data.bean.Address
import com.evdatec.data.bean.Cart
import com.evdatec.data.bean.Coupon
import com.evdatec.data.bean.OrderPay
import com.evdatec.data.source.api.order_pay.GoodsRequest
import com.evdatec.dialog.BaseDialog
import com.evdatec.ext.formatMoney
import com.evdatec.ext.formatMoneyShow
import com.evdatec.ext.setGradeImageResource
import com.evdatec.ext.setupActionBar
import com.evdatec.modules.GradeType
import com.evdatec.modules.address.edit.AddressEditActivity
import com.evdatec.modules.address.select.AddressSelectActivity
import com.evdatec.modules.commodity.detail.FoodDetailActivity
import com.evdatec.modules.order.activity.OrderListActivity
import com.evdatec.modules.user.coupon.UserSelectCouponListActivity
import com.evdatec.utils.GlideUtils
import com.evdatec.wxapi.WXPayCodeEvent
import com.google.gson.Gson
import com.tencent.mm.opensdk.constants.Build
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.util.Calendar

import kotlinx.android.synthetic.main.pay_activity.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

//确认订单
class PayActivity : BaseViewModelActivity<PayViewModel>(PayViewModel::class.java) {

    /**
     * SDK_PAY_FLAG is the Message.what that carries the Alipay result from the worker thread in
     * payV2 to mHandler; WX_APP_ID is the app id given to WXAPIFactory in wechatPay.
     */
    companion object {
        //微信支付appId
        var WX_APP_ID: String = "YOUR_WX_APP_ID"
        val SDK_PAY_FLAG = 1
    }

    /**
     * Created on the first call to wechatPay and reused after that.
     */
    private var api: IWXAPI? = null
    /**
     * Copied from initOrder.couponCount; the calculateData observer reads it to set the coupon
     * label back to "可用" when a result carries no coupon discount.
     */
    var couponNum: Int = 0
    /**
     * Latest value from addressData; its id is sent to pay as addId, or 0L when no address is set.
     */
    var mAddress: Address? = null
    /**
     * Set only by the coupon result in onActivityResult. Its c_id becomes cCode (empty string when
     * null), and it is passed as the key_content extra when the coupon list is opened.
     */
    var mCoupon: Coupon? = null
    /**
     * Filled once in onCreate; calculate() passes it as it is, and the pay button sends it as Gson
     * JSON.
     */
    val goodsRequestList: ArrayList<GoodsRequest> = ArrayList()
    /**
     * "2" stands for 跟到到配送 and "1" for 快递邮寄, following the picker mapping below; the default "2"
     * matches the label set at the start of onCreate.
     */
    var mDelivery: String = "2"

    /**
     * A Handler built without a Looper uses the looper of the thread that creates it. Activities
     * are created on the main thread, so this callback can show toasts and start activities.
     */
    private val mHandler = Handler(Handler.Callback { msg ->
        when (msg.what) {
            SDK_PAY_FLAG -> {
                @Suppress("UNCHECKED_CAST")
                val payResult = PayResult(msg.obj as Map<String, String>)
                val resultInfo = payResult.result
                val resultStatus = payResult.resultStatus
                LogUtils.e("$resultStatus ${payResult.memo} $resultInfo")
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    Toast.makeText(this@PayActivity, "支付成功", Toast.LENGTH_SHORT).show()
                    startActivity(
                        Intent(
                            this@PayActivity,
                            OrderListActivity::class.java
                        )
                    )
                    // Closes the confirmation screen so that going back from the order list does
                    // not land on the paid order.
                    finish()
                } else {
                    Toast.makeText(this@PayActivity, "支付失败", Toast.LENGTH_SHORT).show()
                }
                // true marks the message as handled; any other what returns false so the Handler
                // falls back to its default handling.
                true
            }
            else -> false
        }
    })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pay_activity)
        setupActionBar(toolbar) {
        }
        // Needed for onWxPayCodeEvent; paired with the unregister in onDestroy.
        EventBus.getDefault().register(this)
        deliveryView.text = "跟到到配送"
        // Everything in this block runs only when an intent is present; the pay-info and
        // add-address observers further down are registered either way.
        intent?.let { intent ->
            val cartList = intent.getParcelableArrayListExtra<Cart>("key_content")
            // The goods sent to compute_on and create_order; a buy-now line (id 0) has no cart line.
            cartList?.forEach { goodsRequestList.add(GoodsRequest(it.g_id, it.type, it.number, if (it.id > 0) it.id.toString() else null)) }
            // The observer runs on every emission and replaces the click listeners. A null address
            // shows the empty block, which opens the address editor; a real address shows the
            // filled block, which opens the address selector.
            mViewModel.addressData.observe(this, Observer {
                mAddress = it
                if (it != null) {
                    addressNotContainerView.visibility = View.GONE
                    addressContainerView.visibility = View.VISIBLE
                    nameView.text = it.name
                    mobileView.text = it.phone
                    addressView.text = "${it.city}\n${it.info}"
                    addressContainerView.setOnClickListener {
                        startActivity(
                            Intent(
                                this@PayActivity,
                                AddressSelectActivity::class.java
                            )
                        )
                    }
                } else {
                    addressNotContainerView.visibility = View.VISIBLE
                    addressContainerView.visibility = View.GONE
                    addressNotContainerView.setOnClickListener {
                        startActivity(
                            Intent(
                                this@PayActivity,
                                AddressEditActivity::class.java
                            )
                        )
                    }
                }
            })
            // Goods rows are built from the intent's cartList, not from server data. Server data
            // supplies only the grade, silver and coupon figures. The delivery date and remarks
            // rows are also wired here, and the first calculate() runs at the end.
            mViewModel.initOrderData.observe(this, Observer {
                it?.let { initOrder ->
                    goodsContainerView.removeAllViews()
                    cartList?.forEach { cart ->
                        layoutInflater
                            .inflate(R.layout.pay_food_item, null, false).apply {
                                findViewById<TextView>(R.id.nameView).text = cart.name
                                findViewById<TextView>(R.id.specView).text =
                                    "数量：${cart.number}  规格：${cart.fname ?: "无"}"
                                // Each row is freshly inflated, so the status label keeps its
                                // layout default unless advanceSale is "1".
                                if (cart.advanceSale == "1") {
                                    findViewById<TextView>(R.id.TextView_status).visibility =
                                        View.VISIBLE
                                }
                                findViewById<TextView>(R.id.priceView).text =
                                    cart.current_price_show()
                                // A String grade is parsed to Int (for example "3" gives 3). Any
                                // other value, or a missing key, falls back to GradeType.NOT.type.
                                findViewById<ImageView>(R.id.levelView).setGradeImageResource(
                                    if (initOrder.grade["grade"] is String) initOrder.grade["grade"]?.toInt() as Int
                                    else GradeType.NOT.type
                                )
                                setOnClickListener {
                                    this@PayActivity.startActivity(
                                        Intent(
                                            this@PayActivity,
                                            FoodDetailActivity::class.java
                                        ).putExtra("key_content", cart.g_id)
                                    )
                                }
                                // Shows the first image URL, or an empty string when the list is
                                // null or empty.
                                GlideUtils.display(
                                    mRequests,
                                    (cart.image_url?.takeIf { urlList -> urlList.isNotEmpty() }
                                        ?.get(0)) ?: "",
                                    findViewById<ImageView>(R.id.imageView)
                                )
                                this@PayActivity.goodsContainerView.addView(this)
                            }
                    }

                    silverView.text =
                        "银号子共${initOrder.sliver["all_silver"]}，可抵扣${
                        initOrder.sliver["deduction_silver"]?.toDouble()?.formatMoneyShow()
                        }元"

                    // deductionSilver is null when the key is missing; null is not equal to 0.0,
                    // so in that case the checkbox is shown and checked.
                    var deductionSilver = initOrder.sliver["deduction_silver"]?.toDouble()


                    if (deductionSilver == 0.0) {
                        silverCheckView.visibility = View.INVISIBLE
                    } else {
                        silverCheckView.visibility = View.VISIBLE
                    }
                    silverCheckView.isChecked = !(deductionSilver == 0.0)

                    // When there is nothing to deduct, checking the box is undone. Setting
                    // isChecked to false fires this listener again with isChecked false, which
                    // does nothing, so the calls stop. When a deduction exists, every toggle
                    // recalculates the price.
                    silverCheckView.setOnCheckedChangeListener { buttonView, isChecked ->
                        var deductionSilver = initOrder.sliver["deduction_silver"]?.toDouble()
                        if (deductionSilver == 0.0) {
                            if (isChecked) {
                                ToastUtils.showShort("没有可用银号子")
                                silverCheckView.isChecked = isChecked.not()
                            }
                        } else {
                            calculate()
                        }
                    }

                    this.couponNum = initOrder.couponCount
                    if (initOrder.couponCount > 0) {
                        couponView.text = "可用"
                        // The click listener is attached only when at least one coupon is
                        // available.
                        couponContainerView.setOnClickListener {
                            this@PayActivity.startActivityForResult(
                                Intent(
                                    this@PayActivity,
                                    UserSelectCouponListActivity::class.java
                                ).putExtra(
                                    "key_content", mCoupon
                                ), REQUEST_CODE_COUPON
                            )
                        }
                    } else {
                        couponView.text = "无可用"
                    }

                    // First price request, sent once the coupon and silver state above have been
                    // set.
                    calculate()


                    deliveryDateContainerView.setOnClickListener {
                        val picker =
                            DateTimePicker(this@PayActivity, 2, 3)
                        picker.setCancelTextColor(
                            ContextCompat.getColor(
                                this@PayActivity,
                                R.color.color_999999
                            )
                        )
                        picker.setCancelTextSize(18)
                        picker.setSubmitTextColor(
                            ContextCompat.getColor(
                                this@PayActivity,
                                R.color.color_ff3660
                            )
                        )
                        picker.setSubmitTextSize(18)
                        picker.setContentPadding(10, 10)
                        picker.setTextColor(
                            ContextCompat.getColor(
                                this@PayActivity,
                                R.color.color_999999
                            )
                        )
                        picker.setPressedTextColor(
                            ContextCompat.getColor(
                                this@PayActivity,
                                R.color.color_333333
                            )
                        )
                        picker.setTopLineColor(
                            ContextCompat.getColor(
                                this@PayActivity,
                                R.color.color_E5E5E5
                            )
                        )
                        picker.setDividerColor(
                            ContextCompat.getColor(
                                this@PayActivity,
                                R.color.color_E5E5E5
                            )
                        )
                        picker.setTextSize(20)
                        picker.setTitleText("选择配送时间")
                        picker.setTitleTextSize(20)
                        picker.setSubmitText("完成")
                        val calendar = Calendar.getInstance()
                        picker.setCancelText("取消")
                        // Calendar.MONTH is zero-based, hence the +1; dates before today cannot be
                        // picked.
                        picker.setDateRangeStart(
                            calendar.get(Calendar.MONTH) + 1,
                            calendar.get(Calendar.DAY_OF_MONTH)
                        )
                        // Preselects the current time plus two minutes.
                        picker.setSelectedItem(
                            calendar.get(Calendar.MONTH) + 1,
                            calendar.get(Calendar.DAY_OF_MONTH),
                            calendar.get(Calendar.HOUR_OF_DAY),
                            calendar.get(Calendar.MINUTE) + 2
                        )
                        picker.setOnDateTimePickListener(object :
                            DateTimePicker.OnMonthDayTimePickListener {
                            override fun onDateTimePicked(
                                month: String,
                                day: String,
                                hour: String,
                                minute: String
                            ) {
                                // The pick is rebuilt with the calendar's current year as
                                // "year-month-day hour:minute:00". For example, hour "14" and
                                // minute "30" give "… 14:30:00". A time earlier than now shows a
                                // toast and leaves the label unchanged.
                                val curr = Calendar.getInstance()
                                val check = TimeUtils.string2Millis(
                                    "${calendar.get(Calendar.YEAR)}-$month-$day $hour:$minute:00"
                                )
                                if (check < curr.timeInMillis) {
                                    ToastUtils.showShort("选择的时间不能小于当前时间")
                                } else {
                                    // This label text is sent to pay unchanged as expectedTime.
                                    deliveryDateView.text = "$month.$day $hour:$minute"
                                }
                            }

                        })
                        picker.show()
                    }

                    // The remarks text comes back through onActivityResult under
                    // REQUEST_CODE_PAY_REMARKS.
                    remarksContainerView.setOnClickListener {
                        this@PayActivity.startActivityForResult(
                            Intent(
                                this@PayActivity,
                                PayRemarksActivity::class.java
                            ),
                            REQUEST_CODE_PAY_REMARKS
                        )
                    }
                }
            })

            // Each price result rebuilds the money rows and rebinds the pay button. Until the
            // first result arrives, the pay button has no click listener.
            mViewModel.calculateData.observe(this, Observer { calculate ->
                calculate?.let { data ->
                    if (data.freightPriceLimit != 0.0) {
                        TextView_freight.visibility = View.VISIBLE
                        TextView_freight.text = "还差" + data.freightPriceLimit + "元免配送费"
                    } else {
                        TextView_freight.visibility = View.GONE
                    }

                    // Row order is subtotal, then freight, then coupon and silver, each of the
                    // last two only when non-zero.
                    moneyContainerView.removeAllViews()
                    addMoneyItem("商品金额", data.subtotal)
                    addMoneyItem("运费", data.freightPrice, data.totalFreightPriceLimit)
                    val hasCoupon = data.coupon != 0.0
                    if (hasCoupon) {
                        addMoneyItem("优惠券", data.coupon)
                        couponView.text = "优惠 ${data.coupon?.formatMoney()}元"
                    } else if (couponNum > 0) {
                        couponView.text = "可用"
                    }

                    if (data.silver != 0.0) {
                        addMoneyItem("银号子", data.silver)
                    }
                    finalMoneyView.text = data.total?.formatMoneyShow()

                    // Everything is read from the screen at click time, so the order sent reflects
                    // the current checkboxes, coupon, address, date and remarks.
                    payView.setOnClickListener {
                        val orderList: String = Gson().toJson(goodsRequestList)
                        LogUtils.e(orderList)
                        val payType: String =
                            if (this@PayActivity.alipayCheckedView.isChecked) "2" else "1"// "1" 微信 "2" 阿里
                        val silverStatus: String =
                            if (this@PayActivity.silverCheckView.isChecked) "1" else "0"//是否使用银号子 "1" 使用 "0" 不使用
                        val cCode: String = mCoupon?.c_id?.toString() ?: ""// 优惠劵 c_id
                        val addId: Long = mAddress?.id ?: 0L
                        var deliveryType: String = mDelivery//'配送方式 1快递 2跟到'

                        val expectedTime: String = deliveryDateView.text.toString() //'期望配送时间'

                        val buyerMemo: String = remarksView.text.toString()//'买家备注'
                        // The server reply arrives through getOrderPayInfoResultEvent.
                        mViewModel.pay(
                            cCode,
                            payType,
                            silverStatus,
                            addId,
                            deliveryType,
                            orderList,
                            expectedTime,
                            buyerMemo
                        )
                    }
                }
            })
            // The chosen label decides mDelivery and also the deliveryView text, which
            // addMoneyItem reads for the freight row; both are set before calculate() runs.
            deliveryContainerView.setOnClickListener {
                val picker = SinglePicker(
                    this@PayActivity,
                    arrayListOf("跟到到配送", "快递邮寄")
                )
                picker.setCancelTextColor(
                    ContextCompat.getColor(
                        this@PayActivity,
                        R.color.color_999999
                    )
                )
                picker.setCancelTextSize(18)
                picker.setSubmitTextColor(
                    ContextCompat.getColor(
                        this@PayActivity,
                        R.color.color_ff3660
                    )
                )
                picker.setSubmitTextSize(18)
                picker.setContentPadding(10, 10)
                picker.setTextColor(
                    ContextCompat.getColor(
                        this@PayActivity,
                        R.color.color_999999
                    )
                )
                picker.setPressedTextColor(
                    ContextCompat.getColor(
                        this@PayActivity,
                        R.color.color_333333
                    )
                )
                picker.setTopLineColor(
                    ContextCompat.getColor(
                        this@PayActivity,
                        R.color.color_E5E5E5
                    )
                )
                picker.setDividerColor(
                    ContextCompat.getColor(
                        this@PayActivity,
                        R.color.color_E5E5E5
                    )
                )
                picker.setTitleText("选择配送方式")
                picker.setTitleTextSize(20)
                picker.setSubmitText("完成")
                picker.setCancelText("取消")
                picker.setTextSize(20)
                picker.show()
                picker.setOnItemPickListener(object : SinglePicker.OnItemPickListener<String> {
                    override fun onItemPicked(index: Int, item: String) {
                        mDelivery = if (item == "跟到到配送") "2" else "1"
                        deliveryView.text = item
                        calculate()
                    }

                })
            }

            // The two checkboxes act as a pair of radio buttons. Checking WeChat unchecks Alipay,
            // and Alipay's listener then sets WeChat to true, which is already its state, so no
            // further callback fires.
            weiXinCheckedView.setOnCheckedChangeListener { buttonView, isChecked ->
                alipayCheckedView.isChecked = !isChecked
            }
            alipayCheckedView.setOnCheckedChangeListener { buttonView, isChecked ->
                weiXinCheckedView.isChecked = !isChecked
            }

            // Runs after all observers are registered, so the first results reach them.
            mViewModel.getData()
        }
        // payResult true is treated as a finished payment with no third-party step. Otherwise the
        // method is read again from the checkbox at the time of the reply, and orderPay goes
        // either as a sign string to Alipay or as a whole to WeChat.
        mViewModel.getOrderPayInfoResultEvent.observe(this, object : Observer<OrderPay?> {
            override fun onChanged(orderPay: OrderPay?) {
                orderPay?.let {
                    if (it.payResult == true) {
                        Toast.makeText(this@PayActivity, "支付成功", Toast.LENGTH_SHORT).show()
                        startActivity(
                            Intent(
                                this@PayActivity,
                                OrderListActivity::class.java
                            )
                        )
                        finish()
                    } else {
                        val payType: String =
                            if (this@PayActivity.alipayCheckedView.isChecked) "2" else "1" // "1" 微信 "2" 阿里
                        when (payType) {
                            "2" -> payV2(it.sign)
                            "1" -> wechatPay(this@PayActivity, it)
                            else -> mViewModel.showMessage.postValue("暂不支持该支付方式!")
                        }
                    }
                }
            }
        })

        // The dialog text comes from the event; its button opens the address editor through the
        // dialog and then closes it.
        mViewModel.showAddAddressDialog.observe(this, Observer {
            val dialog = BaseDialog().setContent(it).setSureButtonText("马上去添加")
            dialog.setSureButtonOnClickListener {
                dialog.startActivity(
                    Intent(
                        this@PayActivity,
                        AddressEditActivity::class.java
                    )
                )
                dialog.dismiss()
            }
            dialog.show(supportFragmentManager, "")
        })
    }

    /**
     * The client is created with this activity; context is used only for the toast. The request is
     * sent only when the installed WeChat reports a supported API level at least
     * PAY_SUPPORTED_SDK_INT. The PayReq fields are copied from the server's OrderPay, and the
     * outcome arrives as a WXPayCodeEvent.
     */
    fun wechatPay(context: Activity, order: OrderPay) {
        if (null == api) {
            api = WXAPIFactory.createWXAPI(this@PayActivity, WX_APP_ID, false)
        }

        api?.apply {
            val supportApi = this.wxAppSupportAPI
            // 支持微信支付所需的最低版本
            if (supportApi >= Build.PAY_SUPPORTED_SDK_INT) {
                val request = PayReq().apply {
                    this.appId = order.appid
                    this.partnerId = order.partnerid
                    this.prepayId = order.prepayid
                    this.nonceStr = order.noncestr
                    this.timeStamp = order.timestamp
                    this.packageValue = order.`package`
                    this.sign = order.sign
                    this.extData = "app data"
                }
                Toast.makeText(context, "微信支付", Toast.LENGTH_SHORT).show()
                this.sendReq(request)
            } else {
                mViewModel.showMessage.postValue("请下载最新版微信!")
            }
        }

    }

    /**
     * MAIN thread mode lets this handler show toasts and start activities. Code 0 is success;
     * other codes are turned into messages through showMessage.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWxPayCodeEvent(event: WXPayCodeEvent) {
        if (event.code == 0) {
            Toast.makeText(this@PayActivity, "支付成功", Toast.LENGTH_SHORT).show()
            startActivity(
                Intent(
                    this@PayActivity,
                    OrderListActivity::class.java
                )
            )
            finish()
        } else {
            mViewModel.showMessage.postValue(
                when (event.code) {
                    -1 -> "普通错误类型"
                    -2 -> "取消支付"
                    -3 -> "发送失败"
                    -4 -> "授权失败"
                    -5 -> "微信不支持"
                    else -> {
                        "支付异常"
                    }
                }
            )
        }
    }

    /**
     * Used for the freight row, where totalMoney is the free-shipping threshold. Coupon and silver
     * amounts get a "-" prefix. For freight, money must be non-null because of the !!. A positive
     * amount is shown as is. Zero or less rewrites the row name with the threshold and the
     * delivery method: with totalMoney 99.0 and 快递邮寄, the name becomes "运费 (满99.0元包邮)" and the
     * amount "包邮".
     */
    fun addMoneyItem(name: String, money: Double?, totalMoney: Double?) {
        val view = layoutInflater
            .inflate(R.layout.pay_money_item, null, false)
        view.findViewById<TextView>(R.id.nameView).text = name
        var showMoney = money?.formatMoneyShow()
        if (name == "优惠券" || name == "银号子") {
            showMoney = "-" + showMoney
        }
        if (name == "运费") {
            money!!.let {
                if (it > 0) {
                    if (deliveryView.text == "快递邮寄") {
                        view.findViewById<TextView>(R.id.moneyView).text = showMoney
                    } else {
                        view.findViewById<TextView>(R.id.moneyView).text = showMoney
                    }
                } else {
                    if (deliveryView.text == "快递邮寄") {
                        view.findViewById<TextView>(R.id.nameView).text =
                            name + " (满" + totalMoney + "元包邮)"
                        view.findViewById<TextView>(R.id.moneyView).text = "包邮"
                    } else {
                        view.findViewById<TextView>(R.id.nameView).text =
                            name + " (满" + totalMoney + "元免配送费)"
                        view.findViewById<TextView>(R.id.moneyView).text = "免配送费"
                    }
                }
            }
        } else {
            view.findViewById<TextView>(R.id.moneyView).text = showMoney
        }
        moneyContainerView.addView(view)
    }

    /**
     * Same rules as the three-argument version, but a free-freight row keeps its plain name with
     * no threshold text.
     */
    fun addMoneyItem(name: String, money: Double?) {
        val view = layoutInflater
            .inflate(R.layout.pay_money_item, null, false)
        view.findViewById<TextView>(R.id.nameView).text = name
        var showMoney = money?.formatMoneyShow()
        if (name == "优惠券" || name == "银号子") {
            showMoney = "-" + showMoney
        }
        if (name == "运费") {
            money!!.let {
                if (it > 0) {
                    if (deliveryView.text == "快递邮寄") {
                        view.findViewById<TextView>(R.id.moneyView).text = showMoney
                    } else {
                        view.findViewById<TextView>(R.id.moneyView).text = showMoney
                    }
                } else {
                    if (deliveryView.text == "快递邮寄") {
                        view.findViewById<TextView>(R.id.moneyView).text = "包邮"
                    } else {
                        view.findViewById<TextView>(R.id.moneyView).text = "免配送费"
                    }
                }
            }
        } else {
            view.findViewById<TextView>(R.id.moneyView).text = showMoney
        }
        moneyContainerView.addView(view)
    }


    /**
     * A sticky Address event, when present, is used instead of reloading. getStickyEvent does not
     * remove the event, so the same address is posted again on every later resume.
     */
    override fun onResume() {
        super.onResume()
        val address = EventBus.getDefault().getStickyEvent(Address::class.java)
        address?.let {
            mViewModel.addressData.postValue(it)
        } ?: mViewModel.refreshAddress()
    }

    /**
     * The switch is on resultCode. RESULT_OK updates the remarks only for the remarks request.
     * RESULT_CODE_COUPON sets mCoupon whatever the request was (null when the extra is missing)
     * and recalculates.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            Activity.RESULT_OK -> {
                if (requestCode == REQUEST_CODE_PAY_REMARKS) {
                    data?.getStringExtra("key_content")?.let {
                        remarksView.text = it
                    }
                }
            }
            RESULT_CODE_COUPON -> {
                this.mCoupon = data?.getParcelableExtra("key_content")
                calculate()
            }
        }
    }

    /**
     * Sends the current goods, coupon c_id, silver flag ("1" checked, "0" not) and mDelivery; the
     * result arrives on calculateData.
     */
    fun calculate() {
        var silverStatus: String = if (silverCheckView.isChecked) "1" else "0"
        var cCode: String = mCoupon?.c_id?.toString() ?: ""// 优惠劵 c_id
        mViewModel.calculate(goodsRequestList, cCode, silverStatus, mDelivery)
    }

    /**
     * A null or blank sign string returns without doing anything. PayTask.payV2 blocks until the
     * Alipay flow ends, so it runs on a new thread and hands its result Map to mHandler under
     * SDK_PAY_FLAG.
     */
    fun payV2(orderInfo: String?) {

        if (orderInfo.isNullOrBlank()) {
            return
        }
        val payRunnable = Runnable {
            val alipay = PayTask(this@PayActivity)
            val result = alipay.payV2(orderInfo, true)
            val msg = Message()
            msg.what = SDK_PAY_FLAG
            msg.obj = result
            mHandler.sendMessage(msg)
        }

        val payThread = Thread(payRunnable)
        payThread.start()
    }


    /**
     * Unregisters before super.onDestroy so that no WXPayCodeEvent reaches a destroyed activity.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this@PayActivity)
        super.onDestroy()
    }

}
