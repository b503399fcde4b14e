/*
 * A toolbar setup function whose invocation leaves the toolbar untouched.
 */
package com.evdatec.modules.commodity.detail

import androidx.appcompat.widget.Toolbar

object ToolbarInitializer : (Toolbar) -> Unit {
    override fun invoke(toolbar: Toolbar) = Unit
}
