/*
 * Drives the SKU dialog from a goods detail screen for two outcomes. Add to cart should create one
 * cart line on the server with the picked spec and quantity. Buy now should open checkout with the
 * goods row and the final price. Both tests use goods index 3 and spec chip 1 (1kg).
 */
package com.evdatec.modules.commodity.detail

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.evdatec.R
import com.evdatec.dialog.SkuDialog
import com.evdatec.dialogOf
import com.evdatec.lastToast
import com.evdatec.login
import com.evdatec.modules.pay.PayActivity
import com.evdatec.newAccount
import com.evdatec.next
import com.evdatec.openGoods
import com.evdatec.serverData
import com.evdatec.startApp
import com.evdatec.waitFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SkuBuyTest {

    /**
     * Clicks the chip at index spec, then clicks add number − 1 times on top of the starting
     * quantity, then confirms. For example, pick(1, 3) gives 1kg × 3.
     */
    private fun SkuDialog.pick(spec: Int, number: Int) {
        requireView().findViewById<ViewGroup>(R.id.chipGroup).getChildAt(spec).performClick()
        repeat(number - 1) { requireView().findViewById<View>(R.id.addView).performClick() }
        requireView().findViewById<View>(R.id.sureButtonView).performClick()
    }

    @Test
    fun pickedSpecAndQuantityGoIntoTheCart() {
        val main = startApp()
        val mobile = newAccount()
        main.login(mobile)
        val detail = main.openGoods(3)
        detail.findViewById<View>(R.id.addToShoppingCartView).performClick()
        val sku = dialogOf(detail, SkuDialog::class.java)
        sku.pick(1, 2)
        // Success shows the toast and dismisses the dialog, so it is no longer added.
        waitFor("added") { lastToast() == "添加成功" && !sku.isAdded }

        // single also asserts that the account's cart holds exactly one line.
        val line = serverData(mobile, "/api/cart/cartList/list").asJsonArray.single().asJsonObject
        // Chip 1 maps to spec 1kg, and the two clicks of pick(1, 2) give quantity 2.
        assertEquals(listOf("黑猪五花肉", "1kg", "2"), listOf("name", "fname", "number").map { line[it].asString })
    }

    @Test
    fun buyNowGoesToCheckoutWithTheGoodsPriced() {
        val main = startApp()
        main.login(newAccount())
        val detail = main.openGoods(3)
        detail.findViewById<View>(R.id.payView).performClick()
        dialogOf(detail, SkuDialog::class.java).pick(1, 3)

        val pay = next(detail, PayActivity::class.java)
        val money = pay.findViewById<TextView>(R.id.finalMoneyView)
        // The final price is filled after checkout loads, so its text is empty until then.
        waitFor("checkout priced") { money.text.isNotEmpty() }
        val row = pay.findViewById<ViewGroup>(R.id.goodsContainerView).getChildAt(0)
        assertEquals("黑猪五花肉", row.findViewById<TextView>(R.id.nameView).text)
        assertEquals("数量：3  规格：1kg", row.findViewById<TextView>(R.id.specView).text)
        // The row shows the unit price, not the line total.
        assertEquals("¥ 56.80", row.findViewById<TextView>(R.id.priceView).text.toString())
        // 3 × 56.80, delivered free over the freight limit, − 10.00 of the new account's silver
        assertEquals("¥ 160.40", money.text.toString())
    }
}
