/*
 * Base for Moxy fragments that implement BaseView. onCreateView inflates the subclass layout, may
 * append a progress overlay to its root, then calls setUp. onStart calls updateView each time the
 * fragment starts, and onDestroy calls clearComponent before the superclass. Presenters drive the
 * progress and error methods here.
 */
package com.daldenia.impact.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.LayoutRes
import com.daldenia.impact.R
import com.daldenia.impact.hideGONE
import com.daldenia.impact.hideKeyboard
import com.daldenia.impact.show
import com.daldenia.impact.showSnackBar
import moxy.MvpAppCompatFragment

abstract class BaseFragment : MvpAppCompatFragment(), BaseView {
    @LayoutRes
    abstract fun getLayoutId(): Int

    abstract fun needProgress(): Boolean

    abstract fun setUp(view: View)

    abstract fun updateView()

    open fun onBackPressed() = false

    private var progressView: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(getLayoutId(), container, false)

        // When true, the inflated root must be a ViewGroup, because the overlay is added to it as
        // the last child and is drawn above the rest.
        if (needProgress()) {
            progressView = View.inflate(view.context, R.layout.widget_progress_dialog, null)

            progressView?.apply {
                if (parent != null) {
                    (parent as ViewGroup).removeView(this)
                }
            }

            (view as ViewGroup).addView(progressView)
        }

        setUp(view)
        return view
    }

    override fun showProgress() {
        hideKeyboard(this)

        // Looks up progress_dialog in the fragment view, so this does nothing when no such
        // FrameLayout exists; view!! throws if called while the fragment has no view.
        view!!.findViewById<FrameLayout>(R.id.progress_dialog)?.run { show(this) }
    }

    override fun hideProgress() {
        view!!.findViewById<FrameLayout>(R.id.progress_dialog)?.run { hideGONE(this) }
    }

    override fun showError(error: String) {
        showSnackBar(this, view, error)
    }

    override fun showError(resId: Int) {
        showError(getString(resId))
    }

    override fun onStart() {
        super.onStart()
        updateView()
    }

    override fun onDestroy() {
        clearComponent()
        super.onDestroy()
    }

    open fun clearComponent() {

    }
}
