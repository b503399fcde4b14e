package com.evdatec.modules.main.home

/**
 * The home toolbar's actions, taken by HomeViewModel.
 */
interface HomeUserActionsListener {

    fun search()

    fun userMineInfoActivity()
}
