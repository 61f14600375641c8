/*
 * Runs a one-to-one chat screen: messages and chat summaries live in Firestore, and per-user read
 * flags live in the Realtime Database under "chatsPerUser-hasReadLastMessage/{uid}/{chatId}".
 * setUp reads the fragment arguments and builds the message list adapter. It then either finds the
 * chat from the partner's user id or loads the chat named by its id, and finally fetches the
 * partner and shows their header through displayUser. onSubmit, sendWizz, sendGiphy and storeImage
 * each show the message in the list at once, then write a message document, set the partner's read
 * flag to false and update the chat's last-message summary. EventBus events open the GIF picker
 * and play the wizz animation, sound and vibration, so the fragment registers in setUp and
 * unregisters in onDestroyView.
 */
package com.daldenia.impact.ui.screens.main.messaging.message

import android.animation.Animator
import android.app.Activity.RESULT_CANCELED
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.media.MediaPlayer
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Handler
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.giphy.sdk.core.models.Media
import com.giphy.sdk.ui.GPHContentType
import com.giphy.sdk.ui.GPHSettings
import com.giphy.sdk.ui.themes.GPHTheme
import com.giphy.sdk.ui.themes.GridType
import com.giphy.sdk.ui.views.GiphyDialogFragment
import com.github.euzee.permission.PermissionCallback
import com.github.euzee.permission.PermissionUtil
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.storage.FirebaseStorage
import com.kbeanie.multipicker.api.ImagePicker
import com.kbeanie.multipicker.api.Picker
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback
import com.kbeanie.multipicker.api.entity.ChosenImage
import com.luolc.emojirain.EmojiRainLayout
import com.daldenia.impact.R
import com.daldenia.impact.hideKeyboard
import com.daldenia.impact.loadCircleImage
import com.daldenia.impact.chatkit.commons.ImageLoader
import com.daldenia.impact.chatkit.messages.MessageHolders
import com.daldenia.impact.chatkit.messages.MessageInput
import com.daldenia.impact.chatkit.messages.MessagesList
import com.daldenia.impact.chatkit.messages.MessagesListAdapter
import com.daldenia.impact.di.Injector
import com.daldenia.impact.helper.CustomLinearLayoutManager
import com.daldenia.impact.helper.Shared
import com.daldenia.impact.helper.Tools
import com.daldenia.impact.model.Chat
import com.daldenia.impact.model.Message
import com.daldenia.impact.model.MyCustomEvent
import com.daldenia.impact.model.User
import com.daldenia.impact.server.BRANCHES
import com.daldenia.impact.ui.base.BaseFragment
import com.daldenia.impact.ui.screens.main.activity.MainFragmentController
import com.daldenia.impact.ui.screens.main.impact.DisplayImageMessage
import com.daldenia.impact.ui.screens.main.impact.DisplayImageMessageConfirmation
import com.daldenia.impact.ui.screens.main.myprofile.HomeProfile
import com.vdurmont.emoji.EmojiManager

import java.net.URL
import java.util.Calendar

import javax.inject.Inject
import javax.inject.Named

import kotlin.math.floor

import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

