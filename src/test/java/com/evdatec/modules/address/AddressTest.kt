/*
 * Walks one account through the whole address flow. One address is seeded straight on the server,
 * then the app's select and manager screens list it. A second address is added with the area
 * picker and made the default, the default is moved back, the second is edited, and finally it is
 * deleted. Each UI step is checked against the server's own lists. The manager activity stays
 * alive throughout, and each time an edit screen finishes it is paused and resumed before its list
 * is read again.
 */
package com.evdatec.modules.address

import android.app.Activity
import android.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evdatec.R
import com.evdatec.dialog.BaseDialog
import com.evdatec.dialogOf
import com.evdatec.lastToast
import com.evdatec.login
import com.evdatec.mineRow
import com.evdatec.modules.address.edit.AddressEditActivity
import com.evdatec.modules.address.manager.AddressManagerActivity
import com.evdatec.modules.address.select.AddressSelectActivity
import com.evdatec.newAccount
import com.evdatec.next
import com.evdatec.row
import com.evdatec.serverCall
import com.evdatec.serverData
import com.evdatec.startApp
import com.evdatec.waitFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class AddressTest {

    /**
     * TextView.getText returns a CharSequence, so both helpers turn it into a String for
     * assertEquals to compare against literals.
     */
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun addWithTheAreaPickerSetDefaultEditAndDelete() {
        val main = startApp()
        val mobile = newAccount()
        main.login(mobile)
        // This seeded address is later expected to take back the default mark ("default back"),
        // and it stays at row 0 of the manager list.
        serverCall(mobile, "/api/personal/addAddress", "name" to "张三", "phone" to "13911112222", "city" to "北京市 东城区",
            "info" to "一号院", "status" to 1, "number" to "110101")
        main.mineRow("地址管理")
        val select = next(main, AddressSelectActivity::class.java)
        val selectList = select.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("addresses") { selectList.adapter!!.itemCount == 1 }
        // The row text joins city and info with no separator: "北京市 东城区" + "一号院".
        assertEquals("北京市 东城区一号院", selectList.row(0).text(R.id.contentView))
        select.findViewById<View>(R.id.toolbarRight).performClick()
        // The manager is built from the intent the select screen started. The controller is kept
        // so the test can pause and resume it later.
        val screen = Robolectric.buildActivity(AddressManagerActivity::class.java, shadowOf(select).nextStartedActivity).setup()
        val manager = screen.get()
        val list = manager.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("managed addresses") { list.adapter!!.itemCount == 1 }

        manager.findViewById<View>(R.id.addAddressView).performClick()
        val add = next(manager, AddressEditActivity::class.java)
        add.findViewById<View>(R.id.toolbarRight).performClick()
        // Saving with an empty name is refused with a toast, and the edit screen stays open for
        // the fields filled below.
        waitFor("name asked for") { lastToast() == "请填写收货人姓名" }
        add.findViewById<TextView>(R.id.nameView).text = "李四"
        add.findViewById<TextView>(R.id.phoneView).text = "13933334444"
        add.findViewById<TextView>(R.id.addressInfoView).text = "花城大道"
        // Marks the new address as the default; the list check further down relies on this.
        add.findViewById<View>(R.id.defaultAddressView).performClick()
        // 儋州市 has no counties
        for ((wheel, picked) in listOf(listOf(4, 0, 0) to "海南省 儋州市 ", listOf(3, 0, 1) to "广东省 广州市 天河区")) {
            add.findViewById<View>(R.id.regionContainerView).performClick()
            waitFor("area picker") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
            val picker = ShadowAlertDialog.getLatestAlertDialog()
            val wheels = shadowOf(picker).view as ViewGroup
            // Each wheel index is set on the dialog's NumberPicker child at the same position, in
            // child order. (3, 0, 1) ends as 广东省 广州市 天河区.
            wheel.forEachIndexed { i, v -> (wheels.getChildAt(i) as NumberPicker).value = v }
            picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            // The first pick has no county, so the text ends with the separator space, as in "海南省
            // 儋州市 ". The second pick replaces it.
            waitFor("area picked") { add.text(R.id.addressView) == picked }
        }
        add.findViewById<View>(R.id.toolbarRight).performClick()
        waitFor("added") { add.isFinishing }
        // Moving the manager through onPause/onResume is what the test relies on to have the list
        // show the address just saved.
        screen.pause().resume()
        // The new address is appended at row 1, and its default mark must be visible because
        // defaultAddressView was clicked.
        waitFor("new default listed") { list.adapter!!.itemCount == 2 && list.row(1).findViewById<View>(R.id.defaultView).isShown }
        assertEquals("广东省 广州市 天河区花城大道", list.row(1).text(R.id.addressView))
        // The server stored the code 440106 for the wheels (3, 0, 1), on the second address of the
        // account's list.
        assertEquals("440106", serverData(mobile, "/api/personal/addressList").asJsonArray[1].asJsonObject["number"].asString)

        list.row(0).findViewById<View>(R.id.setDefaultView).performClick()
        waitFor("default back") { list.row(0).findViewById<View>(R.id.defaultView).isShown && !list.row(1).findViewById<View>(R.id.defaultView).isShown }
        // After the switch, the server's /api/orderpay/address answer names the seeded address
        // again.
        assertEquals("张三", serverData(mobile, "/api/orderpay/address").asJsonObject["name"].asString)

        list.row(1).findViewById<View>(R.id.editView).performClick()
        val edit = next(manager, AddressEditActivity::class.java)
        // The edit screen opens pre-filled with the saved name, phone and area.
        assertEquals(listOf("李四", "13933334444", "广东省 广州市 天河区"), listOf(R.id.nameView, R.id.phoneView, R.id.addressView).map { edit.text(it) })
        edit.findViewById<TextView>(R.id.addressInfoView).text = "花城大道二期"
        edit.findViewById<View>(R.id.toolbarRight).performClick()
        waitFor("saved") { edit.isFinishing }
        screen.pause().resume()
        waitFor("edit listed") { list.row(1).text(R.id.addressView) == "广东省 广州市 天河区花城大道二期" }

        list.row(1).findViewById<View>(R.id.delView).performClick()
        // Deleting asks for confirmation in a BaseDialog; its sure button performs the delete.
        dialogOf(manager, BaseDialog::class.java).requireView().findViewById<View>(R.id.sureButtonView).performClick()
        waitFor("deleted") { list.adapter!!.itemCount == 1 }
        // Only the seeded address is left on the server.
        assertEquals(listOf("张三"), serverData(mobile, "/api/personal/addressList").asJsonArray.map { it.asJsonObject["name"].asString })
    }
}
