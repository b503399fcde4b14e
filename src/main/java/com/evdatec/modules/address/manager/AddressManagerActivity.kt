/*
 * Shows the user's saved addresses in a list and lets them add, edit, delete or set a default
 * address. The list comes from the view model's addressListData, which is reloaded in every
 * onResume, so changes made on the edit screen appear when the user comes back. Row buttons pass
 * the address id to the view model. The editMode flag decides whether each row's operation
 * controls are visible.
 */
package com.evdatec.modules.address.manager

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

class AddressManagerActivity : BaseViewModelActivity<AddressManagerViewModel>(AddressManagerViewModel::class.java) {



    /**
     * The rows read editMode each time they are bound, so a change to the flag only shows after
     * the rows are redrawn.
     */
    private val mAdapter = object : BaseQuickAdapter<Address, BaseViewHolder>(R.layout.address_select_item) {
        override fun convert(helper: BaseViewHolder?, item: Address?) {
            if (helper == null || item == null) return

            // In this adapter library, the second argument of setGone means visible. So the
            // default badge shows only when status is 1.
            helper.setText(R.id.nameView, item.name)
                    .setText(R.id.phoneView, item.phone)
                    .setText(R.id.addressView, item.city + item.info)
                    .setGone(R.id.defaultView, item.status == 1)
                    .setGone(R.id.operateLayout, editMode)
                    .setChecked(R.id.setDefaultView, item.status == 1)
            helper.getView<View>(R.id.editView).setOnClickListener {
                // The edit screen gets the row's address under "key_content". The add button below
                // starts the same screen without it.
                startActivity(Intent(this@AddressManagerActivity, AddressEditActivity::class.java).putExtra("key_content", item))
            }
            helper.getView<View>(R.id.setDefaultView).setOnClickListener {
                mViewModel.setDefault(item.id.toString())
            }
            helper.getView<View>(R.id.delView).setOnClickListener {
                // The address is deleted only after the user confirms in the dialog.
                BaseDialog()
                        .setContent("确定删除该地址吗？")
                        .setSureButtonOnClickListener {
                            mViewModel.del(item.id.toString())
                        }
                        .show(supportFragmentManager, "")
            }
        }
    }

    /**
     * This starts as true, so the operation controls show from the first bind.
     */
    private var editMode = true

    //生命周期方法
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.address_select_activity)
        //导航栏初始化
        val bar = findViewById<Toolbar>(R.id.toolbar)
        setupActionBar(bar) { }
        val right = findViewById<TextView>(R.id.toolbarRight)
        right.visibility = View.GONE
        val titleView = findViewById<TextView>(R.id.toolbarTitleView)
        titleView.text = "管理收货地址"

        findViewById<TextView>(R.id.toolbarRight).setOnClickListener {

            // Each tap flips the flag, and the label changes to match. notifyDataSetChanged then
            // rebinds the rows so the controls show or hide.
            if (!editMode) {
                findViewById<TextView>(R.id.toolbarRight).text = "取消"
                editMode = true
            } else {
                findViewById<TextView>(R.id.toolbarRight).text = "管理"
                editMode = false
            }
            mAdapter.notifyDataSetChanged()

        }

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        mViewModel.addressListData.observe(this, Observer {
            mAdapter.setNewData(it)
        })

        findViewById<TextView>(R.id.addAddressView).setOnClickListener {
            startActivity(Intent(this, AddressEditActivity::class.java))
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloading here fills the list on first display and again after the edit screen closes.
        mViewModel.getData()
    }
}
