/*
 * Login screen. The connect button sends the trimmed email or phone and the password to
 * LoginPresenter, which replies through the view methods below. The forgot password link skips the
 * presenter and asks the host activity directly. Both sign-up routes clear the inputs before the
 * controller changes screens.
 */
package com.daldenia.impact.ui.screens.authorization.login

import android.content.Context
import android.content.Intent
import android.view.View
import com.daldenia.impact.R
import com.daldenia.impact.finishActivity
import com.daldenia.impact.getStringWithTrim
import com.daldenia.impact.ui.screens.authorization.activity.AuthFragmentController
import com.daldenia.impact.ui.screens.authorization.base.BaseAuthFragment
import com.daldenia.impact.ui.screens.main.activity.MainActivity
import kotlinx.android.synthetic.main.fragment_log_in.view.*
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter

class LogInFragment : BaseAuthFragment(), LoginView {



    companion object {


        const val TAG = "LOG_IN_FRAGMENT"

        fun newInstance(): LogInFragment {
            return LogInFragment()
        }
    }

    @InjectPresenter
    lateinit var presenter: LoginPresenter

    lateinit var fragmentController: AuthFragmentController


    override fun getLayoutId() = R.layout.fragment_log_in

    @ProvidePresenter
    fun providePresenter(): LoginPresenter {
        return LoginPresenter(auth, database)
    }

    override fun updateView() {

    }

    override fun setUp(view: View) {
        view.toolbarTitleView.text = getString(R.string.logInScreenToolbarTitle)
        view.toolbar_back_imageview.setOnClickListener {
            presenter.onBackPressed()
        }

        view.login_connect_button.setOnClickListener {
            // Both values are read at click time; requireView throws if the view has been
            // destroyed.
            presenter.login(requireView().login_email_or_phone_edittext.getStringWithTrim(), requireView().login_password_edittext.getStringWithTrim())
        }

        // Navigation goes through the controller only, so the presenter never learns that this
        // screen was left.
        view.login_forgot_password_textview.setOnClickListener {
            fragmentController.showForgotPasswordFragment()
        }

    }

    override fun onBackPressed(): Boolean {
        clearFields()
        return super.onBackPressed()
    }


    override fun onAttach(context: Context) {
        // Set before super.onAttach. A host activity that does not implement
        // AuthFragmentController fails here with a ClassCastException.
        this.fragmentController = activity as AuthFragmentController
        super.onAttach(context)
    }

    private fun clearFields(){
        requireView().login_email_or_phone_edittext.setText("")
        requireView().login_password_edittext.setText("")
    }

    override fun needProgress(): Boolean = true

    /**
     * Clears both inputs before the controller switches screens.
     */
    override fun showSignUpMobileFragment() {
        clearFields()
        fragmentController.showSignUpPhoneFragment()
    }

    override fun showSignUpProfileFragment() {
        clearFields()
        fragmentController.showProfileFragment()
    }

    /**
     * Starts MainActivity with CLEAR_TOP, which removes the activities above it if it is already
     * in the task, then calls finishActivity. context!! throws if the fragment is not attached.
     */
    override fun showNextScreen() {
        val intent = MainActivity.newIntent(context!!)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        finishActivity()
    }

    override fun popFragment() {
        fragmentController.popFragment()
    }
}
