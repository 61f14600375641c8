/*
 * Abstract FrameLayout base whose subclasses build their content in initRootView during
 * construction.
 */
package com.daldenia.impact.ui.screens.main.stories

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

abstract class BaseUploadToFirebaseView @JvmOverloads constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    init {
        // This runs before subclass property initializers, so overrides must not read subclass
        // fields.
        initRootView()
    }

    abstract fun initRootView()
}
