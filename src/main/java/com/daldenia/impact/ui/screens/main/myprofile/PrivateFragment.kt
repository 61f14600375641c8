/*
 * Shows and edits the signed-in user's account settings, backed by Firebase Auth and two Firestore
 * documents keyed by the same uid: one in USERS and one in USER_PRIVATE. onCreateView resolves the
 * uid and starts initialize(), which loads the USERS document into the user field and the two
 * switches, and the USER_PRIVATE document into the email and birthday fields. Switch changes are
 * written to USERS at once, while the birthday reaches USER_PRIVATE only when save() runs. Email,
 * password, logout and delete actions are handed to AlertDialogUtils with this fragment, and the
 * public methods below act on results inside Firebase task callbacks. database and currentUserId
 * must be set before any of these run.
 */
package com.daldenia.impact.ui.screens.main.myprofile

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.Timestamp
import com.google.firebase.auth.EmailAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessaging
import com.daldenia.impact.R
import com.daldenia.impact.model.User
import com.daldenia.impact.server.BRANCHES
import com.daldenia.impact.ui.screens.main.impact.AlertDialogUtils
import com.daldenia.impact.ui.screens.splash.SplashActivity
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

/**
 * Implements SettingTabView so the host screen can trigger save(); every other write is started by
 * a listener set up in onCreateView.
 */
class PrivateFragment : Fragment(), SettingTabView{

    private var auth: FirebaseAuth? = null
    /**
     * Used by every Firestore call here; it is null until onCreateView runs.
     */
    internal var database: FirebaseFirestore? = null
    /**
     * Holds the birthday as dd/MM/yyyy text, which is the form updateUserClicked parses and
     * formatDateToString produces.
     */
    internal var etUserBirthday: EditText? = null
    private var etUserEmail: EditText? = null
    private var etUserPhone: EditText? = null
    /**
     * Empty until onCreateView sets it, and refreshed in updateUserClicked; all document paths
     * here are built from it.
     */
    private var currentUserId = ""
    private var adultAccountSwitch:Switch? = null
    private var privateAccountSwitch:Switch? = null
    /**
     * Assigned only when the users document loads in initialize(); until then the switch
     * listeners write nothing.
     */
    lateinit var user: User

