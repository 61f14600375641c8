/*
 * Keeps process-wide story state in one object; instance ignores its context argument and returns
 * that same object.
 */
package com.daldenia.impact.ui.screens.main.activity

import android.content.Context

import com.daldenia.impact.model.Stories

object Singleton {

    var myStories: Stories? = null
    var selectedItem: Stories? = null
    var storiesItems: ArrayList<Stories> = arrayListOf()

    fun instance(context: Context): Singleton {
        return this
    }
}
