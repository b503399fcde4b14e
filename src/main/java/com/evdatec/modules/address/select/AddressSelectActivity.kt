/*
 * Lists the user's saved addresses and lets them pick, edit, delete or mark one as default. Each
 * time the screen comes to the front, onResume asks the view model to reload the list. The
 * observer on addressListData then swaps the whole list into the adapter, so changes made in the
 * edit or manager screens show up on return. Row buttons pass the address id to the view model as
 * a string, while tapping a row returns that Address to the caller and closes the screen.
 */
package com.evdatec.modules.address.select

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evdatec.R
import com.evdatec.base.BaseViewModelActivity
import com.evdatec.data.bean.Address
import com.evdatec.dialog.BaseDialog
import com.evdatec.ext.setupActionBar
import com.evdatec.modules.address.edit.AddressEditActivity
import com.evdatec.modules.address.manager.AddressManagerActivity
import org.greenrobot.eventbus.EventBus

class AddressSelectActivity : BaseViewModelActivity<AddressSelectViewModel>(AddressSelectViewModel::class.java) {

    private val mAdapter = AddressAdapter(R.layout.address_select_item)

    private var editMode = false

    /**
     * Inner class so row listeners can reach mViewModel, editMode and the enclosing activity's
     * startActivity and fragment manager.
     */
    inner class AddressAdapter(layoutResId: Int) : BaseQuickAdapter<Address, BaseViewHolder>(layoutResId) {

        override fun convert(helper: BaseViewHolder?, item: Address?) {
            if (helper != null && item != null) {
                // City and info are joined with no separator. The default badge and the checked
                // state of setDefaultView both follow status == 1.
                helper.setText(R.id.nameView, item.name)
                        .setText(R.id.phoneView, item.phone)
                        .setText(R.id.contentView, item.city + item.info)
                        .setGone(R.id.defaultView, item.status == 1)
                        .setGone(R.id.checkBox, editMode)
                        .setChecked(R.id.setDefaultView, item.status == 1)

                helper.getView<View>(R.id.editView).setOnClickListener {
                    // The full Address goes along under "key_content", while the add button
                    // further down opens the same edit screen with no extra.
                    startActivity(Intent(this@AddressSelectActivity, AddressEditActivity::class.java).putExtra("key_content", item))
                }

                helper.getView<View>(R.id.setDefaultView).setOnClickListener {
                    mViewModel.setDefault(item.id.toString())
                }

                helper.getView<View>(R.id.delView).setOnClickListener {
                    // Deletion is wired only to the dialog's confirm button, so dismissing the
                    // dialog leaves the address in place.
                    BaseDialog().setContent("确定删除该地址吗？")
                            .setSureButtonOnClickListener(View.OnClickListener {
                                mViewModel.del(item.id.toString())
                            }).show(supportFragmentManager, "")
                }

                // Selecting an address hands it back to the caller via a sticky event
                helper.itemView.setOnClickListener {
                    // A sticky post is kept by EventBus, so a subscriber that registers after this
                    // screen finishes still receives the Address.
                    EventBus.getDefault().postSticky(item)
                    finish()
                }
            }
        }

    }

    override fun onResume() {
        super.onResume()
        // Reloading here rather than only in onCreate refreshes the list after returning from the
        // edit or manager screens.
        mViewModel.getData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.address_select_activity)

        setupActionBar(findViewById<Toolbar>(R.id.toolbar)) {}

        // The add button is hidden on this screen, even though a click listener is attached to it
        // below.
        findViewById<TextView>(R.id.addAddressView).visibility = View.GONE

        findViewById<TextView>(R.id.toolbarRight).setOnClickListener {
            startActivity(Intent(this@AddressSelectActivity, AddressManagerActivity::class.java))
        }

        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@AddressSelectActivity)
            adapter = mAdapter
        }

        // Tied to the activity lifecycle, so updates arrive only while the activity is at least
        // started, and setNewData replaces the previous list.
        mViewModel.addressListData.observe(this, Observer {
            mAdapter.setNewData(it)
        })

        findViewById<TextView>(R.id.addAddressView).setOnClickListener {
            startActivity(Intent(this, AddressEditActivity::class.java))
        }
    }

}