    //SettingTabView save implementation
    override fun save() {
        // Only the birthday is saved here, because the two switches already write as they change.
        updateUserClicked()
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View {

        val view = inflater.inflate(R.layout.fragment_private, container, false)
        database = FirebaseFirestore.getInstance()
        auth = FirebaseAuth.getInstance()

        // Both non-null assertions require a signed-in user; without one, view creation throws.
        currentUserId = auth!!.currentUser!!.uid
        adultAccountSwitch = view.findViewById<View>(R.id.adultAccountSwitch) as Switch
        privateAccountSwitch = view.findViewById<View>(R.id.privateAccountSwitch) as Switch

        // initialize() starts before the text fields below are looked up; its callbacks run later
        // and reach those fields through safe calls.
        initialize()
        etUserEmail = view.findViewById<View>(R.id.fragmentPrivateScreenEmail) as EditText
        etUserPhone = view.findViewById<View>(R.id.fragmentPrivateScreenPhone) as EditText
        etUserBirthday = view.findViewById<View>(R.id.fragmentPrivateScreenBirthdate) as EditText
        val privateDelete = view.findViewById<View>(R.id.privateDelete) as TextView
        val privatePassword = view.findViewById<View>(R.id.privatepassword) as TextView
        val privateLogout = view.findViewById<View>(R.id.privateLogout) as TextView

        //Enable or disable Adult account
        adultAccountSwitch!!.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                // The lateinit check makes taps that come before the USERS document loads do
                // nothing.
                if (!this@PrivateFragment::user.isInitialized) return
                // A write happens only when the switch differs from the stored flag. For example,
                // if adultAccount is true and the switch turns off, adultAccount(false) runs; if
                // the two agree, nothing is sent.
                if (user.adultAccount && !isChecked) {
                    adultAccount(false)
                } else if (!user.adultAccount && isChecked) {
                    adultAccount(true)
                }
            }
        })
        //Create a private account
        privateAccountSwitch!!.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                // Same guard and comparison as the adult switch, applied to privateAccount.
                if (!this@PrivateFragment::user.isInitialized) return
                if (user.privateAccount && !isChecked) {
                    privateAccount(false)
                } else if (!user.privateAccount && isChecked) {
                    privateAccount(true)
                }
            }
        })

        // The phone field stays hidden and is never filled in this fragment.
        etUserPhone!!.setVisibility(View.GONE)

        // Birthday taps go to BirthdayClickListener, which receives this fragment.
        etUserBirthday!!.setOnClickListener(BirthdayClickListener(this));

        //Changes de mail
        etUserEmail!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Each action label is passed to AlertDialogUtils together with this fragment; the
                // other three arguments are null for every action here.
                AlertDialogUtils().displayDialog("CHANGEEMAIL",this@PrivateFragment,null,null,null)
            }
        })

        if (privateLogout != null) {
            privateLogout.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    AlertDialogUtils().displayDialog("LOGOUT",this@PrivateFragment,null,null,null)
                }
            })
        }
        //Changes le mot de passe
        if (privatePassword != null) {
            privatePassword.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    AlertDialogUtils().displayDialog("CHANGEPASSWORD",this@PrivateFragment,null,null,null)
                }
            })
        }
        //Delete le compte de l'utilisateur
        if (privateDelete != null) {
            privateDelete.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    AlertDialogUtils().displayDialog("DELETEACCOUNT",this@PrivateFragment,null,null,null)
                }
            })
        }
        return view
    }
    /**
     * Checks run in order and stop at the first failure: empty current password, then empty new
     * password, then a new password under 6 characters. For example, current "x" with new "abc"
     * gets only the length error, and the dialog stays open.
     */
    fun saveNewPassword(dialog: Dialog, currentpassword: TextInputEditText, newpassword: TextInputEditText){
        if(currentpassword.text!!.length == 0){
            currentpassword.error = getString(R.string.error_empty_password)
        }
        else if(newpassword.text!!.length == 0){
            newpassword.error =  getString(R.string.error_empty_password)
        }
        else if (newpassword.text!!.length < 6){
            newpassword.error = getString(R.string.error_length_password)
        }
        else{
            val currentpasswords = currentpassword.text.toString()
            val user = FirebaseAuth.getInstance().currentUser
            // The credential uses the email field's text, so that field must hold the account's
            // sign-in email, as loaded by initialize or set by saveNewEmail.
            val credential = EmailAuthProvider.getCredential(etUserEmail!!.getText().toString(), currentpasswords)
            // Prompt the user to re-provide their sign-in credentials
            user!!.reauthenticate(credential)
                    .addOnCompleteListener(OnCompleteListener<Void> { task ->
                        if (task.isSuccessful) {
                            // The dialog closes and the success toast shows as soon as
                            // reauthentication succeeds.
                            user.updatePassword(newpassword.text.toString())
                            dialog.dismiss()
                            Toast.makeText(context,"Your password was successfully changed", Toast.LENGTH_SHORT).show()
                        }else {
                            // On a failed reauthentication, the dialog is closed as well and a
                            // generic toast is shown.
                            dialog.dismiss()
                            Toast.makeText(context,"Error", Toast.LENGTH_SHORT).show()

                        }
                    })
        }

    }
    fun saveNewEmail(dialog: Dialog, newEmail: TextInputEditText, confirmEmail: TextInputEditText){
        val email = newEmail.text.toString().trim()
        if (email.isEmpty()) {
            newEmail.error = getString(R.string.error_empty_email)
        } else if (email != confirmEmail.text.toString().trim()) {
            confirmEmail.error = getString(R.string.error_email_mismatch)
        } else {
            FirebaseAuth.getInstance().currentUser!!.updateEmail(email)
                    .addOnCompleteListener(OnCompleteListener<Void> { task ->
                        dialog.dismiss()
                        if (task.isSuccessful) {
                            // After Auth accepts the new address, it is copied into the
                            // USER_PRIVATE document and the field, so later reauthentication reads
                            // the new email.
                            database!!.collection(BRANCHES.USER_PRIVATE).document(currentUserId).update("email", email)
                            etUserEmail!!.setText(email)
                            Toast.makeText(context, "Your email was successfully changed", Toast.LENGTH_SHORT).show()
                        } else {
                            // On failure, the toast shows the Firebase exception's message; the
                            // dialog has already been dismissed above.
                            Toast.makeText(context, task.exception!!.message, Toast.LENGTH_SHORT).show()
                        }
                    })
        }
    }
    fun resetEmail(){
        // The reset mail goes to the address currently in the email field; only success shows a
        // toast, and a failure shows nothing.
        FirebaseAuth.getInstance().sendPasswordResetEmail(etUserEmail!!.text.toString())
                .addOnCompleteListener(OnCompleteListener<Void> { task ->
                    if (task.isSuccessful) {
                        Toast.makeText(context,"Check your email!", Toast.LENGTH_SHORT).show()

                    }
                })
    }


    /**
     * A progress dialog is shown, then the user is reauthenticated with the field's email and the
     * given password. Success is handled by DeleteAccountAuthSuccessListener, which gets this
     * fragment and the user. Exceptions thrown while this chain is set up, such as a null context,
     * are caught and sent to Crashlytics.
     */
    fun deleteAccount(currentPassword:String){
        try {
            val builder = AlertDialog.Builder(context!!)
            val view = LayoutInflater.from(context!!).inflate(R.layout.dialog_progress, null, false)
            builder.setView(view)
            val dialogProgress = builder.create()
            // The transparent window background leaves only the dialog_progress layout visible.
            dialogProgress!!.getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialogProgress!!.show()

            val user = FirebaseAuth.getInstance().currentUser
            // Get auth credentials from the user for re-authentication.
            val credential = EmailAuthProvider.getCredential(etUserEmail!!.getText().toString(), currentPassword)

            // Prompt the user to re-provide their sign-in credentials
            user!!.reauthenticate(credential)
                    .addOnSuccessListener(DeleteAccountAuthSuccessListener(this,user))
                    .addOnFailureListener(object : OnFailureListener {
                        override fun onFailure(exception: Exception) {
                            dialogProgress.hide()
                            // On a wrong password, the progress dialog is hidden and the keyboard
                            // is closed using the progress layout's window token before the toast.
                            val inputMethodManager = context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)

                            Toast.makeText(context,"Error wrong password",Toast.LENGTH_SHORT).show()

                        }
                    })
        }catch (e:Exception){
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
        }

    }

    fun logout(){
        try {
            val notification = FirebaseMessaging.getInstance()
            val currentUser = FirebaseAuth.getInstance().currentUser
            // The topic name is the uid; with no signed-in user, the safe call followed by
            // toString gives the string "null".
            notification.unsubscribeFromTopic(currentUser?.uid.toString())

            // This is the token removed from deviceTokens below.
            val newToken = FirebaseInstanceId.getInstance().token
            // LogoutRunnable runs on its own thread, with no ordering against the Firestore update
            // that follows.
            Thread(LogoutRunnable).start()
            // This device's token is removed from deviceTokens before sign-out so it stops
            // receiving pushes for this account. Sign-out and navigation happen only if this
            // update succeeds; otherwise the error toast is shown.
            database!!.collection(BRANCHES.USERS).document(currentUserId)
                    .update("deviceTokens", FieldValue.arrayRemove(newToken))
                    .addOnSuccessListener(OnSuccessListener<Void> {
                        auth!!.signOut()
                        val Splashpage = Intent(context, SplashActivity::class.java)
                        // CLEAR_TASK together with NEW_TASK empties the back stack, so Back cannot
                        // return to the signed-in screens.
                        Splashpage.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(Splashpage)
                    })
                    .addOnFailureListener(OnFailureListener {
                        Toast.makeText(context, "Error", Toast.LENGTH_SHORT).show()
                    })
        }catch (e:Exception){
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    //Private account
    private fun privateAccount(switchValue:Boolean){
        // A private account always sets refusesMessages to the same value. The local user is
        // updated before the write, so later switch comparisons see the new value even if the
        // write fails.
        user.privateAccount = switchValue
        user.refusesMessages = switchValue
        val updateUsers = database!!.collection(BRANCHES.USERS).document(currentUserId)
        val data = mutableMapOf<String,Any>()
        data["refusesMessages"] = user.refusesMessages
        data["privateAccount"] = user.privateAccount
        // Only these two keys are sent, so other fields of the USERS document are left as they
        // are; a Firestore update fails if the document does not exist.
        updateUsers.update(data)
                .addOnSuccessListener(PrivateAccountSuccessListener)
                .addOnFailureListener(PrivateAccountFailureListener)
    }
    //Adult account
    private fun adultAccount(switchValue: Boolean){
        // Same pattern as privateAccount, changing only adultAccount.
        user.adultAccount = switchValue
        val updateUsers = database!!.collection(BRANCHES.USERS).document(currentUserId)
        val data = mutableMapOf<String,Any>()
        data["adultAccount"] = user.adultAccount
        updateUsers.update(data)
                .addOnSuccessListener(AdultAccountSuccessListener)
                .addOnFailureListener(AdultAccountFailureListener)
    }

    /**
     * Starts two independent reads that complete in any order, both keyed by user.uid, so user
     * must be initialized. Tweets with that ownerId go to DeleteInfoTweetsSnapshotListener,
     * receiving null if the query fails. The USER_PRIVATE document goes to
     * DeleteInfoSnapshotSuccessListener.
     */
    private fun deleteInfoUser(){
        val tweets = database!!.collection(BRANCHES.TWEETS)
        // Read once, so the chain below runs once even though each delete changes the result.
        tweets.whereEqualTo("ownerId", user.uid)
                .get().addOnCompleteListener { DeleteInfoTweetsSnapshotListener(this).onEvent(if (it.isSuccessful) it.result else null, null) }

        val userPrivate = database!!.collection(BRANCHES.USER_PRIVATE)
        userPrivate.document(user.uid).get()
                .addOnSuccessListener(DeleteInfoSnapshotSuccessListener(this))
                .addOnFailureListener(DeleteInfoUserFailureListener)

    }

    private fun updateUserClicked() {
        // The uid is read again from Auth instead of reusing the value set in onCreateView.
        currentUserId = auth!!.currentUser!!.uid
        // SimpleDateFormat is lenient by default, so "32/01/1990" parses as 1 February 1990.
        // Parsing uses the device's time zone.
        val sdf = SimpleDateFormat("dd/MM/yyyy")
        var date = Date()
        try {
            // Expects dd/MM/yyyy, as written by formatDateToString, e.g. "31/12/1990".
            date = sdf.parse(etUserBirthday?.text.toString())
        } catch (e: ParseException) {
            e.printStackTrace()
            // No date entered: nothing is saved, rather than today's date.
            return
        }
        val cal = Calendar.getInstance()
        // Setting the zone to UTC does not move the instant: cal.time returns the same moment as
        // date, which is midnight of that day in the device's zone.
        cal.timeZone = TimeZone.getTimeZone("UTC")
        cal.time = date
        val dateOfBirthday = cal.time
        val updateUsers = database!!.collection(BRANCHES.USER_PRIVATE).document(currentUserId)
        val data = mutableMapOf<String,Any>()

        // It is stored as a Firestore Timestamp, which initialize casts back and formats for
        // display.
        data["dateOfBirthday"] = Timestamp(dateOfBirthday)
        updateUsers.update(data)
                .addOnSuccessListener(SaveBirthdaySuccessListener)
                .addOnFailureListener(SaveBirthdayFailureListener)
    }

    /**
     * Both reads run in parallel, and either one may finish first.
     */
    private fun initialize(){
        //Show user preferences
        database!!.collection(BRANCHES.USERS).document(currentUserId).get()
                .addOnSuccessListener(object : OnSuccessListener<DocumentSnapshot> {
                    override fun onSuccess(documentSnapshot: DocumentSnapshot) {
                        try {
                            // toObject returns null for a missing document, and the assertion then
                            // throws an NPE that is caught below. user stays uninitialized, so the
                            // switch listeners keep writing nothing.
                            user = documentSnapshot.toObject(User::class.java)!!
                            // Setting isChecked here fires the listeners, but user is already
                            // assigned and matches, so no write happens.
                            privateAccountSwitch!!.isChecked = user.privateAccount
                            adultAccountSwitch!!.isChecked = user.adultAccount
                        }catch (nullPointer:NullPointerException){
                            nullPointer.printStackTrace()

                        }


                    }
                })
                .addOnFailureListener(SetUpFailureListener)

        //Show user information
        database!!.collection(BRANCHES.USER_PRIVATE).document(currentUserId).get()
                .addOnSuccessListener(object : OnSuccessListener<DocumentSnapshot> {
                    override fun onSuccess(documentSnapshot: DocumentSnapshot) {
                        try {
                            // A stored empty string clears the field. A missing key becomes the
                            // text "null" through toString, which is not empty.
                            if (TextUtils.isEmpty(documentSnapshot.data!!["email"].toString())) {
                                etUserEmail?.setText("")
                            } else {
                                etUserEmail?.setText(documentSnapshot.data!!["email"].toString())
                            }
                            if (TextUtils.isEmpty(documentSnapshot.data!!["dateOfBirthday"].toString())) {
                                etUserBirthday?.setText("")
                            } else {
                                // If dateOfBirthday is missing or is not a Timestamp, this cast
                                // throws. The catch then leaves the birthday field as it was,
                                // while the email has already been set.
                                etUserBirthday?.setText(formatDateToString((documentSnapshot.data!!["dateOfBirthday"] as Timestamp).toDate()))
                            }
                        }catch (e: Exception){
                            e.printStackTrace()
                        }
                    }
                })
                .addOnFailureListener(PrintStackTraceFailureListener)
    }
    /**
     * Returns null for a null date; otherwise it formats in the device's zone, for example 5 March
     * 1990 as "05/03/1990", the same pattern updateUserClicked parses.
     */
    fun formatDateToString(date: Date?): String? {
        if (date == null) {
            return null
        }
        val sdf = SimpleDateFormat("dd/MM/yyyy")
        return sdf.format(date)
    }
}
