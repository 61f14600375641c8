/*
 * Collects a birthday and a gender on a sign-up step, checks that both are filled, and hands them
 * to SignUpMobilePresenter, which saves them and answers through the SignUpMobileView callbacks.
 * Tapping either field opens a picker: a date dialog writes yyyy-MM-dd text, and a single-choice
 * dialog writes one of three labels. Navigation goes through the host activity as
 * AuthFragmentController. showNextScreen clears needSignOut so teardown skips sign-out, while
 * popFragment sets it so leaving backwards signs out.
 */
package com.daldenia.impact.ui.screens.authorization.signup.phone

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.textfield.TextInputEditText
import com.daldenia.impact.R
import com.daldenia.impact.getStringWithTrim
import com.daldenia.impact.ui.screens.authorization.activity.AuthFragmentController
import com.daldenia.impact.ui.screens.authorization.base.BaseAuthFragment
import com.shagi.materialdatepicker.date.DatePickerFragmentDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter

class SignUpMobileFragment : BaseAuthFragment(), SignUpMobileView {

    /**
     * Set in onAttach by casting the host activity, so a host that does not implement
     * AuthFragmentController makes attaching throw ClassCastException.
     */
    private lateinit var fragmentController: AuthFragmentController
    @InjectPresenter
    lateinit var presenter: SignUpMobilePresenter

    // When the view is destroyed without moving on to the next screen, the user is signed out,
    // unless the screen is only being recreated (e.g. rotated)
    private var needSignOut: Boolean = true

    companion object {
        const val TAG: String = "SIGN_UP_MOBILE_FRAGMENT"

        fun newInstance(): SignUpMobileFragment {
            return SignUpMobileFragment()
        }
    }

    /**
     * Moxy calls this through the presenters binder, passing in the auth and database this
     * fragment exposes.
     */
    @ProvidePresenter
    fun providePresenter(): SignUpMobilePresenter {
        return SignUpMobilePresenter(auth, database)
    }

    override fun showNextScreen() {
        // Cleared before navigating, so the onDestroyView that follows keeps the user signed in.
        needSignOut = false
        fragmentController.showProfileFragment()
    }

    override fun popFragment() {
        needSignOut = true
        fragmentController.popFragment()
    }

    override fun clearEditFields() {
        requireView().findViewById<TextInputEditText>(R.id.signup_mobile_edittext).setText("")
        requireView().findViewById<TextInputEditText>(R.id.signup_username_edittext).setText("")
    }

    override fun onAttach(context: Context) {
        fragmentController = activity as AuthFragmentController
        super.onAttach(context)
    }

    override fun setUp(view: View) {
        view.findViewById<AppCompatTextView>(R.id.toolbarTitleView).apply {
            text = getString(R.string.signUpMobileScreenToolbarTitle)
        }
        // Loads the bold font from the app's assets on each setUp and applies it to the toolbar
        // title.
        val typeFace: Typeface = Typeface.createFromAsset(context?.assets, "fonts/arialbold.ttf")
        view.findViewById<AppCompatTextView>(R.id.toolbarTitleView).typeface = typeFace

        // The field with id signup_mobile_edittext holds the birthday, and
        // signup_username_edittext holds the gender; both ids are used this way throughout.
        val birthdayEdittext = view.findViewById<View>(R.id.signup_mobile_edittext) as EditText
        val genderEdittext = view.findViewById<View>(R.id.signup_username_edittext) as EditText

        // The birthday field opens a date picker instead of taking typed input
        view.findViewById<TextInputEditText>(R.id.signup_mobile_edittext).setOnClickListener {
            val datePicker = DatePickerFragmentDialog.newInstance(
                object : DatePickerFragmentDialog.OnDateSetListener {
                override fun onDateSet(dialog: DatePickerFragmentDialog, yearFinal: Int, monthFinal: Int, dayFinal: Int) {
                    val calendar = Calendar.getInstance()
                    // Calendar.set takes a zero-based month, so yearFinal 2005, monthFinal 0 and
                    // dayFinal 1 are formatted below as 2005-01-01.
                    calendar.set(yearFinal, monthFinal, dayFinal)
                    val format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                    birthdayEdittext.setText(format.format(calendar.time))
                }
            },
                2005, Calendar.JANUARY, 1)
            // The picker opens on 1 January 2005 and only allows years from 1920 to 2005.
            datePicker.setYearRange(1920, 2005)
            datePicker.setCancelColor(resources.getColor(R.color.colorPrimary))
            datePicker.setOkColor(resources.getColor(R.color.colorPrimary))
            datePicker.setAccentColor(resources.getColor(R.color.colorPrimary))
            // Throws if the fragment has no fragment manager when the field is tapped.
            datePicker.show(fragmentManager ?: throw NullPointerException(), "tag")
        }

        // The gender field opens a single-choice dialog
        val items = arrayOf<CharSequence>("Man", "Woman", "Mystery")
        view.findViewById<TextInputEditText>(R.id.signup_username_edittext).setOnClickListener {
            val builder = AlertDialog.Builder(view.context)
            builder.setTitle("Select your gender")
            // Passing -1 leaves no item checked; tapping an item writes its label into the field
            // and closes the dialog at once, with no OK button.
            builder.setSingleChoiceItems(items, -1 ) {
                dialogInterface, which ->
                genderEdittext.setText(items[which])
                dialogInterface.dismiss()
            }
            val alert = builder.create()
            alert.show()
        }

        view.findViewById<AppCompatButton>(R.id.signup_next1_button).apply {
            setOnClickListener {
                val dateOfBirthdayLayout =  view.findViewById<TextInputEditText>(R.id.signup_mobile_edittext)
                // Fields are checked in order, so only the first empty one gets an error, and
                // presenter.signUp runs only when both hold text.
                if(dateOfBirthdayLayout.text?.toString()?.length == 0){
                    dateOfBirthdayLayout.error = getString(R.string.error_birthday_empty)
                } else if(view.findViewById<TextInputEditText>(R.id.signup_username_edittext).text?.toString()?.length == 0) {
                    view.findViewById<TextInputEditText>(R.id.signup_username_edittext).error = getString(R.string.error_gender_empty)
                } else {
                    // Trimmed texts are passed on, and the presenter maps the gender label to a
                    // numeric code.
                    presenter.signUp(requireView().findViewById<TextInputEditText>(R.id.signup_mobile_edittext).getStringWithTrim(), requireView().findViewById<TextInputEditText>(R.id.signup_username_edittext).getStringWithTrim())
                }
            }
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_sign_up_mobile
    }

    override fun needProgress(): Boolean {
        return true
    }

    override fun onDestroyView() {
        // Signs out unless showNextScreen cleared the flag or the activity is only being recreated.
        if (needSignOut && !requireActivity().isChangingConfigurations) {
            presenter.onDestroyFragment()
        }
        super.onDestroyView()
    }

    override fun onBackPressed(): Boolean {
        // The presenter clears both fields first, and then the base class decides whether the
        // press is consumed.
        presenter.onBackPressed()
        return super.onBackPressed()
    }

    override fun updateView() {}
}
