// Stand-in for kandroid (com.pawegio.kandroid, not served here): the View.visible extension property.
package com.pawegio.kandroid

import android.view.View

var View.visible: Boolean
    get() = visibility == View.VISIBLE
    set(value) {
        visibility = if (value) View.VISIBLE else View.GONE
    }
