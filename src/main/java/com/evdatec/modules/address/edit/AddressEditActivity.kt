/*
 * Lets the user create or edit a delivery address, then save or delete it through
 * AddressEditViewModel. An Address passed under "key_content" puts the screen in edit mode: it
 * fills the fields and shows the delete control. Without one, the screen adds a new address.
 * Tapping the region row loads province data with AddressInitTask and opens an AddressPicker,
 * whose choice sets both the region text and mAreaId. The toolbar's right action sends the fields
 * plus mAreaId to the view model, and the screen finishes once addAddressOk or delOk emits.
 */
package com.evdatec.modules.address.edit

import android.os.Bundle
import android.view.View

import androidx.lifecycle.Observer

import cn.qqtheme.framework.entity.Province
import cn.qqtheme.framework.picker.AddressPicker

import com.blankj.utilcode.util.LogUtils
import com.evdatec.R
import com.evdatec.base.BaseViewModelActivity
import com.evdatec.data.bean.Address
import com.evdatec.dialog.BaseDialog
import com.evdatec.ext.setupActionBar
import com.evdatec.utils.AddressInitTask

import androidx.core.content.ContextCompat

import kotlinx.android.synthetic.main.address_edit_activity.*

import java.util.ArrayList

class AddressEditActivity : BaseViewModelActivity<AddressEditViewModel>(AddressEditViewModel::class.java) {

    /**
     * Address being edited, read from the intent; null means add mode, which decides both the
     * title and which view model call saving makes.
     */
    private var mAddress: Address? = null

    /**
     * Area id of the most recent picker selection; it stays empty until the user picks a region
     * and is sent as-is with both add and edit.
     */
    private var mAreaId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.address_edit_activity)

        setupActionBar(toolbar) {
            toolbarRight.setOnClickListener {
                // The default-address checkbox is sent as 1 when checked and 0 otherwise, matching
                // the status == 1 check used when filling the form.
                val status = if (defaultAddressView.isChecked) 1 else 0
                if (mAddress != null) {
                    mViewModel.editAddress(mAddress?.id.toString(), phoneView.text.toString(),
                            addressView.text.toString(), addressInfoView.text.toString(), status, nameView.text.toString(), mAreaId)
                } else {
                    mViewModel.addAddress(phoneView.text.toString(),
                            addressView.text.toString(), addressInfoView.text.toString(), status, nameView.text.toString(), mAreaId)
                }
            }
        }

        intent?.let {
            mAddress = it.getParcelableExtra("key_content")
        }
        if (mAddress == null) {
            delView.visibility = View.GONE
            toolbarTitleView.text = "新增地址"
        } else {
            toolbarTitleView.text = "编辑收货人"
            nameView.setText(mAddress?.name)
            phoneView.setText(mAddress?.phone)
            addressView.text = mAddress?.city
            addressInfoView.setText(mAddress?.info)
            defaultAddressView.isChecked = mAddress?.status == 1
            delView.visibility = View.VISIBLE
            delView.setOnClickListener {
                // Deletion only runs after the user confirms in the dialog.
                BaseDialog().setContent("确定删除该地址吗？").setSureButtonOnClickListener {
                    mViewModel.del(mAddress?.id.toString())
                }.show(supportFragmentManager, "")
            }
        }

        regionContainerView.setOnClickListener {
            onAddressPicker()
        }

        // Closes the screen once the view model reports a successful save.
        mViewModel.addAddressOk.observe(this, Observer {
            finish()
        })

        // Closes the screen once a confirmed deletion succeeds.
        mViewModel.delOk.observe(this, Observer {
            finish()
        })
    }

    /**
     * Each call runs a fresh AddressInitTask to build the province data, so the picker is rebuilt
     * on every tap; a failure only posts a message.
     */
    fun onAddressPicker() {
        AddressInitTask(this, object : AddressInitTask.InitCallback {
            override fun onDataInitFailure() {
                mViewModel.showMessage.postValue("数据初始化失败")
            }

            override fun onDataInitSuccess(data: ArrayList<Province>) {
                // create picker instance
                val picker = AddressPicker(this@AddressEditActivity, data)
                picker.setOnAddressPickListener { province, city, county ->
                    val provinceName = province.name
                    var cityName: String = if (city != null) city.name else ""
                    // These generic city names are blanked so only the meaningful parts show; for
                    // example, province P, city 市辖区 and county C give the text "P  C" with a
                    // double space.
                    if (cityName == "市辖区" || cityName == "市" || cityName == "县") {
                        cityName = ""
                    }
                    // A missing city or county leaves an empty part rather than the text null.
                    val countyName: String = if (county != null) county.name else ""
                    LogUtils.e("$provinceName $cityName $countyName")
                    addressView.text = "$provinceName $cityName $countyName"
                    // Without a county the city's (or province's) id is the most specific one.
                    mAreaId = (county ?: city ?: province).areaId
                }

                // Sets colours, labels and size-17 texts for the picker's items, header buttons
                // and title.
                picker.setTextColor(ContextCompat.getColor(this@AddressEditActivity, R.color.color_999999))
                picker.setPressedTextColor(ContextCompat.getColor(this@AddressEditActivity, R.color.color_4D4D4D))
                picker.setTopLineColor(ContextCompat.getColor(this@AddressEditActivity, R.color.color_divider))
                picker.setDividerColor(ContextCompat.getColor(this@AddressEditActivity, R.color.color_cccccc))

                picker.setSubmitTextColor(ContextCompat.getColor(this@AddressEditActivity, R.color.color_288CF0))
                picker.setSubmitText("完成")
                picker.setSubmitTextSize(17)

                picker.setCancelTextColor(ContextCompat.getColor(this@AddressEditActivity, R.color.color_999999))
                picker.setCancelText("取消")
                picker.setCancelTextSize(17)

                picker.setTitleTextColor(ContextCompat.getColor(this@AddressEditActivity, R.color.color_000000))
                picker.setTitleText("所在地区")
                picker.setTitleTextSize(17)

                picker.show()
            }
        }).execute()
    }
}
