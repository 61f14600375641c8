/*
 * Screen where the user asks for a password reset email. Clicks on the button and on the back
 * arrow go to the presenter, which answers through popFragment. Navigation itself is done by the
 * host activity, reached through the AuthFragmentController cast in onAttach, so that cast must
 * succeed before any command arrives.
 */
package com.daldenia.impact.ui.screens.authorization.login

import android.content.Context
import android.graphics.Typeface
import android.view.View
import com.daldenia.impact.R
import com.daldenia.impact.getStringWithTrim
import com.daldenia.impact.hideKeyboard
import com.daldenia.impact.showKeyboard
import com.daldenia.impact.ui.screens.authorization.activity.AuthFragmentController
import com.daldenia.impact.ui.screens.authorization.base.BaseAuthFragment
import kotlinx.android.synthetic.main.fragment_forgot_password.view.*
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter

class ForgotPasswordFragment : BaseAuthFragment(), ForgotPasswordView {


    companion object {


        const val TAG = "FORGOT_PASSWORD_FRAGMENT"

        fun newInstance(): ForgotPasswordFragment {
            return ForgotPasswordFragment()
        }
    }

    @InjectPresenter
    lateinit var presenter: ForgotPasswordPresenter

    lateinit var fragmentController: AuthFragmentController


    override fun getLayoutId() = R.layout.fragment_forgot_password

    @ProvidePresenter
    fun providePresenter(): ForgotPasswordPresenter {
        // Uses the auth and database fields that the base class initializer filled, so they are
        // ready whenever Moxy asks for the presenter.
        return ForgotPasswordPresenter(auth, database)
    }

    override fun updateView() {

    }

    override fun setUp(view: View) {
        view.toolbarTitleView.text = getString(R.string.forgot_password)
        view.toolbar_back_imageview.setOnClickListener {
            presenter.onBackPressed()
        }

        val typeface = Typeface.createFromAsset(context?.assets, "fonts/arialbold.ttf")

        view.toolbarTitleView.typeface = typeface

        view.forgot_password_button.setOnClickListener {
            // The email is read and trimmed at click time, so an entry made only of spaces reaches
            // the presenter as empty.
            presenter.forgotPasswordPressed(requireView().forgot_password_email_edittext.getStringWithTrim())
        }

        showKeyboard()
        view.forgot_password_email_edittext.requestFocus()

    }

    /**
     * Resets the input before the base class handles back; requireView throws if the view is
     * already gone.
     */
    override fun onBackPressed(): Boolean {
        clearFields()
        return super.onBackPressed()
    }


    override fun onAttach(context: Context) {
        // Fails with a ClassCastException if the host activity does not implement
        // AuthFragmentController.
        this.fragmentController = activity as AuthFragmentController
        super.onAttach(context)
    }

    private fun clearFields(){
        requireView().forgot_password_email_edittext.setText("")
    }

    override fun needProgress(): Boolean = true

    /**
     * Closes the screen just like popFragment, but leaves the keyboard as it is.
     */
    override fun showNextScreen() {
        fragmentController.popFragment()
    }

    override fun popFragment() {
        hideKeyboard()
        fragmentController.popFragment()
    }
}
