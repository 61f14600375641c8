/*
 * Hosts a TweetFragment that shows the user's own tweets in a plain container layout. The activity
 * acts as that fragment's BaseFragmentController, so popFragment behaves like a back press.
 */
package com.daldenia.impact.ui.screens.main.impact

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.daldenia.impact.R
import com.daldenia.impact.replaceFragment
import com.daldenia.impact.ui.base.BaseActivity
import com.daldenia.impact.ui.base.BaseFragmentController

class MyTweetsActivity : BaseActivity(), BaseFragmentController {
    override fun popFragment() {
        onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment is added only on first creation. After recreation the FragmentManager
        // restores it, and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            replaceFragment(TweetFragment.newInstance(true,null,this), R.id.container)
        }
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_container
    }

    companion object {
        fun newIntent(context: Context): Intent {
            return Intent(context, MyTweetsActivity::class.java)
        }
    }
}
