/*
 * Extensions for enabling views from form input, formatting and computing money, and mapping
 * membership grades and order status codes onto views. The arithmetic builds BigDecimal from each
 * Double's string form, so 0.1.add(0.2) yields 0.3 instead of 0.30000000000000004.
 */
package com.evdatec.ext

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.evdatec.R
import com.evdatec.modules.GradeType
import java.math.BigDecimal
import java.math.MathContext
import java.text.DecimalFormat

/**
 * Sets this view's enabled state from method on every change to et. Before the first edit the
 * state is whatever the caller set.
 */
fun View.enable(et: EditText, method:() -> Boolean) {
    et.addTextChangedListener(object :TextWatcher{
        override fun afterTextChanged(s: Editable?) {

        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            isEnabled = method()
        }
    })
}


/**
 * Double转2位小数金额
 *
 * @return 2位小数金额（例如：0.00）
 */
public fun Double.formatMoney(): String {
    // "#0.00" keeps one integer digit and exactly two decimals: 3.0 gives "3.00" and 0.456 gives
    // "0.46". The separator follows the default locale.
    val DF_MONEY = DecimalFormat("#0.00")
    return DF_MONEY.format(this)
}

/**
 * Double转2位小数金额
 *
 * @return 2位小数金额（例如：¥ 0.00）
 */
public fun Double.formatMoneyShow(): String {
    return "\u00A5 " + formatMoney()
}

/**
 * Double转最多2位小数金额
 *
 * @return 最多2位小数金额（例如：0.5）
 */
public fun Double.formatMoneySimply(): String {
    // "#0.##" drops trailing zeros, so 2.50 gives "2.5" and 2.0 gives "2".
    val DF_MONEY = DecimalFormat("#0.##")
    return DF_MONEY.format(this)
}

/**
 * Double转最多2位小数金额
 *
 * @return 最多2位小数金额（例如：¥ 0.5）
 */
public fun Double.formatMoneySimplyShow(): String {
    return "\u00A5 " + formatMoneySimply()
}

/**
 * 参数money转最多2位小数金额
 *
 * @return 最多2位小数金额（例如：0.5）
 */
fun Double.formatMoneySimplychangeShow(money: Double): String{
    // Formats the money argument, not the receiver, with up to two decimals and no forced integer
    // digit.
    val DF_MONEY = DecimalFormat("##.##")
    return DF_MONEY.format(money)
}



/**
 * Double减法 double精度
 */
fun Double.subtract(money:Double): Double{
    return BigDecimal(this.toString()).subtract(BigDecimal(money.toString())).toDouble()
}

/**
 * Double加法 double精度
 */
fun Double.add(money:Double): Double{
    return BigDecimal(this.toString()).add(BigDecimal(money.toString())).toDouble()
}

/**
 * Double乘法 double精度
 */
fun Double.multiply(money:Double):Double{
    return BigDecimal(this.toString()).multiply(BigDecimal(money.toString())).toDouble()
}

/**
 * Double除法 double精度
 */
fun Double.divide(money:Double):Double{
    // DECIMAL128 caps the result at 34 digits, so quotients like 1/3 don't throw. Dividing by 0.0
    // throws ArithmeticException.
    return BigDecimal(this.toString()).divide(BigDecimal(money.toString()), MathContext.DECIMAL128).toDouble()
}


/**
 * NOT hides the view. A grade matching no GradeType branch leaves the image and visibility
 * unchanged.
 */
fun ImageView.setGradeImageResource(grade:Int){
    if (grade == GradeType.NOT.type) {
        visibility = View.GONE
    } else if (grade == GradeType.NORMAL.type) {//普通会员
        setImageResource(R.mipmap.ic_ordinary_card)
        visibility = View.VISIBLE
    } else if (grade == GradeType.SILVER.type) {//银卡会员
        setImageResource(R.mipmap.ic_silver_card)
        visibility = View.VISIBLE
    } else if (grade == GradeType.GOLD.type) {//金卡会员
        setImageResource(R.mipmap.ic_gold_card)
        visibility = View.VISIBLE
    } else if (grade == GradeType.DRILL.type) {//钻石会员
        setImageResource(R.mipmap.ic_diamonds_card)
        visibility = View.VISIBLE
    }
}

/**
 * 格式化订单状态代码为文本展示
 */
fun TextView.setOrderStatusText(status: String){
    // Codes other than "0" to "4" leave the existing text untouched.
    when(status){
        "0" -> text = "待付款"
        "1" -> text = "待配送"
        "2" -> text = "待收货"
        "3" -> text = "已完成"
        "4" -> text = "已取消"
    }
}
