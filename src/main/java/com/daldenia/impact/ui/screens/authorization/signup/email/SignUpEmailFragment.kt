/*
 * Runs the email sign-up screen, checking username, email and password as the user types and
 * deciding when the Next button appears. Username edits are debounced and sent to an HTTP endpoint
 * on an AsyncTask thread, and the results are posted back to the main looper. Email edits are
 * debounced and checked with a Firestore query. Each check toggles its own pair of check and error
 * icons, and each shows Next only when the other field's error icon is hidden. Tapping Next checks
 * everything again in a fixed order before opening a dialog. signUp passes the trimmed fields to
 * the Moxy presenter, and showNextScreen and popFragment hand navigation to the host's
 * AuthFragmentController.
 */
package com.daldenia.impact.ui.screens.authorization.signup.email

import android.content.Context
import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.jakewharton.rxbinding2.widget.RxTextView
import com.daldenia.impact.R
import com.daldenia.impact.getStringWithTrim
import com.daldenia.impact.hideINVISIBLE
import com.daldenia.impact.show
import com.daldenia.impact.server.BRANCHES
import com.daldenia.impact.ui.screens.authorization.activity.AuthFragmentController
import com.daldenia.impact.ui.screens.authorization.base.BaseAuthFragment
import com.daldenia.impact.ui.screens.main.impact.AlertDialogUtils
import com.pawegio.kandroid.visible
import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter

