/*
 * Holds one process-wide MutableLiveData of Event<Unit>, read through instance, that MainActivity
 * observes to open the cart tab.
 */
package com.evdatec.modules.main

import androidx.lifecycle.MutableLiveData
import com.evdatec.Event

class ToGoodCar: MutableLiveData<Event<Unit>>() {

    companion object {
        private var INSTANCE = MutableLiveData<Event<Unit>>()

        val instance: MutableLiveData<Event<Unit>> get() = INSTANCE
    }
}
