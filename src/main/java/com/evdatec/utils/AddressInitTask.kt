package com.evdatec.utils

import android.app.Activity
import cn.qqtheme.framework.entity.Province
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Reads the area tree (assets/city.json: provinces → cities → counties, each with areaId and
 * areaName) off the main thread and hands it back on the main thread.
 */
class AddressInitTask(private val activity: Activity, private val callback: InitCallback) {

    interface InitCallback {
        fun onDataInitFailure()

        fun onDataInitSuccess(data: ArrayList<Province>)
    }

    fun execute() {
        Thread {
            val data: ArrayList<Province>? = try {
                val json = activity.assets.open("city.json").bufferedReader().use { it.readText() }
                Gson().fromJson(json, object : TypeToken<ArrayList<Province>>() {}.type)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            activity.runOnUiThread {
                if (data.isNullOrEmpty()) callback.onDataInitFailure() else callback.onDataInitSuccess(data)
            }
        }.start()
    }
}
