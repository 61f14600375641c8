/*
 * Collects a display name, a birthday and an optional avatar, then hands them to
 * NewProfilePresenter. setUp wires the avatar, birthday and save listeners. The avatar Uri comes
 * back through onActivityResult and is stored on the presenter. The birthday is typed into the
 * field by a date picker and read again when save is clicked. The presenter drives the view
 * methods below, and showMainActivity ends the flow by replacing the auth activity with the main
 * one.
 */
package com.daldenia.impact.ui.screens.authorization.profile

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.storage.StorageReference
import com.daldenia.impact.R
import com.daldenia.impact.di.Injector
import com.daldenia.impact.finishActivity
import com.daldenia.impact.getStringWithTrim
import com.daldenia.impact.loadCircleImage
import com.daldenia.impact.model.User
import com.daldenia.impact.ui.screens.authorization.activity.AuthFragmentController
import com.daldenia.impact.ui.screens.authorization.base.BaseAuthFragment
import com.daldenia.impact.ui.screens.main.activity.MainActivity
import com.daldenia.impact.ui.screens.main.profile.NewProfilePresenter
import com.shagi.materialdatepicker.date.DatePickerFragmentDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import javax.inject.Inject
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter

/**
 * Last sign-up step: display name, birthday and an optional avatar picked from the device.
 */
class NewProfileFragment : BaseAuthFragment(), NewProfileView {

    companion object {
        const val TAG = "CREATE_PROFILE_FRAGMENT"
        /**
         * The request code that onActivityResult matches; results with any other code go to the
         * superclass.
         */
        private const val PICK_AVATAR_REQUEST = 5333

        fun newInstance(): NewProfileFragment {
            return NewProfileFragment()
        }
    }

    /**
     * Passed to the presenter in providePresenter, so it must be injected by the init block below,
     * which runs at construction, before Moxy asks for the presenter.
     */
    @Inject
    lateinit var storage: StorageReference

    init {
        // The base class's injection only fills its own fields; this one also fills storage.
        Injector.appComponent.inject(this)
    }

    @InjectPresenter
    lateinit var presenter: NewProfilePresenter

    /**
     * Set in onAttach from the host activity; that activity must implement AuthFragmentController,
     * or the cast throws.
     */
    private lateinit var fragmentController: AuthFragmentController

    @ProvidePresenter
    fun providePresenter(): NewProfilePresenter {
        // The application context, because the presenter outlives this fragment's activity.
        return NewProfilePresenter(auth, database, storage, requireContext().applicationContext)
    }

    override fun getLayoutId(): Int = R.layout.fragment_new_profile

    override fun needProgress(): Boolean = true

    override fun onAttach(context: Context) {
        fragmentController = activity as AuthFragmentController
        super.onAttach(context)
    }

    override fun setUp(view: View) {
        view.findViewById<View>(R.id.toolbar_back_imageview).setOnClickListener {
            presenter.onBackPressed()
        }

        view.findViewById<AppCompatImageView>(R.id.new_profile_avatar).setOnClickListener {
            // Any image the system picker returns comes back to onActivityResult under
            // PICK_AVATAR_REQUEST.
            val intent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
            startActivityForResult(intent, PICK_AVATAR_REQUEST)
        }

        val birthdate = view.findViewById<TextInputEditText>(R.id.new_profile_birthdate_edittext)
        birthdate.setOnClickListener {
            // Calendar months are zero-based. For example, picking 9 March 2001 gives monthOfYear
            // 2, which formats as "2001-03-09".
            val datePicker = DatePickerFragmentDialog.newInstance(
                object : DatePickerFragmentDialog.OnDateSetListener {
                    override fun onDateSet(dialog: DatePickerFragmentDialog, year: Int, monthOfYear: Int, dayOfMonth: Int) {
                        val calendar = Calendar.getInstance()
                        calendar.set(year, monthOfYear, dayOfMonth)
                        // The presenter parses this same pattern.
                        birthdate.setText(SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendar.time))
                    }
                },
                2005, Calendar.JANUARY, 1)
            // Together with the 1 January 2005 start date, no year after 2005 can be picked.
            datePicker.setYearRange(1920, 2005)
            datePicker.show(parentFragmentManager, "tag")
        }

        view.findViewById<RelativeLayout>(R.id.new_profile_save_button).setOnClickListener {
            // Both values are read and trimmed at click time, so later edits to the fields are
            // included.
            presenter.save(
                requireView().findViewById<TextInputEditText>(R.id.new_profile_name_edittext).getStringWithTrim(),
                birthdate.getStringWithTrim()
            )
        }
    }

    override fun updateView() {}

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled pick does not match RESULT_OK and leaves the current avatar as it was.
        if (requestCode == PICK_AVATAR_REQUEST && resultCode == Activity.RESULT_OK) {
            // A null Uri is ignored by the presenter.
            presenter.avatar = data?.data
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun setAvatar(data: Uri) {
        requireView().findViewById<AppCompatImageView>(R.id.new_profile_avatar).loadCircleImage(data)
    }

    override fun setUser(user: User) {
        // Only the name is filled; the birthday field keeps whatever it holds.
        requireView().findViewById<TextInputEditText>(R.id.new_profile_name_edittext).setText(user.name)
    }

    override fun clearEditFields() {
        requireView().findViewById<TextInputEditText>(R.id.new_profile_name_edittext).setText("")
        requireView().findViewById<TextInputEditText>(R.id.new_profile_birthdate_edittext).setText("")
    }

    override fun hideUniqueUsernameImage() {
        // INVISIBLE, not GONE, keeps the icon's space in the layout, so the name field does not
        // shift when the icon toggles.
        requireView().findViewById<View>(R.id.new_profile_unique_username).visibility = View.INVISIBLE
    }

    override fun showUniqueUsernameImage() {
        requireView().findViewById<View>(R.id.new_profile_unique_username).visibility = View.VISIBLE
    }

    override fun showMainActivity() {
        val intent = MainActivity.newIntent(requireContext())
        // CLEAR_TOP, then finishing the auth activity, leaves the main screen alone on the stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        finishActivity()
    }

    override fun showNextScreen() {
        // Finishing the profile step leads straight to the main screen, the same as
        // showMainActivity.
        showMainActivity()
    }

    override fun popFragment() {
        // The back press goes to the host activity's fragment controller.
        fragmentController.popFragment()
    }
}
