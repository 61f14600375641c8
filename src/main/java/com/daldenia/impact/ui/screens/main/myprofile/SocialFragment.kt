/*
 * Lets the signed-in user view, add, edit, label and remove up to eight social links, stored as
 * two parallel string lists in their Firestore user document. setUp fetches the document once and
 * keeps, for links and for labels, a working list next to a committed list. initSocialLinks
 * redraws the eight fixed rows from these lists, and every add, commit or removal changes the
 * lists and calls it again. Each row's save-animation frame acts as its state: 0 for a committed,
 * locked row, 145 for an empty or new row, and 83 for edited text that is not yet committed. Only
 * the committed lists reach Firestore, through saveLink, which runs each time a row is committed
 * or removed.
 */
package com.daldenia.impact.ui.screens.main.myprofile

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.jakewharton.rxbinding2.widget.RxTextView
import com.daldenia.impact.R
import com.daldenia.impact.hideKeyboard
import com.daldenia.impact.model.UserUpdated
import com.daldenia.impact.server.BRANCHES
import com.daldenia.impact.ui.base.BaseFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

/**
 * Row position i (0..7) indexes socialLinks, labelLinks and their committed copies alike, and is
 * drawn by the views that the getCorrect* lookups return for i.
 */
class SocialFragment() : BaseFragment(), SettingTabView {

    override fun getLayoutId() = R.layout.fragment_social
    override fun needProgress() = false

    /**
     * Called through SettingTabView and only forwards to updateUserClicked; the link rows persist
     * themselves through saveLink.
     */
    override fun save() {
        updateUserClicked()
    }

    // Firebase
    private lateinit var database: FirebaseFirestore
    /**
     * Both are set in setUp before any Firestore call. currentUserId names the user document that
     * setUp reads and saveLink updates.
     */
    private lateinit var auth: FirebaseAuth
    private var currentUserId: String = ""
    /**
     * Holds the fetched document object. When its lists were non-empty, its socialLinks and
     * labelLinks are the same list objects as the working lists below, so edits to those lists
     * also show here.
     */
    lateinit var user: UserUpdated

    // Social
    lateinit var socialLinksOriginal: ArrayList<String>
    /**
     * labelLinksOriginal and socialLinksOriginal hold committed values, copied at fetch time, and
     * are the only lists saveLink writes. An entry may be an empty string that exists only to pad
     * a later position.
     */
    lateinit var labelLinksOriginal: ArrayList<String>
    /**
     * Holds one working value per visible row: the committed link, text synced from the edit field
     * but not committed, or the marker "new". Its size decides how many of the eight rows
     * initSocialLinks shows.
     */
    lateinit var socialLinks: ArrayList<String>
    /**
     * Holds labels by position; editLink copies them into the dialog's first field, and a commit
     * through the delete button sets the position's entry to "".
     */
    lateinit var labelLinks: ArrayList<String>

