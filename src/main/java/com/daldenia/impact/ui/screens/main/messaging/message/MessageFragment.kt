package com.daldenia.impact.ui.screens.main.messaging.message

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.github.euzee.permission.PermissionCallback
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.material.imageview.ShapeableImageView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.QuerySnapshot
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback
import com.kbeanie.multipicker.api.entity.ChosenImage
import com.daldenia.impact.BuildConfig
import com.daldenia.impact.R
import com.daldenia.impact.model.Chat
import com.daldenia.impact.model.Message
import com.daldenia.impact.model.User
import com.daldenia.impact.server.BRANCHES
import com.daldenia.impact.ui.screens.main.impact.DisplayImageMessageConfirmation
import com.stfalcon.chatkit.commons.ImageLoader
import com.stfalcon.chatkit.messages.MessagesList
import com.stfalcon.chatkit.messages.MessagesListAdapter
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.util.Date
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter

@Suppress(
    "UNCHECKED_CAST", "DEPRECATED_IDENTITY_EQUALS",
    "ImplicitArrayToVararg", "SpellCheckingInspection",
    "ReplaceNegatedIsEmptyWithIsNotEmpty", "NAME_SHADOWING"
)
class MessageFragment : FragmentHasPicture(), MessagesListAdapter.SelectionListener,
    MessagesListAdapter.OnLoadMoreListener, DialogInterface.OnDismissListener,
    MessageView, View.OnClickListener, CameraImagePicker.Listener {

    @InjectPresenter
    lateinit var presenter: MessagePresenter

    private var mute: Boolean = false
    private var request: Boolean = false

    private var user: User? = null
    private var image: Image? = null
    private var imagesPerClientUid: MutableMap<String, Image?>? = null
    private val chatId: String by bundle(IntentExtras.CHAT_UID)
    /**
     * Read from FirebaseAuth on every access, so it becomes null once the user signs out.
     */
    private val currentserId: String?
        get() = auth.currentUser?.uid
    private var spinner: Spinner? = null

    @SuppressLint("SimpleDateFormat")
    private fun displayUser(user: User) {
        tvName.text = user.fullName
        tvSubtitle.visibility = View.VISIBLE
        tvSubtitle.setOnClickListener { }
        // Without a start date the subtitle stays visible but keeps its previous text.
        if(user.impactStartDate == null)
            return
        val nowDate = Date()
        // The 'Z' is quoted, so it is matched as a literal character, and the time is read in the
        // device's default time zone rather than as UTC.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")
        val impactStartDate = dateFormat.parse(user.impactStartDate)
        val impact = Impact(impactStartDate!!)
        // "Joined today" compares only the date part before 'T' with the device's local date. The
        // time of day is ignored.
        val startDate = LocalDate.parse(user.impactStartDate.split("T")[0])
        val currentDate = LocalDate.parse(
            SimpleDateFormat("yyyy-MM-dd").format(
                nowDate
            )
        )
        // Trial users get the remaining days when trialDaysLeft is above zero. Zero or negative
        // shows the not-subscribed text. Non-trial users pass an empty string into the same
        // format.
        if (user.isTrial) {
            val trialDaysLeft = user.trialDaysLeft
            val subscriptionText =
                if (trialDaysLeft > 0) {
                    "$trialDaysLeft days remaing in trial"
                } else {
                    "is not currently subscribed"
                }
            if (startDate.isEqual(currentDate)) {
                tvSubtitle.setText(R.string.joined_IMPACT_today)
            } else {
                tvSubtitle.text =
                getString(R.string.one_place_and_other_place, getString(R.string.joined_IMPACT), getString(R.string.ago_but, impact.year.toString(), impact.month.toString(), impact.day.toString(), subscriptionText))
            }
        } else {
            if (startDate.isEqual(currentDate)) {
                tvSubtitle.setText(R.string.joined_IMPACT_today)
            } else
                tvSubtitle.text =
                getString(R.string.one_place_and_other_place, getString(R.string.joined_IMPACT), getString(R.string.ago_but, impact.year.toString(), impact.month.toString(), impact.day.toString(), ""))
        }
    }

    @SuppressLint("InflateParams")
    override fun inflateToolbar(inflater: LayoutInflater): View =
        inflater.inflate(R.layout.toolbar_message, null)

    override fun saveInstanceState(outState: Bundle) {
    }

    override fun restoreInstanceState(savedInstanceState: Bundle?) {
    }

    override fun setUp() {
        // contentView must be set here first, because every view getter below dereferences it with
        // !!.
        contentView = inflater.inflate(R.layout.fragment_message, null)
        contentView!!.tag = "contentView"

        // The adapter is keyed by the signed-in uid, so setUp requires a signed-in user.
        chatMessagesListAdapater =
            MessagesListAdapter(
                currentserId!!,
                holdersConfig, ImageLoader { _, _ ->

                }
            )
        chatMessagesListAdapater!!.enableSelectionMode(this)
        // The adapter's load-more events go to loadMoreData, not to this fragment's onLoadMore
        // override.
        chatMessagesListAdapater!!.setLoadMoreListener(object : MessagesListAdapter.OnLoadMoreListener {
            override fun onLoadMore(page: Int, totalItemsCount: Int) {
                loadMoreData()
            }
        })
        chatMessagesListAdapater!!.setLayoutManager(messageList.layoutManager)
        messageList.adapter = chatMessagesListAdapater

        inputText.requestFocus()
        sendButton.setOnClickListener {
            // While the chat awaits the other user's approval, sending goes through the
            // submit-query path instead of onSubmit.
            if (request) {
                flSubmitQuery?.performClick()
            } else {
                onSubmit(inputText.text)
            }
        }
        ivMute.setOnClickListener {
            muteChat(!mute)
        }
        tvMaximumSelected.visibility = View.GONE
        imageButtonArchive?.isEnabled = false
        includeApproval.visibility = View.GONE
        includeSubmitQuery.visibility = View.GONE

        attachButton.setOnClickListener {
            this@MessageFragment.onLaunchCamera()
        }

        // Loads the chat, then the other participant of it
        database.collection(BRANCHES.CHATS).document(chatId).get()
            .addOnSuccessListener(ChatLoadListener())
    }

    override fun displayUser(client: User, image: Image) {
        this@MessageFragment.user = client
        this@MessageFragment.image = image
        @SuppressLint("SimpleDateFormat")
        val nowDate = Date()
        val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")
        // Unlike the other displayUser, this one has no null check. A client without
        // impactStartDate fails here before anything is shown.
        val impactStartDate = dateFormat.parse(client.impactStartDate)
        val impact = Impact(impactStartDate!!)
        Glide.with(this)
            .load(image.imageBytes)
            .apply(RequestOptions.circleCropTransform())
            .into(ivAvatar)
        tvName.text = client.fullName
        tvSubtitle.visibility = View.VISIBLE
        val startDate = LocalDate.parse(client.impactStartDate!!.split("T")[0])
        val currentDate = LocalDate.parse(
            SimpleDateFormat("yyyy-MM-dd").format(
                nowDate
            )
        )
        tvSubtitle.text =
            if (startDate.isEqual(currentDate)) {
                getString(R.string.joined_IMPACT_today)
            } else {
                "${getString(R.string.joined_IMPACT)} ${impact.year} years, ${impact.month} months, ${impact.day} days ago"
            }
        // The icon reflects the mute field as last set by ChatLoadListener.
        ivMute.setImageResource(
            if (mute) {
                R.drawable.ic_muted
            } else {
                R.drawable.ic_unmuted
            }
        )
    }

    override fun imagesLoaded(imagesPerClientUid: MutableMap<String, Image?>) {
        this@MessageFragment.imagesPerClientUid = imagesPerClientUid
    }

    override fun chatUpdateSucceded() {
        Toast.makeText(context, getString(R.string.success), Toast.LENGTH_SHORT).show()
    }

    override fun chatUpdateFailed() {
        // Only the failure path hides the spinner.
        spinner?.hide()
        Toast.makeText(context, getString(R.string.failed), Toast.LENGTH_SHORT).show()
    }

    private fun loadMoreData() {

    }

    override fun onPause() {
        super.onPause()
    }

    private var chatMessagesListAdapater: MessagesListAdapter<Message>? = null
    private var flSubmitQuery: FrameLayout? = null
    private var imageButtonArchive: ImageButton? = null

    override fun onSelectionChanged(count: Int) {
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Dismissing any dialog this fragment listens to clears the message selection.
        removeSelection()
    }

    /**
     * Each access calls findViewById again. These are valid only after setUp has set contentView.
     */
    val includeApproval get() = contentView!!.findViewById<View>(R.id.includeApproval)
    val tvSubtitle: TextView get() = contentView!!.findViewById(R.id.tvSubtitle)
    val ivAvatar: ShapeableImageView get() = contentView!!.findViewById(R.id.ivAvatar)
    val tvName: TextView get() = contentView!!.findViewById(R.id.tvName)
    val buttonReject: ImageButton get() = contentView!!.findViewById(R.id.buttonReject)
    val buttonApprove: ImageButton get() = contentView!!.findViewById(R.id.buttonApprove)
    val tvRequestChatDescription: TextView
        get() = contentView!!.findViewById(
            R.id.tvRequestChatDescription
        )

    val inputText: EditText get() = contentView!!.findViewById(R.id.input)
    val attachButton: ImageButton get() = contentView!!.findViewById(R.id.attachButton)
    val sendButton: ImageButton get() = contentView!!.findViewById(R.id.sendButton)
    val userUid: String?
        get() = auth.currentUser?.uid
    val ivMute: ImageView get() = contentView!!.findViewById(R.id.ivMute)
    val messageList: MessagesList get() = contentView!!.findViewById(R.id.messagesList)
    /**
     * Returns the shared Firestore instance on every access.
     */
    val database: FirebaseFirestore get() = FirebaseFirestore.getInstance()
    val tvMaximumSelected: TextView get() = contentView!!.findViewById(R.id.tv_maximum_selected)
    val includeSubmitQuery: LinearLayout get() = contentView!!.findViewById(R.id.ll_submit_query)

    val auth: FirebaseAuth get() = FirebaseAuth.getInstance()

    private val handler: Handler by lazy { Handler() }

    override fun onSubmit(input: CharSequence): Boolean {
        val message =
            Message(
                user!!.fullName, currentserId!!, input.toString(),
                Date(), image?.imageBytes
            )
        var str = "${currentserId!!}-${user!!.uid}"
        val users = arrayListOf(user!!.uid, currentserId)

        // Builds an order-independent key so both participants find the same chat. The smaller uid
        // always comes first in str, while users ends with the greater uid first. Example: uids
        // "a" (partner) and "b" (current) give str "b-a", then "a-b", and users [a, b] reversed to
        // [b, a]. With partner "b" and current "a", str is already "a-b" and users stays [b, a].
        if (user!!.uid.compareTo(currentserId!!) < 0) {
            str = "${user!!.uid}-${currentserId}"
            users.reverse()
        }

        // Whether these users ever had a chat decides if a new chat needs approval
        database.collection(BRANCHES.CHATS)
            .whereEqualTo("usersConcatenated", str)
            .limit(1).get()
            .addOnSuccessListener(SubmitQueryListener(str, message, users))
        // The return value does not wait for the Firestore work, which all runs in listeners after
        // this returns.
        return true
    }

    private object IntentExtras {
        /**
         * Prefixed with the application id so the key cannot clash with extras from other
         * packages.
         */
        const val CHAT_UID = BuildConfig.APPLICATION_ID + ".extras.CHAT_UID"
    }

    private var tips: Dialog? = null
    fun muteChat(mute: Boolean) {
        val userUid = this.currentserId
        database.collection(BRANCHES.CHATS).document(chatId)
                .update("usersWhoHaveMuted", if (mute) {
                    FieldValue.arrayUnion(userUid)
                } else {
                    FieldValue.arrayRemove(userUid)
                }
                )
        // Any open tips dialog is dismissed whether or not the update succeeds.
        tips?.dismiss()
        tips = null
    }

    fun onAllowTipsChange() {
    }

    fun allowTips(allowTips: Boolean) {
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

    fun onArchiveChat(muteRequest: GroupRequest) {

    }

    fun onUpdate1ImpactStartDate() {

    }

    /**
     * Used when request is true, i.e. the chat is pending approval. A chat this creates is always
     * pending approval. The loading overlay is hidden only after the message document is written.
     */
    fun onSubmitQuery() {
        contentView!!.findViewById<View>(R.id.flLoading).visibility = View.VISIBLE
        val message =
            Message(
                user!!.fullName, currentserId!!, inputText.text.toString(),
                Date(), image?.imageBytes
            )
        var str = "${currentserId!!}-${user!!.uid}"
        val users = arrayListOf(user!!.uid, currentserId)

        // Same pair-key ordering as onSubmit. Keep the two in sync, or the queries on
        // usersConcatenated will miss existing chats.
        if (user!!.uid.compareTo(currentserId!!) < 0) {
            str = "${user!!.uid}-${currentserId}"
            users.reverse()
        }

        database.collection(BRANCHES.CHATS)
                .whereEqualTo("usersConcatenated", str).whereEqualTo("isArchived", false)
                .limit(1)
                .get()
                .addOnSuccessListener { documentSnapshot ->
                    if (!documentSnapshot.isEmpty) {
                        // limit(1) keeps this to a single chat.
                        for (document in documentSnapshot.documents) {
                            database
                                .collection(BRANCHES.CHATS)
                                .document(document.id)
                                .update(
                                    hashMapOf<String, Any>(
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
                                .add(hashMapOf<String, Any?>(
                                    "sentAt" to message.sentAt,
                                    "senderId" to message.senderId,
                                    "message" to message.message,
                                    "attachedPhoto" to message.attachedPhoto
                                ))
                                .addOnSuccessListener {
                                    contentView!!.findViewById<View>(R.id.flSubmitQuery).isEnabled = true
                                    contentView!!.findViewById<View>(R.id.flLoading).visibility = View.GONE
                                    // Later sends from the button go through flSubmitQuery while
                                    // request is true.
                                    request = true
                                    inputText.text = null
                                }
                        }
                    } else {
                        database.collection(BRANCHES.CHATS)
                                .add(hashMapOf<String, Any?>(
                                    "lastMessageDate" to message.sentAt,
                                    "lastMessageUserId" to message.senderId,
                                    "lastMessage" to message.message,
                                    "ownerId" to currentserId,
                                    "users" to users,
                                    "isArchived" to false,
                                    "isGroupChat" to false,
                                    "ownerWizzDisabled" to false,
                                    "partnerWizzDisabled" to false,
                                    "isPendingApproval" to true,
                                    "usersConcatenated" to str,
                                    "usersWhoHaveMuted" to arrayListOf<String>()
                                ))
                                .addOnSuccessListener { documentReference ->
                                    FirebaseDatabase.getInstance()
                                            .reference.child("chatsPerUser-hasReadLastMessage")
                                            .child(user!!.uid).child(documentReference.id).setValue(false)
                                    database.collection(BRANCHES.CHATS)
                                            .document(documentReference.id)
                                            .collection(BRANCHES.MESSAGES)
                                            .add(hashMapOf<String, Any?>(
                                                "sentAt" to message.sentAt,
                                                "senderId" to message.senderId,
                                                "message" to message.message,
                                                "attachedPhoto" to message.attachedPhoto
                                            ))
                                            .addOnSuccessListener {
                                                contentView!!.findViewById<View>(R.id.flSubmitQuery).isEnabled = true
                                                contentView!!.findViewById<View>(R.id.flLoading).visibility = View.GONE
                                                request = true
                                                inputText.text = null
                                            }
                                }
                    }
                }

    }

    override fun onInvite(message: Message) {
    }

    fun onDisapprove() {
    }

    fun onReject() {
    }

    override fun onArchive() {
    }

    override fun onArchiveAll() {
    }

    override fun onEraseAll() {
    }

    override fun onApprove() {
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.buttonApprove -> {
            }
            R.id.buttonReject -> {
            }
            R.id.flSubmitQuery -> onSubmitQuery()
        }
    }

    class AvatarClickListener : CustomIncomingTextMessageViewHolder.OnAvatarClickListener {
        override fun onAvatarClick() {

        }
    }

    /**
     * Sends one message from onSubmit. The pair already had a chat, archived or not, when the
     * first query found any document. In both branches the message goes to the open chat if there
     * is one. Otherwise a new chat is created, and it needs approval only when the pair never had
     * a chat before.
     */
    inner class SubmitQueryListener(private val str: String, private val message: Message, private val users: ArrayList<*>) : OnSuccessListener<QuerySnapshot> {

        override fun onSuccess(documentSnapshot: QuerySnapshot) {
            // Non-empty means some chat, archived or not, exists for this pair. So a newly created
            // chat below skips approval.
            if (!documentSnapshot.isEmpty) {
                // A second query is needed because the first one did not filter on isArchived.
                // Only an unarchived chat may receive the message.
                database.collection(BRANCHES.CHATS)
                        .whereEqualTo("usersConcatenated", str)
                        .whereEqualTo("isArchived", false)
                        .limit(1)
                        .get()
                        .addOnSuccessListener(object : OnSuccessListener<QuerySnapshot> {

                            override fun onSuccess(displayResult: QuerySnapshot) {
                                if (!displayResult.isEmpty) {
                                    // The query has limit(1), so this loop runs at most once.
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
                                        // The unread flag is keyed by the other participant's uid
                                        // (user is the chat partner), so it marks the chat unread
                                        // for the recipient, not the sender.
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
                                    // The pair already had an archived chat, so the new chat is
                                    // created with isPendingApproval false.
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
                                                    "usersConcatenated" to str,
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
            } else {
                // The pair never had any chat, so a chat created here starts with
                // isPendingApproval true.
                database.collection(BRANCHES.CHATS)
                        .whereEqualTo("usersConcatenated", str)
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
                                                    "usersConcatenated" to str,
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

    override fun isMimicAvatar(): Boolean {
        return true
    }

    private fun removeSelection() {
        chatMessagesListAdapater!!.unselectAllItems()
    }

    override fun onLoadMore(page: Int, totalItemsCount: Int) {
        // Messages are read newest first by createdAt.
        database.collection(BRANCHES.CHATS)
        .document(chatId)
        .collection(BRANCHES.MESSAGES)
        .orderBy("createdAt", Query.Direction.DESCENDING)
                .get()
                .addOnSuccessListener { documentSnapshot ->
                    if (!documentSnapshot.isEmpty) {
                        val messages = arrayListOf<Message>()
                        for (document in documentSnapshot.documents) {
                            val messageObj = document.toObject(Message::class.java) as Message
                            messageObj.id = document.id
                            messages.add(messageObj)
                            // Collects documents until there is one more than the adapter already
                            // holds, then appends them in a single call. Example: totalItemsCount
                            // 20 appends once the 21st document is read.
                            if (messages.size == (totalItemsCount + 1)) {
                                chatMessagesListAdapater!!.addToEnd(messages, false)
                                return@addOnSuccessListener
                            } else {
                                chatMessagesListAdapater!!.notifyItemInserted(totalItemsCount + 1)
                            }
                        }
                    }
                    // The send button is shown again on both success and failure.
                    sendButton.visibility = View.VISIBLE
                }
                .addOnFailureListener {
                    sendButton.visibility = View.VISIBLE
                }
    }

    inner class ChatLoadListener : OnSuccessListener<DocumentSnapshot> {
        override fun onSuccess(snapshot: DocumentSnapshot) {
            if (snapshot.exists()) {
                val chat = snapshot.toObject(Chat::class.java) as Chat
                // The submit-query path is used only when the chat awaits approval and the last
                // message came from the other participant.
                request = chat.isPendingApproval && !chat.lastMessageUserId.equals(currentserId)
                mute = chat.usersWhoHaveMuted.contains(currentserId)
                // Takes the last uid in chat.users that is not the current user. If every entry is
                // the current user, userId stays empty.
                var userId = ""
                chat.users.forEach {
                    if (it != this@MessageFragment.currentserId)
                        userId = it
                }
                // The try covers only building and starting the request. Exceptions thrown later
                // inside onSuccess are not caught here.
                try {
                    this@MessageFragment.database.collection(BRANCHES.USERS).document(userId)
                        .get().addOnSuccessListener(object : OnSuccessListener<DocumentSnapshot> {
                            override fun onSuccess(documentSnapshot: DocumentSnapshot) {
                                // The loaded profile replaces user. onSubmit and onSubmitQuery
                                // need it non-null before they run.
                                this@MessageFragment.user = documentSnapshot.toObject(User::class.java) as User
                                displayUser(this@MessageFragment.user!!)
                            }
                        })
                } catch (e: Exception) {
                    e.printStackTrace()
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            }
        }
    }

    @ProvidePresenter
    fun providePresenter(): MessagePresenter {
        return MessagePresenter()
    }

    override fun showProgressBar(b: Boolean) {
    }

    override fun showErrorSnackBar(
        messageResId: Int?,
        message: String?,
        view: View?,
        onRetryClickListener: View.OnClickListener?
    ) {
    }

    override fun showToolbarPhentomToolbarCompat(complete: Boolean) {
    }

    override fun onImagesChosen(images: Array<out ImageFile>) {
        // Only the first chosen image is used. An empty array throws here.
        val builder: RequestBuilder<Drawable?> = Glide.with(this).load(images[0].imageBytes)
        builder.addListener(object : RequestListener<Drawable?> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable?>?,
                isFirstResource: Boolean
            ): Boolean {
                // Returning false lets Glide carry on with its default handling of the failure or
                // result.
                return false
            }

            override fun onResourceReady(
                resource: Drawable?,
                model: Any?,
                target: Target<Drawable?>?,
                dataSource: DataSource?,
                isFirstResource: Boolean
            ): Boolean {
                return false
            }
        })
        // Warms Glide's cache at 640x654 without showing the image.
        builder.preload(640, 654)
    }

    override fun onError(reason: String?) {
    }

    companion object {
        /**
         * chatId is stored under CHAT_UID, where the chatId delegate reads it back.
         */
        fun newInstance(chatId: String): MessageFragment {
            return bundleBy(
                IntentExtras.CHAT_UID to chatId
            )
        }
    }

    inner class AddAttachmentsPermissionCallback : PermissionCallback() {
        override fun onPermissionGranted() {
            vcmTakeImage.imagePickerCallback = object : ImagePickerCallback {
                override fun onImagesChosen(images: MutableList<ChosenImage>?) {
                    val intent = Intent(context, DisplayImageMessageConfirmation::class.java)
                    // Only the first picked image is passed on. An empty list makes first() throw
                    // NoSuchElementException, while a null list passes null extras.
                    intent.putExtra("queryUri", images?.first()?.queryUri)
                    intent.putExtra("originalPath", images?.first()?.originalPath)
                    try {
                        // Started from the activity, so the result with request code 10 goes to
                        // the activity's onActivityResult, not this fragment's.
                        activity!!.startActivityForResult(intent, 10)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onError(message: String?) {
                }
            }
            vcmTakeImage.pickImage()
        }

        override fun onPermissionDenied() {
        }
    }
}
