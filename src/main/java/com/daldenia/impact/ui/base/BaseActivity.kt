/*
 * Base for activities that set their content from a layout id and send the back button first to
 * attached fragments, then to the back stack, finishing the activity when at most one entry
 * remains.
 */
package com.daldenia.impact.ui.base

import android.os.Bundle
import androidx.annotation.LayoutRes
import com.daldenia.impact.hideKeyboard
import moxy.MvpAppCompatActivity

abstract class BaseActivity : MvpAppCompatActivity() {

    @LayoutRes
    abstract fun getLayoutId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
    }

    override fun onBackPressed() {
        var exit = false

        if (supportFragmentManager.fragments.isNotEmpty()) {
            for (fragment in supportFragmentManager.fragments) {
                // Fragments that are not BaseFragment throw here; the exception is printed and
                // exit stays false, so the loop goes on to the next fragment.
                try {
                    exit = (fragment as BaseFragment).onBackPressed()
                } catch (e: ClassCastException) {
                    e.printStackTrace()
                }
                if (exit) {
                    break
                }
            }
        }
        if (!exit) {
            hideKeyboard(this)

            if (supportFragmentManager.backStackEntryCount > 1) {
                super.onBackPressed()
            } else {
                finish()
            }
        }
    }
}