    // View
    lateinit var link1: AppCompatEditText
    lateinit var link2: AppCompatEditText
    lateinit var link3: AppCompatEditText
    lateinit var link4: AppCompatEditText
    lateinit var link5: AppCompatEditText
    lateinit var link6: AppCompatEditText
    lateinit var link7: AppCompatEditText
    lateinit var link8: AppCompatEditText
    lateinit var label1: AppCompatTextView
    lateinit var label2: AppCompatTextView
    lateinit var label3: AppCompatTextView
    lateinit var label4: AppCompatTextView
    lateinit var label5: AppCompatTextView
    lateinit var label6: AppCompatTextView
    lateinit var label7: AppCompatTextView
    lateinit var label8: AppCompatTextView
    lateinit var containerLink1: RelativeLayout
    lateinit var containerLink2: RelativeLayout
    lateinit var containerLink3: RelativeLayout
    lateinit var containerLink4: RelativeLayout
    lateinit var containerLink5: RelativeLayout
    lateinit var containerLink6: RelativeLayout
    lateinit var containerLink7: RelativeLayout
    lateinit var containerLink8: RelativeLayout
    lateinit var iconSocial1: AppCompatImageView
    lateinit var iconSocial2: AppCompatImageView
    lateinit var iconSocial3: AppCompatImageView
    lateinit var iconSocial4: AppCompatImageView
    lateinit var iconSocial5: AppCompatImageView
    lateinit var iconSocial6: AppCompatImageView
    lateinit var iconSocial7: AppCompatImageView
    lateinit var iconSocial8: AppCompatImageView
    lateinit var iconDelete1: LinearLayout
    lateinit var iconDelete2: LinearLayout
    lateinit var iconDelete3: LinearLayout
    lateinit var iconDelete4: LinearLayout
    lateinit var iconDelete5: LinearLayout
    lateinit var iconDelete6: LinearLayout
    lateinit var iconDelete7: LinearLayout
    lateinit var iconDelete8: LinearLayout
    /**
     * Each save animation's current frame is read back as its row's state (see initSocialLinks).
     * Setting or playing frames on these views therefore also changes what the delete button and
     * the dialog's confirm button do.
     */
    lateinit var iconSave1: LottieAnimationView
    lateinit var iconSave2: LottieAnimationView
    lateinit var iconSave3: LottieAnimationView
    lateinit var iconSave4: LottieAnimationView
    lateinit var iconSave5: LottieAnimationView
    lateinit var iconSave6: LottieAnimationView
    lateinit var iconSave7: LottieAnimationView
    lateinit var iconSave8: LottieAnimationView
    lateinit var iconLottie1: LottieAnimationView
    lateinit var iconLottie2: LottieAnimationView
    lateinit var iconLottie3: LottieAnimationView
    lateinit var iconLottie4: LottieAnimationView
    lateinit var iconLottie5: LottieAnimationView
    lateinit var iconLottie6: LottieAnimationView
    lateinit var iconLottie7: LottieAnimationView
    lateinit var iconLottie8: LottieAnimationView

    override fun setUp(view: View) {
        database = FirebaseFirestore.getInstance()
        auth = FirebaseAuth.getInstance()
        // The !! throws if no user is signed in, so this fragment must only be shown after
        // sign-in.
        currentUserId = auth.currentUser!!.uid

        // This click handler reads socialLinks, which is assigned only in the success handler of
        // the user document fetch; until then it does nothing.
        view.findViewById<LinearLayout>(R.id.buttonAddLink).setOnClickListener {
            if (!::socialLinks.isInitialized) return@setOnClickListener
            // Copies the typed text of every row into socialLinks so uncommitted edits survive the
            // redraw. This needs socialLinks to hold at most eight entries, since
            // getCorrectLinkView returns null past position 7.
            for (i in 0 until socialLinks.size) {
                socialLinks[i] = getCorrectLinkView(i)!!.text.toString()
            }
            // "new" is the marker for a freshly added row. initSocialLinks shows it as empty text
            // at frame 145. Rows exist only for positions 0..7, so no entry is added past the
            // eighth.
            if (socialLinks.size < 8) socialLinks.add("new")
            // Redraws all rows so the new entry appears as an empty, editable row.
            initSocialLinks()
        }

        // Binds the row views before the fetch starts, since the fetch's success handler draws
        // into them.
        initView(view)

        database.collection(BRANCHES.USERS).document(currentUserId).get()
                .addOnSuccessListener {
                    // A missing or unconvertible document stops here. The lists stay
                    // uninitialized, the add button stays inert and no row is drawn.
                    val fetchedUser = it.toObject(UserUpdated::class.java) ?: return@addOnSuccessListener
                    user = fetchedUser
                    // Social Links
                    socialLinks = if (fetchedUser.socialLinks == null || fetchedUser.socialLinks!!.isEmpty()) arrayListOf() else fetchedUser.socialLinks!!
                    socialLinksOriginal = if (fetchedUser.socialLinks == null || fetchedUser.socialLinks!!.isEmpty()) arrayListOf() else ArrayList(fetchedUser.socialLinks!!)
                    // Rows are drawn before labels are read. initSocialLinks puts the link text
                    // into the label view of each committed row, and the loop below then replaces
                    // it wherever a non-empty stored label exists.
                    initSocialLinks()
                    labelLinks = if (fetchedUser.labelLinks == null || fetchedUser.labelLinks!!.isEmpty()) arrayListOf() else fetchedUser.labelLinks!!
                    labelLinksOriginal = if (fetchedUser.labelLinks == null || fetchedUser.labelLinks!!.isEmpty()) arrayListOf() else ArrayList(fetchedUser.labelLinks!!)
                    // Only positions 0..7 have label views, so any stored labels past the eighth
                    // are not drawn.
                    for (i in 0..7) {
                        if (labelLinks.size > i) {
                            if ("" != labelLinks[i]) {
                                getCorrectLinkLabelView(i)!!.text = SpannableStringBuilder(labelLinks[i])
                            }
                        }
                    }
                }
                .addOnFailureListener { }
    }

