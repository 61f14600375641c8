/*
 * Runs the screen for composing a short message to picked users and groups, with an optional link
 * and an optional image. Text edits, recipient clicks and filter queries go to SendTweetPresenter.
 * The presenter calls back through the SendTweetView methods to fill in the user, the recipient
 * list, the free-symbol count, the wave animation, the sound and errors. A chosen image is resized
 * when possible and shown as a preview. On send it is uploaded to Firebase Storage, and its
 * download URL is passed to presenter.sendTweet along with the text and link. Without an image,
 * the text and link go to the presenter at once with an empty image URL.
 */
package com.daldenia.impact.ui.screens.main.sendtweet

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.net.Uri
import android.os.Handler
import android.os.Message
import android.os.Vibrator
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.github.euzee.permission.PermissionCallback
import com.github.euzee.permission.PermissionUtil
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.google.firebase.storage.UploadTask
import com.jakewharton.rxbinding2.widget.RxTextView
import com.kbeanie.multipicker.api.ImagePicker
import com.kbeanie.multipicker.api.Picker
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback
import com.kbeanie.multipicker.api.entity.ChosenImage
import com.daldenia.impact.R
import com.daldenia.impact.di.Injector
import com.daldenia.impact.getStringWithTrim
import com.daldenia.impact.hideINVISIBLE
import com.daldenia.impact.hideKeyboard
import com.daldenia.impact.loadCircleImage
import com.daldenia.impact.model.User
import com.daldenia.impact.replaceFragment
import com.daldenia.impact.show
import com.daldenia.impact.showKeyboard
import com.daldenia.impact.helper.Tools
import com.daldenia.impact.ui.base.BaseFragment
import com.daldenia.impact.ui.screens.main.activity.MainFragmentController
import com.daldenia.impact.ui.screens.main.impact.TweetFragment
import com.daldenia.impact.ui.widget.WaveProgressView

import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.UUID
import java.util.concurrent.TimeUnit

import javax.inject.Inject
import javax.inject.Named

import kotlinx.android.synthetic.main.fragment_send_tweet.view.*

import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter

/**
 * Serves both as the presenter's view and as the click listener of the horizontal recipient list,
 * forwarding each click to the presenter unchanged.
 */