@Suppress(
    "UNCHECKED_CAST", "DEPRECATED_IDENTITY_EQUALS",
    "ImplicitArrayToVararg", "SpellCheckingInspection",
    "ReplaceNegatedIsEmptyWithIsNotEmpty", "NAME_SHADOWING"
)
class MessageFragment : BaseFragment(),
    MessageView,
    MessagesListAdapter.OnMessageLongClickListener<Message>,
    MessagesListAdapter.OnMessageClickListener<Message>,
    MessageInput.InputListener,
    MessageInput.AttachmentsListener ,MessageInput.GifClickListener,
    MessagesListAdapter.OnLoadMoreListener {
    /**
     * True when the open chat is a pending request from the partner: isPendingApproval is set and
     * the last message was not sent by the current user. displayUser then hides the input and
     * shows the allow/decline bar, and the allow button resets it.
     */
    internal var request:Boolean=false
    /**
     * Only newInstance sets this, so a fragment built any other way throws on first access.
     */
    lateinit var fragmentController: MainFragmentController
    var messagesAdapter: MessagesListAdapter<Message>? = null
    lateinit var layoutManagerUsers: CustomLinearLayoutManager
    private var keyboardVisible = false
    private var mute_wizz: Boolean=false
    /**
     * Whether the current user's id is in the chat's usersWhoHaveMuted array; setUp sets it from
     * the chat document.
     */
    internal var mute: Boolean=false
    /**
     * Only the "touch" event in onEvent creates this player. onFirstSend, onSecondSend and
     * onThirdSend stop it, so they must run after a "touch" event or the lateinit access throws.
     */
    private lateinit var wizz_sound: MediaPlayer

    private var sizeOfActionButton = 0f
    /**
     * True when the screen opened with a "userId" argument, so no chat id is known yet. onSubmit
     * then takes the find-or-create path, and the chat snapshot listener clears the flag once it
     * adopts a matching chat.
     */
    private var newChat: Boolean = false
    /**
     * Set from the "iscomingFromChat" argument and passed unchanged to presenter.getMessages.
     */
    var iscomingFromChat:Boolean=false


     /**
      * Each of the three send callbacks tears down the wizz overlay the same way. It stops the
      * wizz sound, unfreezes the list, hides the animation and cancels the 3200 ms vibration
      * started in onAnimationStart, then sends the wizz image that belongs to that callback.
      */
     override fun onFirstSend() {
         wizz_sound.stop()
         // Releases the layout freeze that the "touch" handler put on the list before it played
         // the animation.
         view!!.findViewById<MessagesList>(R.id.messagesList).setLayoutFrozen(false)
         view!!.findViewById<LottieAnimationView>(R.id.wizz).visibility = View.GONE
         val vibrator = requireActivity().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
         vibrator.cancel()
        sendWizz("https://wizz-assets.example/wp-content/uploads/2019/09/1-Tblanc.png")
    }
    /**
     * Same teardown as onFirstSend, then sends the second wizz image.
     */
    override fun onSecondSend() {
        wizz_sound.stop()
        view!!.findViewById<MessagesList>(R.id.messagesList).setLayoutFrozen(false)
        view!!.findViewById<LottieAnimationView>(R.id.wizz).visibility = View.GONE
        val vibrator = requireActivity().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        vibrator.cancel()
        sendWizz("https://wizz-assets.example/wp-content/uploads/2019/09/2-Tblanc.png")


    }

    /**
     * Same teardown as onFirstSend, then sends the third wizz image.
     */
    override fun onThirdSend() {
        wizz_sound.stop()
        view!!.findViewById<MessagesList>(R.id.messagesList).setLayoutFrozen(false)
      view!!.findViewById<LottieAnimationView>(R.id.wizz).visibility = View.GONE
        val vibrator = requireActivity().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        vibrator.cancel()
        sendWizz("https://wizz-assets.example/wp-content/uploads/2019/09/3-Tblanc.png")

    }
     override fun onGiphyClick() {
         Toast.makeText(context,"this is toast message",Toast.LENGTH_SHORT).show()
    }

    /**
     * GIPHY picker settings, shared by every dialog; onEvent sets mediaTypeConfig to GIFs and
     * stickers before it opens one.
     */
    var settings = GPHSettings(theme = GPHTheme.Light, gridType = GridType.waterfall)


    /**
     * Empty until it is set from the "chatId" argument or adopted by the chat snapshot listener;
     * sendWizz and sendGiphy do nothing while it is empty.
     */
    var chatId = ""
    /**
     * The partner's id when the screen opens without a chat id; a non-empty value selects the
     * lookup branch in setUp.
     */
    var userId = ""

     /**
      * Marks the chat as read for the current user, then rebuilds the list. Each message goes
      * through addToStart in list order, so the last element of chats is the one added most
      * recently.
      */
     override fun addChats(chats: List<Message>) {
        val database = FirebaseDatabase.getInstance()
        val ref= database.reference.child("chatsPerUser-hasReadLastMessage")
        ref.child(currentserId).child(chatId).setValue(true)

        messagesAdapter!!.clear()
        for (message in chats) {
            messagesAdapter!!.addToStart(message, true)

        }
        // Rain is considered only for a text message from the partner; makeItRain further requires
        // the whole text to be a single emoji.
        if(chats[chats.size - 1].senderId != currentserId&&chats[chats.size - 1].imageUrl==null) {
            makeItRain(chats[chats.size - 1].message)
        }
    }

     /**
      * Rebuilds the list like addChats, but sets no read flag and starts no emoji rain.
      */
     override fun setChats(chats: List<Message>) {
        messagesAdapter!!.clear()
        for (message in chats) {
            messagesAdapter!!.addToStart(message, true)
        }
    }


    override fun onMessageLongClick(message: Message?) {
    }

    override fun onMessageClick(message: Message?) {
        // Opens the full-screen viewer only for image messages. URLs containing ".gif" (built by
        // sendGiphy) or "Tblanc" (the wizz image URLs sent by the three send callbacks) stay
        // inline.
        if(message?.imageUrl!=null && message.imageUrl!!.isNotEmpty()){
            Log.i("url",message.imageUrl!!)
            if(message.imageUrl!!.indexOf(".gif")<0&&message.imageUrl!!.lastIndexOf("Tblanc")<0) {
                val i = Intent(context, DisplayImageMessage::class.java);
                i.putExtra("image", message.imageUrl);

                requireContext().startActivity(i)
            }
        }
    }



    companion object {

        const val TAG = "MESSAGE_FRAGMENT"

        /**
         * The only place fragmentController is assigned.
         */
        fun newInstance(fragmentController: MainFragmentController): MessageFragment {
            val fragment = MessageFragment()
            fragment.fragmentController = fragmentController
            return fragment
        }
    }

    @Inject
    @Named("Database")
    lateinit var database: FirebaseFirestore

    @Inject
    @Named("CurrentUserId")
    lateinit var currentserId: String

    @InjectPresenter
    lateinit var presenter: MessagePresenter

    override fun getLayoutId(): Int {
        return R.layout.activity_custom_holder_messages
    }

    override fun needProgress(): Boolean {
        return true
    }

    init {
        Injector.plusTweetComponent().inject(this)

    }

    override fun onBackPressed(): Boolean {
        // Hides the keyboard before the host activity finishes.
        hideKeyboard(this@MessageFragment)
        requireActivity().finish()
        return true;
    }

    override fun updateView() {

    }

    override fun popFragment() {
        requireActivity().finish()
    }

    override fun clearComponent() {
        // Releases the component that Injector.plusTweetComponent created in init.
        Injector.clearTweetComponent()
    }

    override fun onDestroyView() {
        // Matches the register call in setUp; without it EventBus would keep a reference to this
        // fragment and deliver events after its view is gone.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }
    /**
     * Rain starts only when EmojiManager treats the whole text as one emoji: "😂" rains, while "ok
     * 😂" does not. textAsBitmap draws the emoji into a bitmap, which replaces whatever the layout
     * was dropping before.
     */
    fun makeItRain (text:String){
        if(EmojiManager.isEmoji(text)){
            view?.findViewById<EmojiRainLayout>(R.id.emojiRain)?.clearEmojis()
            view?.findViewById<EmojiRainLayout>(R.id.emojiRain)?.addEmoji(textAsBitmap(text))
            view?.findViewById<EmojiRainLayout>(R.id.emojiRain)?.startDropping()
        }

    }
    @ProvidePresenter
    fun providePresenter(): MessagePresenter {
        // Builds the presenter from the injected user id and Firestore instance.
        return MessagePresenter(currentserId,database)
    }

    override fun onDismiss(){
    }
    override fun onSubmit(input: CharSequence?): Boolean {
        // A null input throws here. Empty input sends nothing, and true is returned in both the
        // empty and the sent case.
        if (input!!.isNotEmpty()) {
            val message = Message()
            message.senderId = currentserId
            message.sentAt = Calendar.getInstance().time
            message.message = input.toString()
            // The message appears in the list before any write, so the screen does not wait for
            // Firestore and shows it even if a write later fails.
            messagesAdapter?.addToStart(message, true)
            makeItRain(input.toString())
            // For a new chat the key is the two ids sorted and joined by "-", so both users build
            // the same string. For example, ids "u9" and "a2" sort to "a2-u9", and the trailing
            // dash is cut off.
            if(newChat) {
                var users = ArrayList<String>();
                users.add(currentserId);
                users.add(userId);
                users.sort()
                var usersConcatenated = ""
                for (u in users) {
                    usersConcatenated += u;
                    usersConcatenated += "-"
                }
                if (usersConcatenated.endsWith("-")) {
                    usersConcatenated = usersConcatenated.substring(0, usersConcatenated.length - 1);
                }
                // Looks for a follower document saying the partner follows the current user.
                // SubmitSuccessListener gets the query result together with the key, the message
                // and the sorted id list.
                database.collection(BRANCHES.FOLLOWERS)
                    .whereEqualTo("followerId", userId).whereEqualTo("userId", currentserId).get().addOnSuccessListener(
                        SubmitSuccessListener(
                            this,
                            usersConcatenated,
                            message,
                            users
                        )
                    )
            }
            else {
                // For a known chat the message is appended to that chat's messages subcollection.
                val queryChats =
                    database.collection(BRANCHES.CHATS).document(chatId).collection(
                        BRANCHES.MESSAGES
                    )


                val dataChat = mutableMapOf(
                    "sentAt" to message.sentAt,
                    "senderId" to message.senderId,
                    "message" to message.message
                )

                // The add is not awaited; the message document and the summary update below are
                // written independently.
                queryChats.add(dataChat)

                try {
                    val firebaseDatabase = FirebaseDatabase.getInstance()
                    val ref = firebaseDatabase.reference.child("chatsPerUser-hasReadLastMessage")
                    // Sets the partner's read flag to false. user is loaded asynchronously in
                    // setUp; until it arrives the !! throws, the catch records it, and the summary
                    // update is skipped.
                    ref.child(user!!.uid).child(chatId).setValue(false)
                    database.collection(BRANCHES.CHATS).document(chatId).get()
                        .addOnSuccessListener { document ->
                            if (document.exists()) {
                                // The Chat object is filled in but never sent; only the map below
                                // reaches Firestore.
                                val chat = document.toObject(Chat::class.java)!!
                                chat.lastMessage = message.message;
                                chat.lastMessageUserId = message.senderId;
                                chat.lastMessageDate = message.sentAt;

                                val queryChats =
                                    database.collection(BRANCHES.CHATS).document(chatId)

                                val dataChat = mutableMapOf<String, Any>(
                                    "lastMessageDate" to message.sentAt,
                                    "lastMessageUserId" to message.senderId,
                                    "lastMessage" to message.message
                                )

                                // update changes just the three last-message fields and leaves the
                                // rest of the chat document as it is.
                                queryChats.update(dataChat)
                            }
                        }
                } catch (e: Exception) {
                    e.printStackTrace()
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            }
        }
        return true
    }
    /**
     * Lazy, so the picker is built on first use with this fragment as its host.
     */
    internal val imagePicker: ImagePicker by lazy { ImagePicker(this@MessageFragment) }
    override fun onAddAttachments() {
        // Asks for storage read/write permission; AddAttachmentsPermissionCallback opens the
        // picker only after the permission is granted.
        PermissionUtil.storageRW(context, AddAttachmentsPermissionCallback())
    }

    fun image(data: Intent?) {
        // Passes a picker result Intent to the picker, which reports through the callback set in
        // AddAttachmentsPermissionCallback.
        imagePicker.submit(data)
    }

    /**
     * The chat partner, loaded in setUp. Every send path reads user!!.uid to set the partner's
     * read flag to false, and storeImage uses it to name the file.
     */
    internal var user: User?=null;


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled result returns before the request code is looked at, whatever that code is.
        when (resultCode) {
            RESULT_CANCELED -> return
        }
        when (requestCode) {
            // image picker result
            Picker.PICK_IMAGE_DEVICE -> imagePicker.submit(data)
            // 10 is the request code passed to startActivityForResult when
            // DisplayImageMessageConfirmation is launched. Its extras carry the same "queryUri"
            // and "originalPath" keys that were put on the launch intent.
            10->{
                val queryUri =  data!!.getStringExtra("queryUri")!!
                val originalPath =  data.getStringExtra("originalPath")!!
                storeImage(queryUri, originalPath)
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }
    /**
     * Sends a wizz image as a message marked wizz. It does nothing while chatId is empty, for
     * example before the snapshot listener has found the chat.
     */
    fun sendWizz(url:String){
        Log.i("chat",chatId)
        if(chatId!=""&& chatId != null) {

            val message = Message()
            message.senderId = currentserId
            message.sentAt = Calendar.getInstance().time
            message.imageUrl = url
            message.wizz=true
            messagesAdapter?.addToStart(message, true)
            val queryChats =
                database.collection(BRANCHES.CHATS).document(chatId).collection(
                    BRANCHES.MESSAGES
                )


            // The URL is stored under "imagePath" with isWizz true, while the local Message keeps
            // it in imageUrl.
            val dataChat = mutableMapOf(
                "sentAt" to message.sentAt,
                "senderId" to message.senderId,
                "imagePath" to url,
                "isWizz" to true
            )

            queryChats.add(dataChat)

            try {
                val firebaseDatabase = FirebaseDatabase.getInstance()
                val ref= firebaseDatabase.reference.child("chatsPerUser-hasReadLastMessage")
                ref.child(user!!.uid).child(chatId).setValue(false)
                database.collection(BRANCHES.CHATS).document(chatId).get().addOnSuccessListener { document ->
                    if (document.exists()){
                        val chat = document.toObject(Chat::class.java)!!
                        // The chat summary shows the word "wizz" instead of the image URL.
                        chat.lastMessage=  "wizz";
                        chat.lastMessageUserId= message.senderId;
                        chat.lastMessageDate= message.sentAt;

                        val queryChats =
                            database.collection(BRANCHES.CHATS).document(chatId)

                        val dataChat = mutableMapOf<String, Any>(
                            "lastMessageDate" to message.sentAt,
                            "lastMessageUserId" to message.senderId,
                            "lastMessage" to "wizz"
                        )

                        queryChats.update(dataChat)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
    }
    /**
     * Sends a GIPHY selection as an image message, with the same steps as sendWizz: show locally,
     * add the message document, set the partner's read flag to false, update the summary.
     */
    fun sendGiphy(media: Media){
        if(chatId!="" && chatId != null) {

            val message = Message()
            message.senderId = currentserId
            message.sentAt = Calendar.getInstance().time
            Log.i("media",""+media)
            Log.i("media",""+media.url)
            Log.i("media",""+media.contentUrl)

            val image = "https://media.giphy.com/media/${media.url!!.substringAfterLast("-")}/giphy.gif"
            Log.i("media111",image)
            message.imageUrl = image
            messagesAdapter?.addToStart(message, true)
            val queryChats =
                database.collection(BRANCHES.CHATS).document(chatId).collection(
                    BRANCHES.MESSAGES
                )


            val dataChat = mutableMapOf(
                "sentAt" to message.sentAt,
                "senderId" to message.senderId,
                "imagePath" to image,
                "isWizz" to false
            )

            queryChats.add(dataChat)

            try {
                val firebaseDatabase = FirebaseDatabase.getInstance()
                val ref= firebaseDatabase.reference.child("chatsPerUser-hasReadLastMessage")

                ref.child(user!!.uid).child(chatId).setValue(false)
                database.collection(BRANCHES.CHATS).document(chatId).get().addOnSuccessListener { document ->
                    if (document.exists()){
                        val chat = document.toObject(Chat::class.java)!!
                        // The summary shows "image" for a GIF, as it does for any picture.
                        chat.lastMessage=  "image";
                        chat.lastMessageUserId= message.senderId;
                        chat.lastMessageDate= message.sentAt;

                        val queryChats =
                            database.collection(BRANCHES.CHATS).document(chatId)

                        val dataChat = mutableMapOf<String, Any>(

                            "lastMessageDate" to message.sentAt,
                            "lastMessageUserId" to message.senderId,
                            "lastMessage" to "image"
                        )

                        queryChats.update(dataChat)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
    }

    /**
     * Uploads a confirmed picture while a progress dialog is shown. The dialog is passed to
     * ImageUploadCompleteListener, which receives the result after DownloadUrlContinuation has run
     * on the upload task.
     */
    fun storeImage(queryUri: String, originalPath: String) {
        val builderDialog = AlertDialog.Builder(requireContext()).setView(LayoutInflater.from(requireContext()).inflate(R.layout.dialog_progress, null, false))
        val progress = builderDialog.create()
        progress.window!!.also {
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        progress.show()
        val uri = Uri.parse(queryUri)
        // The extension keeps its dot: "/x/photo.jpg" gives ".jpg". A path without "." makes
        // lastIndexOf return -1, and substring then throws outside the try, with the dialog still
        // showing.
        val extension = originalPath.substring(originalPath.lastIndexOf("."))

        uri?.let {u ->
            FirebaseCrashlytics.getInstance().log("avatar is not null")
            try {
                // The resized URI from Tools.resize is the one uploaded, not the picked original.
                val newUri = Tools.resize(requireContext(), u);
                var users = ArrayList<String>();
                users.add(currentserId);
                // The file name uses user!!.uid, so the partner must already be loaded; otherwise
                // the catch hides the dialog.
                users.add(user!!.uid);
                users.sort()
                var picName = ""
                for (u in users) {
                    picName += u;
                    picName += "-"
                }
                if (picName.endsWith("-")) {
                    picName = picName.substring(0, picName.length - 1);
                }

                // Adds a random suffix from 0 to 999999 plus the extension, so "a2-u9" becomes for
                // example "a2-u9-482913.jpg", and repeated uploads in one chat rarely collide.
                picName +=("-"+floor(Math.random() * 1000000).toInt()+extension)
                val mStorageRef = FirebaseStorage.getInstance().getReference("chat-images")

                // The file is stored at chat-images/{chatId}/{picName}; loadImage in setUp
                // resolves non-http image URLs against the same "chat-images" root.
                val picture = mStorageRef.child(chatId).child(picName)
                picture.putFile(newUri)
                    .continueWithTask(DownloadUrlContinuation(picture))
                    .addOnCompleteListener(ImageUploadCompleteListener(this, picName, progress))
            }catch (e:Exception){
                // On failure only the dialog is hidden; no message is added or sent.
                progress.hide()
                FirebaseCrashlytics.getInstance().recordException(e)
                e.printStackTrace()
            }
        }
    }

    override fun setUp(view: View) {
        // Registered before anything else so that events arriving during setup are delivered;
        // onDestroyView unregisters.
        EventBus.getDefault().register(this)
        // arguments!! requires the fragment to have been given arguments; each key that is missing
        // leaves its field at its default.
        if (arguments!!.containsKey("chatId"))//if the argument is available
            chatId = arguments!!.getString("chatId")!!

        Log.i("test",chatId)
        // A "userId" argument means the screen was opened for a person rather than a chat, so
        // newChat starts true until a chat is found.
        if (arguments!!.containsKey("userId")) {
            userId = arguments!!.getString("userId")!!
             newChat = true
        }
        Log.i("userId",userId)
        if (arguments!!.containsKey("ownerId"))
            ownerId = arguments!!.getString("ownerId")!!
        if (arguments!!.containsKey("iscomingFromChat"))
            iscomingFromChat = arguments!!.getBoolean("iscomingFromChat")


        // The avatar listener is sent only to incoming text holders through this payload.
        val payload = CustomIncomingTextMessageViewHolder.Payload()
        payload.avatarClickListener =AvatarClickListener()

        // Picks custom view holders and layouts for each mix of incoming or outgoing and text or
        // image.
        val holdersConfig = MessageHolders()
            .setIncomingTextConfig(
                CustomIncomingTextMessageViewHolder::class.java,
                R.layout.item_custom_incoming_text_message,
                payload
            )
            .setOutcomingTextConfig(
                CustomOutcomingTextMessageViewHolder::class.java,
                R.layout.item_custom_outcoming_text_message

            )
            .setIncomingImageConfig(
                CustomIncomingImageMessageViewHolder::class.java,
                R.layout.item_custom_incoming_image_message
            )
            .setOutcomingImageConfig(
                    CustomOutcomingImageMessageViewHolder::class.java,
                    R.layout.item_custom_outcoming_image_message
            )

        // http(s) URLs go straight to Glide. Any other value is treated as a path under
        // "chat-images" and turned into a download URL first.
        val imageLoader = object : ImageLoader{
            override fun loadImage(imageView: ImageView?, url: String?) {
                try {
                    // "$url" turns a null url into "null", so null goes to the storage branch,
                    // where url!! throws and the catch only prints it.
                    if("$url".startsWith("http")) {
                        Glide.with(this@MessageFragment).load(url).into(imageView!!)
                    }else{
                        val mStorageRef = FirebaseStorage.getInstance().getReference("chat-images")

                        val picture = mStorageRef.child(url!!)
                        // Glide has no loader for a StorageReference, so it is given the object's
                        // download URL.
                        picture.downloadUrl.addOnSuccessListener { Glide.with(this@MessageFragment).load(it).into(imageView!!) }
                    }
                }catch (e:Exception){
                    e.printStackTrace()
                }
            }
        }

        // The adapter gets the current user's id along with the holders and the loader; the click
        // listeners are this fragment.
        messagesAdapter = MessagesListAdapter(currentserId, holdersConfig, imageLoader)
        messagesAdapter!!.setOnMessageLongClickListener(this);
        messagesAdapter!!.setOnMessageClickListener(this);
        view.findViewById<MessagesList>(R.id.messagesList).setAdapter(messagesAdapter)
        view.findViewById<AppCompatImageView>(R.id.toolbar_back_imageview)
            .setOnClickListener {
                onBackPressed()
            }
        // The options button gets a ChatOptionsClickListener built with a WizzStatusUpdater; both
        // receive this fragment.
        view.findViewById<AppCompatImageView>(R.id.fragmentReport)
            .setOnClickListener(ChatOptionsClickListener(this@MessageFragment, WizzStatusUpdater(this@MessageFragment)))

        // Accepting a request clears isPendingApproval on the chat and swaps the request bar back
        // for the input box.
        view.findViewById<AppCompatButton>(R.id.allow).setOnClickListener {
            database.collection(BRANCHES.CHATS)
                .document(chatId).update("isPendingApproval",false)
            request = false
            view.findViewById<MessageInput>(R.id.inputMessage).visibility=View.VISIBLE
            view.findViewById<LinearLayout>(R.id.request).visibility=View.GONE

        }
        // Declining goes back through the presenter and archives the chat, then sets the read flag
        // to true for both users so neither sees it as unread.
        view.findViewById<AppCompatButton>(R.id.decline).setOnClickListener {
            presenter.onBackIconPressed()
            database.collection(BRANCHES.CHATS)
                .document(chatId).update("isArchived",true)
            val mDatabase = FirebaseDatabase.getInstance()
            mDatabase.reference.child("chatsPerUser-hasReadLastMessage")
                .child(currentserId)
                .child(chatId).setValue(true);


            val firebaseDatabase = FirebaseDatabase.getInstance()
            val ref= firebaseDatabase.reference.child("chatsPerUser-hasReadLastMessage")
            // Uses user!!.uid, so pressing decline before the partner has loaded throws.
            ref.child(user!!.uid).child(chatId).setValue(true)

        }

        // Builds the same sorted "a-b" pair key as onSubmit, so this lookup finds chats that
        // onSubmit created.
        var usersConcatenated =""
        if (userId != "") {
            var users = ArrayList<String>();
            users.add(currentserId);
            users.add(userId);
            users.sort()

            for (u in users) {
                usersConcatenated += u;
                usersConcatenated += "-"
            }
            if (usersConcatenated.endsWith("-")) {
                usersConcatenated = usersConcatenated.substring(0, usersConcatenated.length - 1);
            }

            // Live query for non-archived chats with this pair key. Each snapshot, including later
            // changes, runs the loop below again.
            database.collection(BRANCHES.CHATS)
                 .whereEqualTo("isArchived", false)
                 .whereEqualTo("usersConcatenated",usersConcatenated).addSnapshotListener(
                     EventListener { snapshot, e ->
                         if (e != null) {
                             return@EventListener
                         }
                         if(snapshot!!.isEmpty){

                         }else{

                             for(snap in snapshot.documents){
                                 try {

                                     val chat = snap.toObject(Chat::class.java)!!
                                     Log.i("chat",chat.toString())
                                     Log.i("currentserId",currentserId.toString())
                                     // Every snapshot sets request and mute again, so approving or
                                     // muting from elsewhere is picked up. displayUser reads
                                     // request only when it runs.
                                     request = (chat.isPendingApproval&&!chat.lastMessageUserId.equals(currentserId))
                                     mute = chat.usersWhoHaveMuted.contains(currentserId)

                                     Log.i("userId",userId)
                                     Log.i("isuserId",chat.users.contains(userId).toString())
                                     // Adopts a chat only when it contains the partner and differs
                                     // from the current chatId. Later snapshots of the same chat
                                     // therefore do not reload the messages, and newChat turns
                                     // false so onSubmit appends instead of creating.
                                     if(chat.users.contains(userId) && chatId != snap.id){
                                         chatId = snap.id
                                         newChat = false
                                         ownerId = chat.ownerId
                                         presenter.getMessages(chatId, iscomingFromChat)
                                     }


                                 }catch (e:Exception){
                                     e.printStackTrace()
                                 }
                             }
                         }
                     })


            // The partner's profile is fetched separately from the snapshot listener, and neither
            // order between them is fixed; displayUser uses whatever request holds when this fetch
            // returns.
            database
                .collection(BRANCHES.USERS)
                .document(userId)
                .get()
                .addOnSuccessListener { dataSnapshot ->
                    user = dataSnapshot.toObject(User::class.java)!!


                    displayUser(user!!)

                }
            Log.i("chatId", chatId)
        }
        else {

            // For a known chat, messages load at once while the chat document is read to find the
            // partner.
            presenter.getMessages(chatId, iscomingFromChat)

            database
                .collection(BRANCHES.CHATS)
                .document(chatId)
                .get()
                .addOnSuccessListener { dataSnapshot ->
                    val chat = dataSnapshot.toObject(Chat::class.java)!!
                    // Same rule as a new chat: a request from the partner shows the request bar.
                    request = (chat.isPendingApproval&&!chat.lastMessageUserId.equals(currentserId))
                    // The partner is the first id in users other than the current user; if there
                    // is none, no profile is fetched and displayUser never runs.
                    chat.users.find { u -> u != currentserId }?.let { partnerId ->
                        database
                            .collection(BRANCHES.USERS)
                            .document(partnerId)
                            .get()
                            .addOnSuccessListener { dataSnapshot ->
                                user = dataSnapshot.toObject(User::class.java)
                                displayUser(user!!)

                            }
                    }
                    mute = chat.usersWhoHaveMuted.contains(currentserId)
                    ownerId = chat.ownerId
                }
        }




        // Text sends go to onSubmit and the attachment button to onAddAttachments.
        view.findViewById<MessageInput>(R.id.inputMessage).setInputListener(this)
        view.findViewById<MessageInput>(R.id.inputMessage).setAttachmentsListener(this)


    }
    /**
     * Marks the chat as read for the current user, then shows either the request bar or the input
     * according to request, and fills the header from the user. Any exception, for example a null
     * avatar hitting avatar!!, stops the header update and is only printed.
     */
    fun displayUser(u: User){
        try {
            val database = FirebaseDatabase.getInstance()
            val ref = database.reference.child("chatsPerUser-hasReadLastMessage")
            ref.child(currentserId).child(chatId).setValue(true)
            if (request) {
                requireView().findViewById<MessageInput>(R.id.inputMessage).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.request).visibility = View.VISIBLE
            } else {
                requireView().findViewById<MessageInput>(R.id.inputMessage).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.request).visibility = View.GONE
            }
            requireView().findViewById<LinearLayout>(R.id.profil)
                .setOnClickListener { showProfile(u.uid) }
            // Usernames are shown with a leading "@", e.g. "@sam".
            requireView().findViewById<AppCompatTextView>(R.id.username).text =
                "@" + u.username
            loadCircleImage(
                requireView().findViewById<AppCompatImageView>(R.id.avatar),
                u.avatar!!,
                R.drawable.ic_placeholder_avatar
            )
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    private val handler: Handler by lazy { Handler() }
    var ownerId: String ="";
    /**
     * Dispatches on event.data: "gif" opens the GIPHY picker, "touch" plays the wizz overlay, and
     * "vibrate1" to "vibrate3" play a sound and vibrate. Any other value does nothing.
     */
    @Subscribe
    fun onEvent(event:MyCustomEvent){
        if(event.data == "gif" ){
            // GIFs and stickers are offered together; whichever is picked reaches sendGiphy
            // through the listener set below.
            settings.mediaTypeConfig = arrayOf(GPHContentType.gif,GPHContentType.sticker)
            val gifsDialog = GiphyDialogFragment.newInstance(settings)
            gifsDialog.show(requireActivity().supportFragmentManager, "giphy_dialog")
            // The listener is attached after show; a selection is sent to the current chat through
            // sendGiphy.
            gifsDialog.gifSelectionListener = object: GiphyDialogFragment.GifSelectionListener{
                override fun didSearchTerm(term: String) {
                }

                override fun onDismissed(selectedContentType: GPHContentType) {
                }

                override fun onGifSelected(
                    media: Media,
                    searchTerm: String?,
                    selectedContentType: GPHContentType
                ) {
                    sendGiphy(media = media)
                }
            }

        }
        if(event.data == "touch"){
            // Scrolls to the newest message before freezing the list under the animation.
            messagesAdapter!!.scrolltostart()
            // A new player is created on every "touch" event, and it is the one the send callbacks
            // stop later.
            wizz_sound = MediaPlayer.create(context,R.raw.wizz)
            view!!.findViewById<MessagesList>(R.id.messagesList).setLayoutFrozen(true)
            view!!.findViewById<LottieAnimationView>(R.id.wizz).visibility = View.VISIBLE
            // The cancel sound plays only when the animation ends on its own; a cancelled
            // animation stops it instead.
            val sound = MediaPlayer.create(activity!!.baseContext,R.raw.wizz_annulation)
            view!!.findViewById<LottieAnimationView>(R.id.wizz).addAnimatorListener(
                object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator?) {
                    }
                    // Created with the listener, so it needs the activity while the listener is
                    // being built.
                    val vibrator= requireActivity().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                    override fun onAnimationEnd(animation: Animator?) {
                        view!!.findViewById<MessagesList>(R.id.messagesList).setLayoutFrozen(false)

                        sound.isLooping=false
                        sound.start()
                         view!!.findViewById<LottieAnimationView>(R.id.wizz).visibility = View.GONE
                    }
                    override fun onAnimationStart(animation: Animator?) {
                           wizz_sound.start()
                        if (vibrator.hasVibrator()) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                // Vibrates for 3200 ms; the send callbacks cancel it early.
                                vibrator.vibrate(VibrationEffect.createOneShot(3200, VibrationEffect.DEFAULT_AMPLITUDE))
                            }
                            //deprecated in API 26
                            else {
                                vibrator.vibrate(3200)
                            }
                        }
                    }
                    override fun onAnimationCancel(animation: Animator?) {
                        sound.stop()
                    }
                }
            )
            view!!.findViewById<LottieAnimationView>(R.id.wizz).playAnimation()
        }
        if(event.data == "vibrate1" ){
            Log.i("mute",""+mute_wizz)
            // All three vibrate events do nothing when the shared WIZZ_ARG preference is true;
            // otherwise they play their own sound and vibrate for 1000, 2000 or 3000 ms.
            if(!Shared.getBooleanFromSharedPreferences(Shared.PREFS_NAME.WIZZ_ARG)) {
                MediaPlayer.create(activity!!.baseContext, R.raw.wizz1).start()
                vibrate(1000)
            }
        }
        if(event.data == "vibrate2" ){
            Log.i("mute",""+mute_wizz)
            if(!Shared.getBooleanFromSharedPreferences(Shared.PREFS_NAME.WIZZ_ARG)) {
                MediaPlayer.create(activity!!.baseContext, R.raw.wizz2).start()
                vibrate(2000)
            }
        }
        if(event.data == "vibrate3" ){
            Log.i("mute",""+mute_wizz)
            if(!Shared.getBooleanFromSharedPreferences(Shared.PREFS_NAME.WIZZ_ARG)) {
                MediaPlayer.create(activity!!.baseContext, R.raw.wizz3).start()
                vibrate(3000)
            }
        }

    }

    /**
     * Vibrates for time milliseconds, using VibrationEffect from API 26 and the older call below
     * it; a device without a vibrator does nothing.
     */
    fun vibrate(time:Long){
        val vibrator = requireActivity().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        if (vibrator.hasVibrator()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(time, VibrationEffect.DEFAULT_AMPLITUDE))
            }
            //deprecated in API 26
            else {
                vibrator.vibrate(time)
            }
        }
    }

    /**
     * Draws the text at 50 px into a bitmap sized to fit it. For example, with ascent -46.4,
     * descent 12.2 and width 61.3, the bitmap is 61 by 59 (46.4 + 12.2 + 0.5 truncated), with the
     * baseline at y 46.4.
     */
    fun textAsBitmap(text: String): Bitmap {
        var paint = Paint(Paint.ANTI_ALIAS_FLAG);
        paint.textSize = 50f

        val baseline = -paint.ascent(); // ascent() is negative
        val width = (paint.measureText(text) + 0.5f).toInt(); // round
        val height = (baseline + paint.descent() + 0.5f).toInt();
        val image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        val canvas = Canvas(image);
        canvas.drawText(text, 0f, baseline, paint);
        return image;
    }
    /**
     * Downloads a bitmap from param[0] on a background thread and sets it on imageView. Any
     * failure gives null, and the user sees an error toast instead of an image.
     */
    private class  DownLoadImageTask(internal val imageView: ImageView) : AsyncTask<String, Void, Bitmap?>() {

        override fun doInBackground(vararg param: String): Bitmap? {
            val urlOfImage = param[0]

            var logo: Bitmap?
            try {
                val `is` = URL(urlOfImage).openStream()

                logo = BitmapFactory.decodeStream(`is`)
             } catch (e: Exception) { // Catch the download exception
                e.printStackTrace()
                logo = null
            }

            return logo
        }

        override fun onPostExecute(result: Bitmap?) {
            if (result != null) {
                Toast.makeText(imageView.context, "download success", Toast.LENGTH_SHORT).show()
                imageView.setImageBitmap(result)
            } else {
                Toast.makeText(imageView.context, "Error downloading", Toast.LENGTH_SHORT).show()
            }
        }
    }
    /**
     * Opens HomeProfile for uid, marked with "chat" true.
     */
    fun showProfile(uid:String){
            val intent = Intent(context, HomeProfile::class.java);
            intent.putExtra("userId", uid)
            intent.putExtra("chat", true)
            startActivity(intent)

    }


    private fun loadMoreData() {

    }

    override fun onPause() {
        super.onPause()
    }

    private var tips: Dialog? = null
    /**
     * Adds or removes the current user in usersWhoHaveMuted with arrayUnion or arrayRemove, so the
     * other ids in the array stay as they are. The tips dialog is then dismissed and cleared.
     */
    fun muteChat(mute: Boolean) {
        val userUid = this.currentserId
        database.collection(BRANCHES.CHATS).document(chatId)
                .update("usersWhoHaveMuted", if (mute) {
                    FieldValue.arrayUnion(userUid)
                } else {
                    FieldValue.arrayRemove(userUid)
                }
                )
        tips?.dismiss()
        tips = null
    }

    fun onAllowTipsChange() {
    }

    fun allowTips(allowTips: Boolean) {
        // Writes the allowTips flag on the current user's document.
        database.collection(BRANCHES.USERS).document(this.currentserId!!)
                .update("allowTips", allowTips)
    }

    fun onDisplayProfile() {

    }

    fun onProcess(messageId: String) {
    }

    fun onAttachAssistedByImage() {
    }

    fun onHamburger() {

    }

    fun onWizz() {

    }

    fun onUpdate1ImpactStartDate() {

    }

    fun onDisapprove() {
    }

    fun onReject() {
    }

    class AvatarClickListener : CustomIncomingTextMessageViewHolder.OnAvatarClickListener {
        /**
         * Avatar taps on incoming messages do nothing.
         */
        override fun onAvatarClick() {

        }
    }

    /**
     * Sends the first message of a new chat (see SubmitSuccessListener). The pair already had a
     * chat, archived or not, when the first query found any document. In both branches the
     * message goes to the open chat if there
     * is one. Otherwise a new chat is created, and it needs approval only when the pair never had
     * a chat before.
     */
    inner class SubmitQueryListener(private val usersConcatenated: String, private val message: Message, private val users: ArrayList<*>) : OnSuccessListener<QuerySnapshot> {

        override fun onSuccess(snapshot: QuerySnapshot) {
            // Both branches run the same search for an open chat; they differ only in the
            // isPendingApproval value given to a newly created chat.
            if (!snapshot.isEmpty) {
                database.collection(BRANCHES.CHATS)
                        .whereEqualTo("usersConcatenated", usersConcatenated)
                        .whereEqualTo("isArchived", false)
                        .limit(1)
                        .get()
                        .addOnSuccessListener(object : OnSuccessListener<QuerySnapshot> {

                            override fun onSuccess(displayResult: QuerySnapshot) {
                                if (!displayResult.isEmpty) {
                                    // limit(1) means this loop handles at most one chat. The
                                    // summary, the partner's read flag and the message are written
                                    // to that chat.
                                    for (document in displayResult.documents) {
                                        database
                                                .collection(BRANCHES.CHATS)
                                                .document(document.id)
                                                .update(
                                                        mutableMapOf<String, Any>(
                                                                "lastMessageDate" to message.sentAt,
                                                                "lastMessageUserId" to message.senderId,
                                                                "lastMessage" to message.message
                                                        )
                                                )
                                        FirebaseDatabase.getInstance()
                                                .reference.child("chatsPerUser-hasReadLastMessage")
                                                .child(user!!.uid).child(document.id).setValue(false)
                                        database.collection(BRANCHES.CHATS)
                                                .document(document.id)
                                                .collection(BRANCHES.MESSAGES)
                                                .add(hashMapOf("sentAt" to message.sentAt,
                                                        "senderId" to message.senderId,
                                                        "message" to message.message))
                                    }
                                } else {
                                    // A new chat lists the current user as owner, keeps the sorted
                                    // users and the pair key used by setUp's lookup, and starts
                                    // unarchived and unmuted.
                                    database.collection(BRANCHES.CHATS)
                                            .add(hashMapOf("lastMessageDate" to message.sentAt,
                                                    "lastMessageUserId" to message.senderId,
                                                    "lastMessage" to message.message,
                                                    "ownerId" to currentserId,
                                                    "users" to users,
                                                    "isArchived" to false,
                                                    "isGroupChat" to false,
                                                    "ownerWizzDisabled" to false,
                                                    "partnerWizzDisabled" to false,
                                                    "isPendingApproval" to false,
                                                    "usersConcatenated" to usersConcatenated,
                                                    "usersWhoHaveMuted" to arrayListOf<String>()))
                                            .addOnSuccessListener(object : OnSuccessListener<DocumentReference> {
                                                // The first message is written only after the new
                                                // chat's id is known, because its path includes that
                                                // id.
                                                override fun onSuccess(documentReference: DocumentReference) {
                                                    FirebaseDatabase.getInstance()
                                                            .reference.child("chatsPerUser-hasReadLastMessage")
                                                            .child(user!!.uid).child(documentReference.id).setValue(false)
                                                    database.collection(BRANCHES.CHATS)
                                                            .document(documentReference.id)
                                                            .collection(BRANCHES.MESSAGES)
                                                            .add(hashMapOf(
                                                                    "sentAt" to message.sentAt,
                                                                    "senderId" to message.senderId,
                                                                    "message" to message.message))
                                                }
                                            })
                                }
                            }
                        })
            } else {
                // If there is no previous chat of any kind, the created chat is marked as pending
                // approval, which makes the partner see the request bar.
                database.collection(BRANCHES.CHATS)
                        .whereEqualTo("usersConcatenated", usersConcatenated)
                        .whereEqualTo("isArchived", false)
                        .limit(1)
                        .get()
                        .addOnSuccessListener(object : OnSuccessListener<QuerySnapshot> {

                            override fun onSuccess(querySnapshot: QuerySnapshot) {
                                if (!querySnapshot.isEmpty) {
                                    for (document in querySnapshot.documents) {
                                        database
                                                .collection(BRANCHES.CHATS)
                                                .document(document.id)
                                                .update(
                                                        mutableMapOf<String, Any>(
                                                                "lastMessageDate" to message.sentAt,
                                                                "lastMessageUserId" to message.senderId,
                                                                "lastMessage" to message.message
                                                        )
                                                )
                                        FirebaseDatabase.getInstance()
                                                .reference.child("chatsPerUser-hasReadLastMessage")
                                                .child(user!!.uid).child(document.id).setValue(false)
                                        database.collection(BRANCHES.CHATS)
                                                .document(document.id)
                                                .collection(BRANCHES.MESSAGES)
                                                .add(hashMapOf("sentAt" to message.sentAt,
                                                        "senderId" to message.senderId,
                                                        "message" to message.message))
                                    }
                                } else {
                                    database.collection(BRANCHES.CHATS)
                                            .add(hashMapOf("lastMessageDate" to message.sentAt,
                                                    "lastMessageUserId" to message.senderId,
                                                    "lastMessage" to message.message,
                                                    "ownerId" to currentserId,
                                                    "users" to users,
                                                    "isArchived" to false,
                                                    "isGroupChat" to false,
                                                    "ownerWizzDisabled" to false,
                                                    "partnerWizzDisabled" to false,
                                                    "isPendingApproval" to true,
                                                    "usersConcatenated" to usersConcatenated,
                                                    "usersWhoHaveMuted" to arrayListOf<String>()))
                                            .addOnSuccessListener(object : OnSuccessListener<DocumentReference> {
                                                override fun onSuccess(documentReference: DocumentReference) {
                                                    FirebaseDatabase.getInstance()
                                                            .reference.child("chatsPerUser-hasReadLastMessage")
                                                            .child(user!!.uid).child(documentReference.id).setValue(false)
                                                    database.collection(BRANCHES.CHATS)
                                                            .document(documentReference.id)
                                                            .collection(BRANCHES.MESSAGES)
                                                            .add(hashMapOf(
                                                                    "sentAt" to message.sentAt,
                                                                    "senderId" to message.senderId,
                                                                    "message" to message.message))
                                                }
                                            })

                                }
                            }
                        })
            }
        }
    }

    /**
     * Reads every message newest first and adds documents to a list, one at a time, for each
     * document. For example, with totalItemsCount 20, documents 1 to 20 each call
     * notifyItemInserted(21), and the 21st adds all 21 to the end and stops. With 20 or fewer
     * documents, nothing is added.
     */
    override fun onLoadMore(page: Int, totalItemsCount: Int) {
        // Messages are read newest first by sentAt.
        database.collection(BRANCHES.CHATS)
        .document(chatId)
        .collection(BRANCHES.MESSAGES)
        .orderBy("sentAt", Query.Direction.DESCENDING)
                .get()
                .addOnSuccessListener { querySnapshot ->
                    if (!querySnapshot.isEmpty) {
                        val messages = arrayListOf<Message>()
                        for (document in querySnapshot.documents) {
                            // The cast throws if a document cannot be mapped to a Message.
                            val messageObj = document.toObject(Message::class.java) as Message
                            messageObj.id = document.id
                            messages.add(messageObj)
                            if (messages.size == (totalItemsCount + 1)) {
                                messagesAdapter!!.addToEnd(messages, false)
                                return@addOnSuccessListener
                            } else {
                                messagesAdapter!!.notifyItemInserted(totalItemsCount + 1)
                            }
                        }
                    }
                }
    }

    /**
     * Once storage permission is granted, it sets the picker callback and opens the picker; a
     * denial does nothing.
     */
    inner class AddAttachmentsPermissionCallback : PermissionCallback() {
        override fun onPermissionGranted() {
            imagePicker.setImagePickerCallback(object : ImagePickerCallback {
                override fun onImagesChosen(images: MutableList<ChosenImage>?) {
                    val intent = Intent(context, DisplayImageMessageConfirmation::class.java)
                    // Only the first chosen image is used; a null list puts null extras, which
                    // make onActivityResult throw on its !! reads.
                    intent.putExtra("queryUri", images?.first()?.queryUri)
                    intent.putExtra("originalPath", images?.first()?.originalPath)
                    try {
                        // Started on the host activity with request code 10, the same code handled
                        // in onActivityResult.
                        activity!!.startActivityForResult(intent, 10)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onError(message: String?) {
                }
            })
            imagePicker.pickImage()
        }

        override fun onPermissionDenied() {
        }
    }
}