    /**
     * Draws positions 0..7 from socialLinks and wires each row's listeners; it runs after the
     * fetch and again after every add or removal. Example: socialLinks [a, "new"] with
     * socialLinksOriginal [a] shows row 0 locked at frame 0 with a in its label view, row 1 as an
     * empty editable field at frame 145, and hides rows 2 to 7.
     */
    internal fun initSocialLinks() {
        for (i in 0..7) {
            if (socialLinks.size > i) {
                val link = socialLinks[i]
                val position = i
                if ("new" == link) {
                    getCorrectLinkView(position)?.text = SpannableStringBuilder("")
                } else {
                    getCorrectLinkView(position)?.text = SpannableStringBuilder(link)
                }

                // Sets the row's icon from the text just put into the field.
                displayDomain(position)

                // A row whose value equals the committed value at its position is locked: its edit
                // field is disabled and hidden, and its label view shows the link.
                if (socialLinksOriginal.size > position && link == socialLinksOriginal[position]) {
                    getCorrectSaveView(position)!!.frame = 0
                    getCorrectLinkView(position)!!.isEnabled = false
                    getCorrectLinkLabelView(position)!!.text = SpannableStringBuilder(link)
                    getCorrectLinkLabelView(position)!!.visibility = View.VISIBLE
                    getCorrectLinkView(position)!!.visibility = View.GONE
                } else if ("new" == link || "" == link) {
                    getCorrectSaveView(position)!!.frame = 145
                    getCorrectLinkView(position)!!.isEnabled = true
                } else {
                    // A value that differs from the committed one, such as text synced before a
                    // redraw, starts at frame 83, which the delete button treats as ready to
                    // commit. The field's enabled and visibility states are left as they were.
                    getCorrectSaveView(position)!!.frame = 83
                }

                // The first emission is the initial text, not a user edit
                var count = 0
                // Each call to initSocialLinks adds another subscription to the same field. The
                // link value is captured at subscribe time, so the committed-link check uses the
                // text the row had at that moment.
                RxTextView.textChanges(getCorrectLinkView(position)!!)
                        .debounce(500, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { t: CharSequence ->
                            try {
                                if (count == 0) {
                                    count++
                                } else {
                                    // Ignores changes to a row that was committed when this
                                    // subscription was made.
                                    if (!(socialLinksOriginal.size > position && link == socialLinksOriginal[position])) {
                                        // Text in a row resting at 145, or more than one character
                                        // in a row at 0, plays frames 0 to 83 and ends in the
                                        // pending state. Clearing the text plays 83 to 145 unless
                                        // the row is already at 145. Example: typing "a" into a
                                        // new row at 145 runs the animation to 83, and erasing it
                                        // runs it back to 145.
                                        if ((t.length > 1 && getCorrectSaveView(position)!!.frame == 0) || getCorrectSaveView(position)!!.frame == 145) {
                                            getCorrectSaveView(position)!!.setMinAndMaxFrame(0, 83)
                                            getCorrectSaveView(position)!!.playAnimation()
                                        }
                                        if (t.isEmpty()) {
                                            if (getCorrectSaveView(position)!!.frame != 145) {
                                                getCorrectSaveView(position)!!.setMinAndMaxFrame(83, 145)
                                                getCorrectSaveView(position)!!.playAnimation()
                                            }
                                        }
                                        displayDomain(position)
                                    }
                                }
                            } catch (e: Exception) {
                            }
                        }

                // The label view is the way into editLink for this row.
                getCorrectLinkLabelView(position)!!.setOnClickListener {
                    editLink(position)
                }

                getCorrectDeleteView(position)!!.setOnClickListener {
                    // Frame 83 means the row holds uncommitted text, so the click commits it: the
                    // animation plays 83 to 145, the text is written at this position in the
                    // committed lists, and the row is locked and saved. At any other frame the
                    // click removes the row.
                    if (getCorrectSaveView(position)!!.frame == 83) {
                        getCorrectSaveView(position)!!.setMinAndMaxFrame(83, 145)
                        getCorrectSaveView(position)!!.playAnimation()
                        if (socialLinksOriginal.size > position) {
                            socialLinksOriginal[position] = getCorrectLinkView(position)!!.text.toString()
                        } else {
                            // Padded like the labels below, so the link lands at its position.
                            while (socialLinksOriginal.size < position) {
                                socialLinksOriginal.add("")
                            }
                            socialLinksOriginal.add(getCorrectLinkView(position)!!.text.toString())
                        }
                        // Clears this position's committed label, padding with "" up to position +
                        // 1 so the index exists. For position 2 and an empty list, that gives ["",
                        // "", ""].
                        if (labelLinksOriginal.size > position) {
                            labelLinksOriginal[position] = ""
                        } else {
                            while (labelLinksOriginal.size < position + 1) {
                                labelLinksOriginal.add("")
                            }
                        }
                        // The working list already has an entry here, because a row is drawn only
                        // when socialLinks.size > position.
                        socialLinks[position] = getCorrectLinkView(position)!!.text.toString()
                        if (labelLinks.size > position) {
                            labelLinks[position] = ""
                        } else {
                            while (labelLinks.size < position + 1) {
                                labelLinks.add("")
                            }
                        }
                        getCorrectLinkLabelView(position)!!.text = SpannableStringBuilder(getCorrectLinkView(position)!!.text.toString())
                        getCorrectLinkView(position)!!.isEnabled = false
                        getCorrectLinkLabelView(position)!!.visibility = View.VISIBLE
                        getCorrectLinkView(position)!!.visibility = View.GONE
                        hideKeyboard(this)
                        // Persists the committed lists only.
                        saveLink()
                    } else {
                        // Removal syncs the typed text of every row first, then drops this
                        // position from each list long enough to have it, so later rows move up
                        // one. Example: rows [a, b, c] with position 1 removed become [a, c], and
                        // the redraw hides the third row.
                        for (i in 0 until socialLinks.size) {
                            socialLinks[i] = getCorrectLinkView(i)!!.text.toString()
                        }
                        socialLinks.removeAt(position)
                        if (socialLinksOriginal.size > position) {
                            socialLinksOriginal.removeAt(position)
                        }
                        if (labelLinks.size > position) {
                            labelLinks.removeAt(position)
                        }
                        if (labelLinksOriginal.size > position) {
                            labelLinksOriginal.removeAt(position)
                        }
                        // Resets this row to show its edit field, since initSocialLinks switches
                        // these two views only for rows it finds committed.
                        getCorrectLinkLabelView(position)!!.visibility = View.GONE
                        getCorrectLinkView(position)!!.visibility = View.VISIBLE
                        saveLink()
                        initSocialLinks()
                    }
                }
                linkVisible(getCorrectLinkContainer(position))
            } else {
                // Positions with no entry are hidden.
                linkInvisible(getCorrectLinkContainer(i))
            }
        }
    }

    /**
     * Opens a dialog for the row at position, with its label in the first field and its link in
     * the second. The confirm button commits the row, or removes it when the link is empty; the
     * remove button always removes it. The dialog opens from a row's label view, which is made
     * visible when the row is locked.
     */
    private fun editLink(position: Int) {
        val dialogBuilder = AlertDialog.Builder(requireContext())
        val inflater = LayoutInflater.from(requireContext())
        val dialogView = inflater.inflate(R.layout.dialog_label_link, null, false)
        dialogBuilder.setView(dialogView)
        val dialog = dialogBuilder.create()
        // A transparent window background leaves only the inflated layout visible.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val cancel_button: ImageView = dialogView.findViewById(R.id.dialog_cancel_button)
        cancel_button.setOnClickListener { dialog.dismiss() }
        val editText1: TextInputEditText = dialogView.findViewById(R.id.dialog_inputEdittext1)
        val editText2: TextInputEditText = dialogView.findViewById(R.id.dialog_inputEdittext2)
        val button: Button = dialogView.findViewById(R.id.dialog_buttonWithBackGrad)
        val buttonRemove: Button = dialogView.findViewById(R.id.dialog_buttonWithBackWhite)
        // Falls back to "" when no label exists at this position.
        val label = if (labelLinks.size>position && labelLinks[position].isNotEmpty()) labelLinks[position] else ""
        editText1.text = SpannableStringBuilder(label)
        editText2.text = SpannableStringBuilder(socialLinks[position])
        button.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // While the save animation is at any frame other than 0 or 145, the click returns
                // before the dismiss below, so the dialog stays open.
                if (getCorrectSaveView(position)!!.frame != 145 && getCorrectSaveView(position)!!.frame != 0) {
                    return
                } else {
                    // An empty link removes the row, using the same steps as the delete button's
                    // removal branch.
                    if (editText2.text.toString().isEmpty()) {
                        for (i in 0 until socialLinks.size) {
                            socialLinks[i] = getCorrectLinkView(i)!!.text.toString()
                        }
                        socialLinks.removeAt(position)
                        if (socialLinksOriginal.size > position) {
                            socialLinksOriginal.removeAt(position)
                        }
                        if (labelLinks.size > position) {
                            labelLinks.removeAt(position)
                        }
                        if (labelLinksOriginal.size > position) {
                            labelLinksOriginal.removeAt(position)
                        }
                        getCorrectLinkLabelView(position)!!.visibility = View.GONE
                        getCorrectLinkView(position)!!.visibility = View.VISIBLE
                        saveLink()
                        initSocialLinks()
                    } else {
                        // Writes the link and label into the committed lists, padding both with ""
                        // so each lands at the row's position.
                        if (socialLinksOriginal.size > position) {
                            socialLinksOriginal[position] = editText2.text.toString()
                        } else {
                            while (socialLinksOriginal.size < position) {
                                socialLinksOriginal.add("")
                            }
                            socialLinksOriginal.add(editText2.text.toString())
                        }
                        // socialLinksOriginal is padded to position and then appended to, while
                        // the label lists are padded to position + 1 and then overwritten; either
                        // way the value lands at index position.
                        if (labelLinksOriginal.size > position) {
                            labelLinksOriginal[position] = editText1.text.toString()
                        } else {
                            while (labelLinksOriginal.size < position + 1) {
                                labelLinksOriginal.add("")
                            }
                            labelLinksOriginal[position] = editText1.text.toString()
                        }
                        if (labelLinks.size > position) {
                            labelLinks[position] = editText1.text.toString()
                        } else {
                            while (labelLinks.size < position + 1) {
                                labelLinks.add("")
                            }
                            labelLinks[position] = editText1.text.toString()
                        }
                        // The working list gets the same link, so the next redraw finds it equal
                        // to the committed value and keeps the row locked.
                        socialLinks[position] = editText2.text.toString()
                        getCorrectLinkView(position)!!.isEnabled = false
                        // The label view is given the link text, not the label typed into the
                        // first field.
                        getCorrectLinkLabelView(position)!!.text = SpannableStringBuilder(socialLinks[position])
                        getCorrectLinkLabelView(position)!!.visibility = View.VISIBLE
                        getCorrectLinkView(position)!!.visibility = View.GONE
                        hideKeyboard(this@SocialFragment)
                        saveLink()
                    }
                }
                // Hides the keyboard opened for the dialog's fields before dismissing it.
                val imm = dialog.context.getSystemService(Context.INPUT_METHOD_SERVICE) ;
                (imm as InputMethodManager).hideSoftInputFromWindow(dialogView.windowToken, 0)
                dialog.dismiss()
            }
        })

        buttonRemove.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Dismisses first, then removes the row without checking the save animation's
                // frame, unlike the confirm button.
                dialog.dismiss()
                for (i in 0 until socialLinks.size) {
                    socialLinks[i] = getCorrectLinkView(i)!!.text.toString()
                }
                socialLinks.removeAt(position)
                if (socialLinksOriginal.size > position) {
                    socialLinksOriginal.removeAt(position)
                }
                if (labelLinks.size > position) {
                    labelLinks.removeAt(position)
                }
                if (labelLinksOriginal.size > position) {
                    labelLinksOriginal.removeAt(position)
                }
                saveLink()
                initSocialLinks()
            }
        })

        dialog.show()
    }

    /**
     * Writes the committed lists into the user document's socialLinks and labelLinks fields,
     * replacing both. The working lists are never written, so text still pending at frame 83 is
     * not saved. As a Firestore update, it needs the document to already exist, and both its
     * success and failure are ignored.
     */
    private fun saveLink() {
        hideKeyboard(this)
        val docRef = database.collection(BRANCHES.USERS).document(currentUserId)
        docRef
                .update(
                        mapOf("socialLinks" to socialLinksOriginal,
                                "labelLinks" to labelLinksOriginal))
                .addOnSuccessListener { }
                .addOnFailureListener { }
    }

    /**
     * Reads the edit field rather than socialLinks, so callers must set the field's text first. A
     * non-empty name from findIcon loads a PNG of that name from the asset server, and the image
     * replaces the placeholder animation only when it arrives. An empty name shows the placeholder
     * and hides the image.
     */
    private fun displayDomain(position: Int) {
        val img = findIcon(getCorrectLinkView(position)!!.text.toString())
        if (img.isNotEmpty()) {
            Glide.with(getCorrectSocialView(position)!!)
                    .load("https://app-assets.example/social/$img.png")
                    .into(object : CustomTarget<Drawable>() {
                        override fun onLoadCleared(placeholder: Drawable?) {}
                        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                            getCorrectSocialView(position)!!.setImageDrawable(resource)
                            getCorrectSocialView(position)!!.visibility = View.VISIBLE
                            getCorrectLottieView(position)!!.visibility = View.GONE
                        }
                    })
        } else {
            getCorrectSocialView(position)!!.visibility = View.GONE
            getCorrectLottieView(position)!!.visibility = View.VISIBLE
        }
    }

    // UI functions
    private fun initView(view: View?) {
        // Must run before any getCorrect* lookup, since every row view field is lateinit; view
        // must be non-null.
        containerLink1 = view!!.findViewById(R.id.relativeLink1)
        containerLink2 = view.findViewById(R.id.relativeLink2)
        containerLink3 = view.findViewById(R.id.relativeLink3)
        containerLink4 = view.findViewById(R.id.relativeLink4)
        containerLink5 = view.findViewById(R.id.relativeLink5)
        containerLink6 = view.findViewById(R.id.relativeLink6)
        containerLink7 = view.findViewById(R.id.relativeLink7)
        containerLink8 = view.findViewById(R.id.relativeLink8)
        link1 = view.findViewById(R.id.link1)
        link2 = view.findViewById(R.id.link2)
        link3 = view.findViewById(R.id.link3)
        link4 = view.findViewById(R.id.link4)
        link5 = view.findViewById(R.id.link5)
        link6 = view.findViewById(R.id.link6)
        link7 = view.findViewById(R.id.link7)
        link8 = view.findViewById(R.id.link8)
        label1 = view.findViewById(R.id.label1)
        label2 = view.findViewById(R.id.label2)
        label3 = view.findViewById(R.id.label3)
        label4 = view.findViewById(R.id.label4)
        label5 = view.findViewById(R.id.label5)
        label6 = view.findViewById(R.id.label6)
        label7 = view.findViewById(R.id.label7)
        label8 = view.findViewById(R.id.label8)
        iconLottie1 = view.findViewById(R.id.iconSocialLottie1)
        iconLottie2 = view.findViewById(R.id.iconSocialLottie2)
        iconLottie3 = view.findViewById(R.id.iconSocialLottie3)
        iconLottie4 = view.findViewById(R.id.iconSocialLottie4)
        iconLottie5 = view.findViewById(R.id.iconSocialLottie5)
        iconLottie6 = view.findViewById(R.id.iconSocialLottie6)
        iconLottie7 = view.findViewById(R.id.iconSocialLottie7)
        iconLottie8 = view.findViewById(R.id.iconSocialLottie8)
        iconSocial1 = view.findViewById(R.id.iconSocial1)
        iconSocial2 = view.findViewById(R.id.iconSocial2)
        iconSocial3 = view.findViewById(R.id.iconSocial3)
        iconSocial4 = view.findViewById(R.id.iconSocial4)
        iconSocial5 = view.findViewById(R.id.iconSocial5)
        iconSocial6 = view.findViewById(R.id.iconSocial6)
        iconSocial7 = view.findViewById(R.id.iconSocial7)
        iconSocial8 = view.findViewById(R.id.iconSocial8)
        iconDelete1 = view.findViewById(R.id.delete1)
        iconDelete2 = view.findViewById(R.id.delete2)
        iconDelete3 = view.findViewById(R.id.delete3)
        iconDelete4 = view.findViewById(R.id.delete4)
        iconDelete5 = view.findViewById(R.id.delete5)
        iconDelete6 = view.findViewById(R.id.delete6)
        iconDelete7 = view.findViewById(R.id.delete7)
        iconDelete8 = view.findViewById(R.id.delete8)
        iconSave1 = view.findViewById(R.id.iconSave1)
        iconSave2 = view.findViewById(R.id.iconSave2)
        iconSave3 = view.findViewById(R.id.iconSave3)
        iconSave4 = view.findViewById(R.id.iconSave4)
        iconSave5 = view.findViewById(R.id.iconSave5)
        iconSave6 = view.findViewById(R.id.iconSave6)
        iconSave7 = view.findViewById(R.id.iconSave7)
        iconSave8 = view.findViewById(R.id.iconSave8)
    }

    /**
     * Positions count in reverse of the view numbers: position 0 is the row whose views end in 8,
     * and position 7 the row ending in 1. Every getCorrect* lookup below uses the same mapping.
     * Positions outside 0..7 return null, which callers using !! turn into an exception.
     */
    private fun getCorrectSaveView(position: Int): LottieAnimationView? {
        return when (position) {
            0 -> iconSave8
            1 -> iconSave7
            2 -> iconSave6
            3 -> iconSave5
            4 -> iconSave4
            5 -> iconSave3
            6 -> iconSave2
            7 -> iconSave1
            else -> null
        }
    }

    private fun getCorrectDeleteView(position: Int): LinearLayout? {
        return when (position) {
            0 -> iconDelete8
            1 -> iconDelete7
            2 -> iconDelete6
            3 -> iconDelete5
            4 -> iconDelete4
            5 -> iconDelete3
            6 -> iconDelete2
            7 -> iconDelete1
            else -> null
        }
    }

    private fun getCorrectSocialView(position: Int): AppCompatImageView? {
        return when (position) {
            0 -> iconSocial8
            1 -> iconSocial7
            2 -> iconSocial6
            3 -> iconSocial5
            4 -> iconSocial4
            5 -> iconSocial3
            6 -> iconSocial2
            7 -> iconSocial1
            else -> null
        }
    }

    private fun getCorrectLottieView(position: Int): LottieAnimationView? {
        return when (position) {
            0 -> iconLottie8
            1 -> iconLottie7
            2 -> iconLottie6
            3 -> iconLottie5
            4 -> iconLottie4
            5 -> iconLottie3
            6 -> iconLottie2
            7 -> iconLottie1
            else -> null
        }
    }

    private fun getCorrectLinkLabelView(position: Int): AppCompatTextView? {
        return when (position) {
            0 -> label8
            1 -> label7
            2 -> label6
            3 -> label5
            4 -> label4
            5 -> label3
            6 -> label2
            7 -> label1
            else -> null
        }
    }

    private fun getCorrectLinkView(position: Int): AppCompatEditText? {
        return when (position) {
            0 -> link8
            1 -> link7
            2 -> link6
            3 -> link5
            4 -> link4
            5 -> link3
            6 -> link2
            7 -> link1
            else -> null
        }
    }

    /**
     * Unlike the other lookups, a null result here is tolerated, since linkVisible and
     * linkInvisible use safe calls.
     */
    private fun getCorrectLinkContainer(position: Int): RelativeLayout? {
        return when (position) {
            0 -> containerLink8
            1 -> containerLink7
            2 -> containerLink6
            3 -> containerLink5
            4 -> containerLink4
            5 -> containerLink3
            6 -> containerLink2
            7 -> containerLink1
            else -> null
        }
    }

    private fun linkVisible(correctLinkView: RelativeLayout?) {
        correctLinkView?.visibility = View.VISIBLE
    }

    private fun linkInvisible(correctLinkView: RelativeLayout?) {
        correctLinkView?.visibility = View.GONE
    }

    // Utils
    private fun findIcon(link: String): String {
        var url = link.toLowerCase()
        if (url.contains("://")) {
            url = url.split("://")[1]
        }
        if (url.contains("www.")) {
            url = url.split("www.")[1]
        }
        if (url.contains(".")) {
            val lastIndex = url.lastIndexOf(".")
            url = url.substring(0, lastIndex)
        }
        return url
    }

    override fun updateView() {
    }

    private fun updateUserClicked() {

    }

}