class SignUpEmailFragment : BaseAuthFragment(),
    SignUpEmailView {

    /**
     * View references filled in setUp; they stay null until then, so every !! use below assumes
     * setUp has already run.
     */
    private var etUserName: EditText? = null
    private var etEmail: EditText? = null
    /**
     * The error icons' visibility is the current verdict of each check: the Next click handler and
     * the accept paths read it instead of keeping separate state.
     */
    private var imgChecked: ImageView? = null
    private var imgCheckedError: ImageView? = null
    private var imgCheckedEmail: ImageView? = null
    private var imgCheckedErrorEmail: ImageView? = null

    /**
     * Set in onAttach from the host activity; showNextScreen and popFragment depend on it.
     */
    private lateinit var fragmentController: AuthFragmentController

    @InjectPresenter
    lateinit var presenter: SignUpEmailPresenter

    @ProvidePresenter
    fun providePresenter(): SignUpEmailPresenter = SignUpEmailPresenter(auth, database)

    override fun showNextScreen() {
        fragmentController.showProfileFragment()
    }

    override fun popFragment() {
        fragmentController.popFragment()
    }

    override fun setUp(view: View) {
        etUserName = view.findViewById<TextInputEditText>(R.id.signup_username_edittext)
        etEmail = view.findViewById<TextInputEditText>(R.id.signup_email_edittext)
        imgChecked = view.findViewById<AppCompatImageView>(R.id.signup_unique_username)
        imgCheckedEmail = view.findViewById<AppCompatImageView>(R.id.signup_unique_email)
        imgCheckedError = view.findViewById<AppCompatImageView>(R.id.signup_unique_username_error)
        imgCheckedErrorEmail = view.findViewById<AppCompatImageView>(R.id.signup_unique_email_error)

        val etPassword: EditText = view.findViewById(R.id.signup_password_edittext)
        // Tapping the field switches between masked and plain text and swaps the eye drawable to
        // match; if the transformation is neither of these two singletons, nothing changes.
        etPassword.setOnClickListener {
            if (etPassword.transformationMethod == (PasswordTransformationMethod.getInstance())) {
                etPassword.setTransformationMethod(
                    HideReturnsTransformationMethod
                        .getInstance()
                )
                etPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_eyeson, 0)
            } else if (etPassword.transformationMethod == HideReturnsTransformationMethod
                    .getInstance()
            ) {
                etPassword
                    .setTransformationMethod(PasswordTransformationMethod.getInstance())
                etPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_eyesoff, 0)
            }
        }

        val titleText: TextView = view.findViewById(R.id.toolbarTitleView)
        titleText.text = getString(R.string.signUpEmailScreenToolbarTitle)
        val backButton: ImageView = view.findViewById(R.id.toolbar_back_imageview)
        backButton.setOnClickListener {
            presenter.onBackPressed()
        }

        // LinkMovementMethod makes the links in the HTML agreement text respond to taps.
        view.findViewById<TextView>(R.id.signup_user_agreement_textview).movementMethod = LinkMovementMethod.getInstance()
        view.findViewById<TextView>(R.id.signup_user_agreement_textview).isClickable = true
        view.findViewById<TextView>(R.id.signup_user_agreement_textview).text = Html.fromHtml(getString(R.string.signUpEmailScreenUserAgreementInfo))

        val nextButton: AppCompatButton = view.findViewById(R.id.signup_next1_button)
        nextButton.setOnClickListener {
            // Checks run in order and only the first failure is shown: empty email, taken email,
            // username error, empty password, short password; the dialog opens only when all of
            // them pass.
            if (view.findViewById<TextInputEditText>(R.id.signup_email_edittext).text.toString().isEmpty()) {
                view.findViewById<TextInputEditText>(R.id.signup_email_edittext).error = getString(R.string.error_empty_email)
            }else{
                // The icon stays up, so Next stays hidden until the field is corrected.
                if(view.findViewById<AppCompatImageView>(R.id.signup_unique_email_error).visible){
                    view.findViewById<TextInputEditText>(R.id.signup_email_edittext).error = "Email already used"
                }else if(view.findViewById<AppCompatImageView>(R.id.signup_unique_username_error).visible){
                    // The username error icon covers both refused names and bad lengths, so the
                    // length is checked again to choose the message: "a" (1 character) or a
                    // 17-character name gets the length text, while 2 to 16 characters get the
                    // availability text.
                    if (etUserName!!.text.toString().length > 16 || etUserName!!.text.toString().length < 2){
                        view.findViewById<TextInputEditText>(R.id.signup_username_edittext).error = "Username must be between 2 and 16 caracters."
                    }else{
                        view.findViewById<TextInputEditText>(R.id.signup_username_edittext).error = "This username is not available."
                    }
                }else if(view.findViewById<TextInputEditText>(R.id.signup_password_edittext).text.toString().isEmpty()) {
                    view.findViewById<TextInputEditText>(R.id.signup_password_edittext).error =
                        getString(R.string.error_empty_password)
                }else if(view.findViewById<TextInputEditText>(R.id.signup_password_edittext).text.toString().trim().length<6) {
                    view.findViewById<TextInputEditText>(R.id.signup_password_edittext).error =
                        getString(R.string.error_length_password)
                }else{
                    AlertDialogUtils().displayDialog("Signup",this,null, null,null)
                }
            }
        }

        // Catches spaces as soon as they are typed.
        etUserName!!.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val str: String = s.toString()
                if (str.isNotEmpty() && str.contains(" ")) {
                    view.findViewById<AppCompatImageView>(R.id.signup_unique_username_error).visible = false
                    etUserName!!.error = "Space is not allowed"
                    // setText("") runs this watcher again with empty text; the next line then
                    // writes the trimmed current text, which is empty by that point, so the field
                    // ends up cleared.
                    etUserName!!.setText("")
                    etUserName!!.setText(etUserName!!.text.toString().trim())
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}
        })

        // textChanges emits the current text when subscribed and then on every edit; debounce
        // waits for 300 ms of quiet, so typing "abc" quickly leads to one check for "abc".
        // Debounce emits on a background scheduler, so observeOn is needed before touching views.
        RxTextView.textChanges(view.findViewById<TextInputEditText>(R.id.signup_username_edittext)!!)
            .debounce(300, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // An empty username shows the error icon and hides Next.
                if(TextUtils.isEmpty(view.findViewById<TextInputEditText>(R.id.signup_username_edittext)!!.text.toString())){
                    imgChecked!!.visibility = View.INVISIBLE
                    imgCheckedError!!.visibility = View.VISIBLE
                    view.findViewById<AppCompatButton>(R.id.signup_next1_button).hideINVISIBLE()
                }else{
                    checkUsername(it.toString(),view.findViewById<TextInputEditText>(R.id.signup_username_edittext)!!)
                }
            }

        RxTextView.textChanges(view.findViewById<TextInputEditText>(R.id.signup_email_edittext)!!)
            .debounce(300, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // An empty email hides both icons and shows a field error instead of the error
                // icon.
                if(TextUtils.isEmpty(view.findViewById<TextInputEditText>(R.id.signup_email_edittext)!!.text.toString())){
                    imgCheckedEmail!!.visibility = View.INVISIBLE
                    imgCheckedErrorEmail!!.visibility = View.INVISIBLE
                    etEmail!!.error = getString(R.string.error_empty_email)
                    view.findViewById<AppCompatButton>(R.id.signup_next1_button).hideINVISIBLE()
                }else{
                    checkEmail(it.toString())
                }
            }
    }

    fun signUp() {
        // view!! assumes the fragment's view still exists when this is called.
        val email = view!!.findViewById<TextInputEditText>(R.id.signup_email_edittext).getStringWithTrim()
        val username = view!!.findViewById<TextInputEditText>(R.id.signup_username_edittext).getStringWithTrim()
        val password = view!!.findViewById<TextInputEditText>(R.id.signup_password_edittext).getStringWithTrim()

        presenter.signUpEmail(email, username, password)
    }

    override fun updateView(){

    }


    fun checkUsername(username : String, userNameEntry: EditText){
        // The lookup runs on an AsyncTask thread because Android does not allow network calls on
        // the main thread.
        if(username.isNotEmpty()) {
            doAsync {
                sendGet(username)
            }.execute()
        }
    }

    // Asks the username check endpoint and updates the status icons on the main thread
    private fun sendGet(username: String) {
        try{
            // The username is URL-encoded so spaces or symbols cannot break the query string.
            val url: URL = URL(getString(R.string.username_check_base_url) + "/checkUsername?username=" + URLEncoder.encode(username, "UTF-8"))

            with(url.openConnection() as HttpURLConnection) {
                requestMethod = "GET"

                BufferedReader(InputStreamReader(inputStream)).use {
                    // Any first reply line other than "true" counts as accepted, but only while
                    // the field holds 2 to 16 characters, so a 17-character name is refused
                    // whatever the server says. The length is read from the field, not from the
                    // argument, so it reflects later edits.
                    if (!it.readLine().equals("true") && etUserName!!.text.toString().length <= 16 && etUserName!!.text.toString().length > 1 && !username.equals("")) {
                        // Results are posted to the main looper because views may only be changed
                        // on the UI thread.
                        Handler(
                            Looper
                                .getMainLooper()
                        )
                            .postDelayed({
                                displayUsernameAccepted()
                            }, 0)
                    } else {
                        Handler(
                            Looper
                                .getMainLooper()
                        )
                            .postDelayed({
                                displayUsernameRejected()
                            }, 0)
                    }
                }
            }
        }catch (e:Exception){
            // Network or read failures are only logged, and the icons keep their previous state.
            e.printStackTrace()
        }
    }

    /**
     * AsyncTask that runs the given lambda in doInBackground and returns no result.
     */
    class doAsync(val handler: () -> Unit) : AsyncTask<Void, Void, Void>() {
        override fun doInBackground(vararg params: Void?): Void? {
            handler()
            return null
        }
    }

    /**
     * Next appears only if the email check has not shown its error icon.
     */
    fun displayUsernameAccepted(){
        imgChecked!!.visibility = View.VISIBLE
        imgCheckedError!!.visibility = View.INVISIBLE
        if(!imgCheckedErrorEmail!!.visible)
        {
            // The view is gone if the user left the screen before the reply arrived.
            view?.findViewById<AppCompatButton>(R.id.signup_next1_button)?.show()
        }
    }

    fun displayUsernameRejected(){
        // The try wraps the !! dereferences, for example when a reply arrives after the view is
        // gone; any failure is sent to Crashlytics.
        try{
            imgChecked!!.visibility = View.INVISIBLE
            imgCheckedError!!.visibility = View.VISIBLE
            view!!.findViewById<AppCompatButton>(R.id.signup_next1_button).hideINVISIBLE()
        }catch (e:Exception){
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    fun checkEmail(email : String){
        if(email.isNotEmpty()) {
            // Looks for an existing user record with exactly this email; Firestore calls the
            // listener on the main thread, so views can be updated directly.
            database.collection(BRANCHES.USER_PRIVATE).whereEqualTo("email", email).get().addOnSuccessListener { snapshot ->
                try{
                    // A match, or a field shorter than 2 characters, shows the error icon: "a" is
                    // refused even when no record matches.
                    if(!snapshot.isEmpty || etEmail!!.text.toString().length < 2 || email.equals("")){
                        imgCheckedEmail!!.visibility = View.INVISIBLE
                        imgCheckedErrorEmail!!.visibility = View.VISIBLE
                        view!!.findViewById<AppCompatButton>(R.id.signup_next1_button).hideINVISIBLE()

                    }else{
                        imgCheckedEmail!!.visibility = View.VISIBLE
                        imgCheckedErrorEmail!!.visibility = View.INVISIBLE
                        // Mirrors displayUsernameAccepted: Next needs both error icons hidden.
                        if(!imgCheckedError!!.visible)
                        {
                            view!!.findViewById<AppCompatButton>(R.id.signup_next1_button).show()
                        }
                    }

                }catch (e:Exception){
                    FirebaseCrashlytics.getInstance().recordException(e)
                    e.printStackTrace()
                }

            }.addOnFailureListener{
                // Query failures are only logged, and the icons keep their previous state.
                it.printStackTrace()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_sign_up_email
    }

    override fun onAttach(context: Context) {
        // The host activity must implement AuthFragmentController, or this cast throws
        // ClassCastException on attach.
        fragmentController = activity as AuthFragmentController
        super.onAttach(context)
    }

    override fun needProgress(): Boolean {
        return true
    }

    companion object {
        const val TAG = "SIGN_UP_EMAIL_FRAGMENT"
        fun newInstance(): SignUpEmailFragment {
            return SignUpEmailFragment()
        }
    }
}