class SendTweetFragment : BaseFragment(), SendTweetView,
    UserSendTweetAdapter.OnItemClickListener {

    /**
     * Assigned only by newInstance; it pops this screen and is handed on to the TweetFragment
     * opened from the my-tweets icon.
     */
    lateinit var fragmentController: MainFragmentController

    /**
     * Filled in by the injector in init and passed to the presenter in providePresenter, so
     * injection must finish before the presenter is first requested.
     */
    @Inject
    @field:Named("Auth")
    lateinit var auth: FirebaseAuth

    @Inject
    @field:Named("Database")
    lateinit var database: FirebaseFirestore

    /**
     * Assigned through the presenter binder with the instance built by providePresenter.
     */
    @InjectPresenter
    lateinit var presenter: SendTweetPresenter

    /**
     * URI of the chosen picture, resized when resizing worked; when it is non-null, the send
     * button takes the upload path.
     */
    var image: Uri? = null
    private var storageReference: StorageReference? = null
    /**
     * Decides whether tapping the image icon opens the cancel/delete/change dialog or goes
     * straight to the picker.
     */
    var isImageSelected = false
    var imageView: ImageView? = null
    private lateinit var adapter: UserSendTweetAdapter
    /**
     * Time of the previous send tap, read and updated by isDoubleClick.
     */
    var lastClickTime: Long = 0
    /**
     * Looked up by name among the app's raw resources on first use; mediaPlayer is then built from
     * it on the first playMusic call and reused afterwards.
     */
    private val resID: Int by lazy { resources.getIdentifier("sending", "raw", context?.packageName) }
    private val mediaPlayer by lazy { MediaPlayer.create(context, resID) }

    var colorAnimator: ObjectAnimator? = null
    var colorEvaluator: ArgbEvaluator? = null

    override fun getLayoutId() = R.layout.fragment_send_tweet

    override fun needProgress() = false

    override fun startAnimation() {

    }

    override fun updateView() {

    }

    override fun stopAnimation() {

    }

    /**
     * Waits 3000 ms, then asks the presenter to go back; the no-argument Handler posts to the
     * looper of the thread that creates it.
     */
    override fun displayToastAndClose() {
        Handler().postDelayed({
            presenter.onBackPressed()
        }, 3000)
    }

    /**
     * Example with the 1000 ms window: taps at 0 and 600 ms give 600 < 1000, so the second is
     * treated as a double click; a tap at 1700 gives 1100 and passes. A blocked tap also moves
     * lastClickTime forward, so taps that keep coming 600 ms apart stay blocked after the first.
     */
    private fun isDoubleClick(): Boolean {

        val clickTime: Long = System.currentTimeMillis()

        if (clickTime - lastClickTime < DOUBLE_CLICK_TIME_DELTA) {
            lastClickTime = clickTime
            return true
        }

        lastClickTime = clickTime

        return false
    }

    /**
     * Starts the wave loop in handler by posting the first frame with no delay.
     */
    override fun showAnimation() {
        handler.sendEmptyMessageDelayed(waveMessage, 0)
    }

    /**
     * Hides the keyboard and shows a centered toast, then plays the sound and stops the player
     * when playback completes; any exception is logged to Crashlytics instead of propagating.
     */
    override fun playMusic() {
        try {
            hideKeyboard(this@SendTweetFragment)
            val toast = Toast.makeText(context, "Your impact was sent!", Toast.LENGTH_LONG)
            toast.setGravity(Gravity.CENTER, 0, 0)
            toast.show()

            mediaPlayer.start()
            mediaPlayer.setOnCompletionListener {
                mediaPlayer.stop()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    private val waveMessage = 1

    /**
     * Frame counter shared by the wave loop; it is reset to 0 when a run ends.
     */
    private var progress: Int = 0

    /**
     * Each frame increments progress, draws it on the send button's WaveProgressView and queues
     * the next frame 7 ms later. The frame that raises progress to 100 resets it to 0 and draws 0.
     * One run therefore shows values 1 to 99, taking at least about 0.7 s.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)

            progress++

            if (msg.what == waveMessage) {
                if (progress < 100) {
                    val animatedView = requireView().findViewById<WaveProgressView>(R.id.send_tweet_button)

                    animatedView?.setCurrent(progress, "")
                    animatedView?.setWaveColor("#000000")
                    animatedView?.setWaveSpeed(30)
                    animatedView?.setWave(2f, 2f)

                    sendEmptyMessageDelayed(waveMessage, 7)
                } else {

                    progress = 0

                    val animatedView = requireView().findViewById<WaveProgressView>(R.id.send_tweet_button)

                    animatedView?.setCurrent(progress, "")
                }
            }
        }
    }

    /**
     * Minimum gap, in milliseconds, between two send taps that both count.
     */
    var DOUBLE_CLICK_TIME_DELTA = 1000//milliseconds

    /**
     * Presenter-driven changes to the adapter's pick state; they need the adapter that
     * initRecyclerView builds during setUp.
     */
    override fun changeUserType(userId: String) {
        adapter.changeTypeOfUser(userId)
    }

    override fun unPickAllUsers() {
        adapter.unPickedAll()
    }

    override fun changeUsersType(groupId: String) {
        adapter.changeTypeOfUsers(groupId)
    }

    /**
     * Recipient-list clicks pass through to the presenter, which decides the new pick state and
     * answers through the adapter methods above.
     */
    override fun onGroupAllClick() {
        presenter.onGroupAllClick()
    }

    override fun onGroupClick(groupId: String) {
        presenter.onGroupClick(groupId)
    }

    override fun onUserClick(userId: String) {
        presenter.onUserClick(userId)
    }

    override fun setListGroupAndUsers(list: List<Any>) {
        adapter.setAll(list)
    }

    /**
     * Pattern: 0 ms wait, then 200 ms of vibration; repeat index -1 plays it once.
     */
    override fun vibratePhone() {
        (activity?.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).vibrate(
            longArrayOf(0, 200),
            -1
        )
    }

    /**
     * Clearing the message field also fires the textChanges subscription, so the presenter
     * receives an empty tweet.
     */
    override fun clearEnterFields() {
        requireView().send_tweet_edittext.setText("")
        requireView().send_tweet_link_edittext.setText("")
    }

    /**
     * Shows the sender's name and loads the avatar as a circle, using the placeholder avatar as
     * the fallback image.
     */
    override fun setUser(user: User) {
        requireView().send_tweet_name_textview.text = user.name
        loadCircleImage(
            requireView().send_tweet_avatar_imageview,
            user.avatar,
            R.drawable.ic_placeholder_avatar
        )
    }

    override fun setCountFreeSymbols(count: String) {
        requireView().send_tweet_count_free_symbols.text = count
    }


    /**
     * A failure while popping is logged to Crashlytics instead of crashing the screen.
     */
    override fun popFragment() {
        try {
            fragmentController.popFragment()
        } catch (e: Exception) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /**
     * Moxy calls this through the presenter binder when it needs a new presenter.
     */
    @ProvidePresenter
    fun providePresenter(): SendTweetPresenter {
        return SendTweetPresenter(auth, database)
    }

    /**
     * The keyboard is hidden before the base class handles back navigation.
     */
    override fun onBackPressed(): Boolean {
        hideKeyboard(this)
        return super.onBackPressed()
    }

    override fun setUp(view: View) {

        // Back goes through the presenter, which later asks the view to pop via popFragment.
        view.toolbar_back_textview.setOnClickListener { presenter.onBackPressed() }
        view.toolbarTitleView.text = getString(R.string.send_impact)

        view.send_tweet_edittext.requestFocus()
        showKeyboard(this@SendTweetFragment)

        // Root of uploads; images are stored under Storage/impact-images.
        storageReference = FirebaseStorage.getInstance().getReference("Storage")

        // Clears any recipients still picked in the presenter each time the view is set up.
        presenter.unPickAll()

        view.image_to_send.also { imageView = it }
        image = null

        // RxTextView emits the current text on subscribe and then on every change, so the
        // presenter always holds the full message.
        RxTextView.textChanges(view.send_tweet_edittext).subscribe { text ->
            presenter.setTweet(text.toString())
        }

        // Toggles the link field over 300 ms by scaling only its width around a pivot at 97% of
        // its width. Hiding shrinks it and then makes it INVISIBLE. Showing makes it visible first
        // so the growth can be seen, then focuses it.
        view.send_tweet_link.setOnClickListener {
            if (requireView().send_tweet_link_edittext.isShown) {
                val hideAnimation = ScaleAnimation(
                    1f, 0f, 1f, 1f, Animation.RELATIVE_TO_SELF, 0.970f, Animation.RELATIVE_TO_SELF,
                    0.5f
                )
                hideAnimation.duration = 300
                hideAnimation.setAnimationListener(object : Animation.AnimationListener {

                    override fun onAnimationRepeat(animation: Animation?) {

                    }

                    override fun onAnimationEnd(animation: Animation?) {
                        // Detaches the listener once the animation ends, so it runs a single time.
                        animation!!.setAnimationListener(null)
                        hideINVISIBLE(requireView().send_tweet_link_edittext)
                    }

                    override fun onAnimationStart(animation: Animation?) {

                    }

                })
                requireView().send_tweet_link_edittext.startAnimation(hideAnimation)
            } else {
                show(requireView().send_tweet_link_edittext)
                val showAnimation = ScaleAnimation(
                    0f, 1f, 1f, 1f, Animation.RELATIVE_TO_SELF, 0.970f, Animation.RELATIVE_TO_SELF,
                    0.5f
                )
                showAnimation.duration = 300
                showAnimation.setAnimationListener(object : Animation.AnimationListener {

                    override fun onAnimationRepeat(animation: Animation?) {

                    }

                    override fun onAnimationEnd(animation: Animation?) {
                        animation!!.setAnimationListener(null)
                        requireView().send_tweet_link_edittext.requestFocus()
                    }

                    override fun onAnimationStart(animation: Animation?) {

                    }

                })
                requireView().send_tweet_link_edittext.startAnimation(showAnimation)
            }
        }

        // With an image already chosen, a dialog offers cancel, delete or change; otherwise the
        // picker opens directly.
        view.image.setOnClickListener {
            hideKeyboard(this@SendTweetFragment)
            if (isImageSelected) {
                val dialogBuilder = androidx.appcompat.app.AlertDialog.Builder(context!!)
                val layoutInflater = LayoutInflater.from(context)
                val view = layoutInflater.inflate(R.layout.dialog_impact_image, null, false)
                dialogBuilder.setView(view)
                val dialog = dialogBuilder.create()
                dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                val dialogCancelButton: androidx.appcompat.widget.AppCompatButton =
                    view.findViewById(R.id.dialog_cancel_button)
                val dialogDeleteButton: androidx.appcompat.widget.AppCompatButton =
                    view.findViewById(R.id.dialog_delete_button)
                val dialogChangeButton: androidx.appcompat.widget.AppCompatButton =
                    view.findViewById(R.id.dialog_change_button)

                dialogCancelButton.setOnClickListener {
                    dialog.dismiss()
                }

                // Resets both the URI and the flag and blanks the preview, so the next send takes
                // the text-only path.
                dialogDeleteButton.setOnClickListener {
                    isImageSelected = false
                    image = null
                    imageView!!.setImageResource(android.R.color.transparent)
                    dialog.dismiss()
                }

                // The dialog is dismissed before the permission check and picker start.
                dialogChangeButton.setOnClickListener {
                    dialog.dismiss()
                    takePicture()
                }

                dialog.show()

            } else {
                takePicture()
            }
        }

        // Replaces this screen in fragment_container with a TweetFragment, passing true and the
        // controller, under the tag "HOME_FRAGMENT".
        view.send_tweet_my_tweets_imageview.setOnClickListener {
            replaceFragment(
                this@SendTweetFragment,
                TweetFragment.newInstance(true, fragmentController),
                R.id.fragment_container,
                "HOME_FRAGMENT"
            )
        }

        // The image path checks the message and recipients itself before uploading; the text-only
        // path sends an empty image URL and leaves the checks to the presenter.
        view.send_tweet_button.setOnClickListener {
            if (!isDoubleClick()) {

                if (image != null) {
                    resizeAndSaveAndSend(image!!)
                } else {
                    presenter.sendTweet(
                        requireView().send_tweet_edittext.getStringWithTrim(),
                        requireView().send_tweet_link_edittext.getStringWithTrim(),
                        ""
                    )
                }
            }
        }

        // Debounced 200 ms, so quickly typing "ann" gives a single filterUsers("ann"). The result
        // is moved back to the main thread because debounce emits on RxJava's computation
        // scheduler.
        RxTextView.textChanges(view.send_tweet_find_user_edittext).debounce(200, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread()).subscribe { text ->
                presenter.filterUsers(text.toString().trim())
            }

        initRecyclerView(view)
    }

    /**
     * Builds the adapter with this fragment as its click listener, in a horizontal, non-reversed
     * list.
     */
    private fun initRecyclerView(view: View) {
        adapter = UserSendTweetAdapter(this@SendTweetFragment)
        val layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        view.send_tweet_users_recyclerview.adapter = adapter
        view.send_tweet_users_recyclerview.layoutManager = layoutManager
    }

    /**
     * This runs before super so that requireView still returns the view being torn down.
     */
    override fun onDestroyView() {
        requireView().send_tweet_button.setHandlerMessage(null)
        // Queued wave frames would otherwise run after the view is gone.
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    /**
     * Asks for storage read/write permission, then registers the result callback and launches the
     * picker. The choice comes back through onActivityResult and imagePicker.submit to
     * onImagesChosen. A denial or picker error does nothing.
     */
    fun takePicture() {
        PermissionUtil.storageRW(context, object : PermissionCallback() {
            override fun onPermissionGranted() {
                imagePicker.setImagePickerCallback(object : ImagePickerCallback {

                    override fun onError(reason: String?) {
                    }

                    override fun onImagesChosen(imageList: MutableList<ChosenImage>?) {
                        if (imageList != null) {
                            // Only the first chosen image is used; if resizing throws, the
                            // unresized URI is kept.
                            image = Uri.parse(imageList.first().queryUri)
                            try {
                                image = Tools.resizeHighQuality(context!!, image!!)
                            } catch (e: java.lang.Exception) {
                                image = Uri.parse(imageList.first().queryUri)
                                e.printStackTrace()
                            }
                            isImageSelected = true
                            // The preview is center-cropped with 50 px rounded corners and loaded
                            // into imageView by Glide.
                            val requestOptions = RequestOptions().transforms(
                                CenterCrop(), RoundedCorners(50)
                            )
                            val glide: RequestBuilder<Drawable> = Glide.with(context!!)
                                .load(image)
                                .apply(requestOptions)
                            glide.into(imageView!!)
                        }
                    }
                })
                imagePicker.pickImage()
            }

            override fun onPermissionDenied() {
            }

        })
    }

    /**
     * Needs a non-empty trimmed message and at least one picked recipient; otherwise it shows an
     * error through the presenter's viewState and uploads nothing. Resizing already happened when
     * the image was picked.
     */
    private fun resizeAndSaveAndSend(imageUri: Uri) {
        if (requireView().send_tweet_edittext.getStringWithTrim().isEmpty()) {
            presenter.viewState.showError("Enter a message, please")
        } else if (presenter.listUsersPick.isEmpty()) {
            presenter.viewState.showError("Pick follower(s), please")
        } else {
            // A transparent-backed progress dialog stays up until the upload chain completes.
            val dialogBuilder = androidx.appcompat.app.AlertDialog.Builder(context!!)
            val layoutInflater = LayoutInflater.from(context)
            val view = layoutInflater.inflate(R.layout.dialog_progress, null, false)
            dialogBuilder.setView(view)
            val dialog = dialogBuilder.create()
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.show()

            // The object name is the user's uid, "-", a random UUID and ".jpeg", so each upload
            // gets its own object under impact-images.
            val fileReference = storageReference!!.child(
                "impact-images"
            ).child(auth.currentUser?.uid!! + "-" + UUID.randomUUID() + ".jpeg")
            // Read now: the user may back out of the dialog and leave the screen before the upload ends.
            val text = requireView().send_tweet_edittext.getStringWithTrim()
            val link = requireView().send_tweet_link_edittext.getStringWithTrim()

            // A failed upload rethrows its exception so the chain fails without looking up a URL;
            // a successful one continues to fetch the object's download URL.
            fileReference.putFile(imageUri).continueWithTask(
                Continuation<UploadTask.TaskSnapshot, Task<Uri>> { task ->
                    if (!task.isSuccessful) {
                        if (task.exception != null) {
                            throw task.exception!!
                        }
                    }
                    return@Continuation fileReference.downloadUrl
                })
                .addOnCompleteListener(object : OnCompleteListener<Uri> {
                    override fun onComplete(task: Task<Uri>) {
                        if (task.isSuccessful) {
                            dialog.dismiss()
                            // The download URL's string form becomes the image URL passed to
                            // sendTweet.
                            val downloadUrl = task.result

                            presenter.sendTweet(text, link, downloadUrl.toString())
                        } else {
                            // A failed upload or URL lookup closes the progress and says why.
                            dialog.dismiss()
                            showError(task.exception?.localizedMessage ?: "Couldn't send the image")
                        }
                    }
                })
        }
    }

    /**
     * Created from this fragment on first use, so picker results come back to this fragment's
     * onActivityResult.
     */
    private val imagePicker: ImagePicker by lazy {
        ImagePicker(this)
    }

    /**
     * Cancelled results are dropped; picker results go to the ImagePicker, which calls
     * onImagesChosen, and any other request code is left to the base class.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_CANCELED) return
        when (requestCode) {
            // image picker request code
            Picker.PICK_IMAGE_DEVICE -> {
                imagePicker.submit(data)
            }
            else -> {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    companion object {

        /**
         * The only place fragmentController is set, so the fragment must be created through here
         * before setUp uses it.
         */
        fun newInstance(fragmentController: MainFragmentController): SendTweetFragment {
            val fragment = SendTweetFragment()
            fragment.fragmentController = fragmentController

            return fragment
        }

        /**
         * Tag string under which this screen can be found.
         */
        const val TAG = "SEND_TWEET_FRAGMENT"
    }

    /**
     * Runs at construction, so auth and database are set before Moxy binds the presenter.
     */
    init {
        Injector.appComponent.inject(this)
    }
}
