/*
 * Extensions on AppCompatActivity for fragment transactions and toolbar setup. Both fragment
 * helpers go through the private transact, which opens a transaction, lets the caller queue
 * operations, then commits.
 */
package com.evdatec.ext

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

fun AppCompatActivity.replaceFragmentInActivity(fragment: Fragment, frameId: Int) {
    supportFragmentManager.transact {
        it.replace(frameId, fragment)
    }
}

fun AppCompatActivity.addFragmentToActivity(fragment: Fragment, tag: String) {
    supportFragmentManager.transact {
        it.add(fragment, tag)
    }
}

fun AppCompatActivity.setupActionBar(toolbarId: Int, action: Toolbar.() -> Unit) {
    setupActionBar(findViewById<Toolbar>(toolbarId), action)
}

fun AppCompatActivity.setupActionBar(toolbar: Toolbar, action: Toolbar.() -> Unit) {
    // Zero insets remove the toolbar's default start and end padding before the caller's block
    // configures it.
    toolbar.setContentInsetsAbsolute(0, 0)
    action(toolbar)
}

/**
 * commit schedules the transaction rather than running it at once.
 */
private fun FragmentManager.transact(action: (FragmentTransaction) -> Unit) {
    beginTransaction().apply {
        action(this)
    }.commit()
}
