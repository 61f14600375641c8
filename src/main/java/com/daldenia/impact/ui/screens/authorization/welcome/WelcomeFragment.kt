/*
 * Shows the welcome screen with a linked user-agreement text and log-in and sign-up buttons.
 * Button taps go to WelcomePresenter, which answers through WelcomeView calls. The navigation
 * calls are passed on to the host activity, which onAttach stores as an AuthFragmentController.
 * The sign-up path may instead end in a dialog. The presenter and the controller must both be set
 * before the first tap arrives.
 */
package com.daldenia.impact.ui.screens.authorization.welcome

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import com.daldenia.impact.R
import com.daldenia.impact.ui.base.BaseFragment
import com.daldenia.impact.ui.screens.authorization.activity.AuthFragmentController
import moxy.presenter.InjectPresenter

class WelcomeFragment : BaseFragment(), WelcomeView  {

    @InjectPresenter
    lateinit var presenter: WelcomePresenter

    private lateinit var fragmentController: AuthFragmentController

    override fun getLayoutId(): Int {
        return R.layout.fragment_welcome
    }

    override fun setUp(view: View) {
        val userAgreementTextView = view.findViewById<AppCompatTextView>(R.id.welcome_user_agreement_textview)
        val logInButton = view.findViewById<AppCompatButton>(R.id.welcomeScreenLogInButton)
        val signUpButton = view.findViewById<AppCompatButton>(R.id.welcomeScreenSignUpButton)

        // LinkMovementMethod makes the link spans produced by Html.fromHtml respond to taps;
        // without it, the text shows links that do nothing.
        userAgreementTextView.movementMethod = LinkMovementMethod.getInstance()
        userAgreementTextView.isClickable = true
        userAgreementTextView.text = Html.fromHtml(getString(R.string.signUpEmailScreenUserAgreementInfo))

        logInButton.setOnClickListener { presenter.showLoginFragment() }
        signUpButton.setOnClickListener { presenter.showSignUpEmailFragment() }
    }

    override fun updateView() {}

    override fun needProgress(): Boolean = false

    override fun onAttach(context: Context) {
        // The cast runs before super.onAttach and throws ClassCastException if the host activity
        // does not implement AuthFragmentController.
        fragmentController = activity as AuthFragmentController
        super.onAttach(context)
    }

    override fun showDialogTooManySignUp() {
        val builder = AlertDialog.Builder(this.context!!)
        val view = LayoutInflater.from(context!!).inflate(R.layout.dialog_too_many, null, false)
        builder.setView(view)
        val dialog = builder.create()
        // A transparent window background lets the inflated dialog layout's own background show in
        // place of the default dialog frame.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val okButton: AppCompatButton = view.findViewById(R.id.dialog_accept_button)
        dialog.show()
        okButton.setOnClickListener { dialog.dismiss() }
    }

    override fun showLoginFragment() {
        fragmentController.showLoginFragment()
    }

    override fun showSignUpEmailFragment() {
        fragmentController.showSignUpEmailFragment()
    }

    companion object {
        const val TAG = "WELCOME_FRAGMENT"
        fun newInstance() = WelcomeFragment()

    }

}
