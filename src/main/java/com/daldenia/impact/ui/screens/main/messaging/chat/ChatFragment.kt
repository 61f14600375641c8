/*
 * Shows the current user's chats and, by a toggle, their contact requests; ChatPresenter loads
 * both lists and calls back addChats, setChats and changeCountRequest. Dependencies are injected
 * in the constructor, before Moxy asks providePresenter for the presenter, and fragmentController
 * must be set through newInstance. setUp loads the user's Firestore document to show the
 * allow-messages switch, builds the dialog adapter and wires the buttons. onResume switches back
 * to the inbox and asks for the chats and the request count. The request count kept in count
 * drives the collapse button's animation and is passed to a hosting ChatActivity.
 */
package com.daldenia.impact.ui.screens.main.messaging.chat

import android.animation.ValueAnimator
import android.content.Intent
import android.os.Handler
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.daldenia.impact.R
import com.daldenia.impact.chatkit.dialogs.DialogsListAdapter
import com.daldenia.impact.di.Injector
import com.daldenia.impact.helper.CustomLinearLayoutManager
import com.daldenia.impact.model.Chat
import com.daldenia.impact.model.UserUpdated
import com.daldenia.impact.server.BRANCHES
import com.daldenia.impact.ui.base.BaseFragment
import com.daldenia.impact.ui.screens.main.activity.MainActivity
import com.daldenia.impact.ui.screens.main.activity.MainFragmentController
import com.daldenia.impact.ui.screens.main.messaging.message.MessageActivity
import javax.inject.Inject
import javax.inject.Named
import kotlinx.android.synthetic.main.activity_custom_holder_dialogs.view.*
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter

class ChatFragment : BaseFragment(), ChatView, DialogsListAdapter.OnDialogClickListener<Chat>, DialogsListAdapter.OnDialogLongClickListener<Chat> {

    /**
     * Created only in setUp; until then addChats and setChats reach it through safe calls and do
     * nothing.
     */
    var adapterChats: DialogsListAdapter<Chat>? = null
    @Inject
    @Named("Database")
    lateinit var database: FirebaseFirestore
    @Inject
    @Named("CurrentUserId")
    lateinit var currentserId : String
    var notReading = false
    /**
     * Last request count from changeCountRequest; above zero it makes the collapse button loop the
     * arrow animation.
     */
    private var count = 0
    /**
     * True while the list shows contact requests rather than the inbox; the request button flips
     * it and onResume resets it to false.
     */
    private var request = false
    private var keyboardVisible = false
    private var sizeOfActionButton = 0f
    /**
     * Set only by newInstance; a fragment built any other way throws
     * UninitializedPropertyAccessException on search, profile or popFragment.
     */
    lateinit var fragmentController: MainFragmentController
    lateinit var layoutManagerUsers: CustomLinearLayoutManager
    /**
     * Assigned only when the Firestore load succeeds; the switch handlers that change it run only
     * after that, because firstTime guards them.
     */
    lateinit var user: UserUpdated

    init {
        // Runs in the constructor, so database and currentserId are filled before providePresenter
        // needs them; clearComponent releases this component.
        Injector.plusTweetComponent().inject(this)
    }

    /**
     * Uids of the chats last passed to addChats, in the order they were received.
     */
    private var listChat = ArrayList<String?>()

    private val handler by lazy { Handler() }

    @InjectPresenter
    lateinit var presenter : ChatPresenter

    @ProvidePresenter
    fun providePresenter(): ChatPresenter {
        return ChatPresenter(currentserId, database)
    }

    override fun updateView() {

    }

    override fun getLayoutId() = R.layout.activity_custom_holder_dialogs

    override fun setUp(view: View) {
        val userRef = database.collection(BRANCHES.USERS)
        // The load is asynchronous, so the switch takes the stored value some time after setUp
        // returns; checked means the user accepts messages.
        userRef.document(currentserId).get().addOnSuccessListener { documentSnapshot: DocumentSnapshot ->
            try {
                // A missing document makes the double-bang throw; the catch leaves firstTime true,
                // so later switch changes are never saved.
                user = documentSnapshot.toObject(UserUpdated::class.java)!!
                view.switchButton.isChecked = !user.refusesMessages
                // The stored state is now shown, changed or not; the next change is the user's.
                firstTime = false
            } catch (e: NullPointerException) {
                e.printStackTrace()
            }
        }.addOnFailureListener {
            showError(it.localizedMessage)
        }

        view.requestButton.setOnClickListener {
            // The first tap loads requests and relabels the button; the next tap reloads chats,
            // resends the count to ChatActivity and restores the label.
            if (!request) {
                request = true
                presenter.getRequestList()
                view.requestText?.text = getString(R.string.back_to_inbox)
            }
            else {
                presenter.getChatList()
                request = false
                countNumberRequest()
                view.requestText?.text = getString(R.string.contact_requests)

            }
        }
        adapterChats = DialogsListAdapter<Chat>(R.layout.item_custom_dialog_view_holder) { imageView: ImageView?, url: String? ->
            try {
                // Glide bound to the fragment ties each load to its lifecycle; a null imageView
                // throws and the catch only logs it.
                Glide.with(this).load(url).into(imageView!!)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        adapterChats!!.setOnDialogClickListener(this)
        adapterChats!!.setOnDialogLongClickListener(this)
        view.dialogsList.setAdapter(adapterChats)

        view.search.setOnClickListener {
            try{
                MainActivity.isMessaging = false
                fragmentController.showSearchFragment()
            }catch(e :Exception){
                e.printStackTrace()
                // Failures while opening search are logged and recorded in Crashlytics instead of
                // crashing.
                FirebaseCrashlytics.getInstance().recordException(e)
            }

        }

        view.profile.setOnClickListener {
            // An empty id skips opening the profile.
            if (!currentserId.isNullOrEmpty()) {
                fragmentController.showProfileFragment(currentserId)
            }
        }

        view.buttonCollapse.setOnClickListener {
            view.buttonCollapse.setAnimation("lf20_3YtVPL.json")
            if (!view.requestButton.isExpanded) {
                view.requestButton.expand()
                view.relative.background = ContextCompat.getDrawable(context!!, R.color.grey_expand)
                // Plays the first part of the button animation, progress 0 to 0.45, over
                // ValueAnimator's default duration.
                val anim = ValueAnimator.ofFloat(0.00f, 0.45f)
                anim.addUpdateListener {
                    view.buttonCollapse.progress = anim.animatedValue as Float
                }
                anim.start()
            } else if (!request) {
                view.requestButton.collapse()
                view.relative.background = ContextCompat.getDrawable(context!!, R.color.white)
                // Plays the rest of the animation, 0.45 to 1.0; with pending requests (count 2,
                // say) it then switches to the looping arrow.
                val anim = ValueAnimator.ofFloat(0.45f, 1.0f)
                anim.addUpdateListener {
                    view.buttonCollapse.progress = anim.animatedValue as Float
                }
                anim.start()
                if (count > 0) {
                    view.buttonCollapse.setAnimation("arrow_animation_request.json")
                    view.buttonCollapse.playAnimation()
                    view.buttonCollapse.loop(true)
                }
            }
        }

        // Changes are saved only once the stored state is loaded and shown, so restoring it is
        // not saved back and nothing is saved without a loaded user
        view.switchButton.setOnCheckedChangeListener { _, isChecked ->
            if (!firstTime) {
                // Checked means messages are allowed, so it clears refusesMessages, and unchecking
                // sets it.
                if (isChecked) {
                    allowMessages()
                } else {
                    refusesMessages()
                }
            }
        }
    }

    /**
     * True until the user is loaded and the switch shows the stored setting; only the load clears it.
     */
    private var firstTime = true

    /**
     * Changes the local user before sending the write; update(map) touches only the
     * refusesMessages field of the user document.
     */
    private fun refusesMessages() {
        user.refusesMessages = true
        val map = mutableMapOf<String, Any>()
        map["refusesMessages"] = user.refusesMessages
        database.collection(BRANCHES.USERS).document(currentserId)
                .update(map)
                .addOnSuccessListener { }
                .addOnFailureListener { it.localizedMessage }
    }

    /**
     * Mirrors refusesMessages with false; both keep the local user and the stored field in step.
     */
    private fun allowMessages() {
        user.refusesMessages = false
        val map = mutableMapOf<String, Any>()
        map["refusesMessages"] = user.refusesMessages
        database.collection(BRANCHES.USERS).document(currentserId)
                .update(map)
                .addOnSuccessListener { }
                .addOnFailureListener { it.localizedMessage }
    }

    override fun onResume() {
        // Each return to the screen resets to the inbox, sends the current count to ChatActivity
        // and reloads chats and the request count.
        super.onResume()
        request = false
        view?.requestText?.text = getString(R.string.contact_requests)
        countNumberRequest()
        presenter.getChatList()
        presenter.countChatRequest()
    }

    private fun countChatInbox(){
        var firebaseDatabase = FirebaseDatabase.getInstance()
        var hasReadReference = firebaseDatabase.reference.child("chatsPerUser-hasReadLastMessage")
        hasReadReference.child(currentserId).orderByValue().equalTo(false).addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                try {
                        if (dataSnapshot.value != null) {
                            for (entry in (dataSnapshot.value as HashMap<*, *>).entries) {
                                val key = entry.key
                                val value = entry.value

                                if(listChat.contains(key)){

                                }

                            }
                        }

                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
            override fun onCancelled(databaseError: DatabaseError) {

            }
        })
   }

    override fun addChats(chats: List<Chat>) {
        // Replaces the whole list: clears the adapter and listChat, then rebuilds listChat from
        // the uids and sorts the adapter by last message date.
        adapterChats?.clear()
        listChat.clear()
        for(chat in chats){
            listChat.add(chat.uid)
        }
        adapterChats?.addItems(chats)
        adapterChats?.sortByLastMessageDate()
    }

    override fun setChats(chats: List<Chat>) {
        // Replaces the items without rebuilding listChat or sorting.
        adapterChats?.setItems(chats)
    }

    override fun onDialogClick(dialog: Chat?) {
        // Opens MessageActivity for the tapped chat with its uid, its ownerId and iscomingFromChat
        // set to true; a null dialog makes the cast throw.
        val intent = Intent(context, MessageActivity::class.java).apply {
            putExtra("chatId", (dialog as Chat).uid)
            putExtra("iscomingFromChat", true)
            putExtra("ownerId", dialog.ownerId)
        }
        startActivity(intent)
    }

    override fun onDialogLongClick(dialog: Chat?) {
    }

    override fun popFragment() {
        fragmentController.popFragment()
    }

    override fun clearComponent() {
        // Releases the component that init created.
        Injector.clearTweetComponent()
    }

    override fun needProgress() = true

    fun showProfile(uid: String) {
        fragmentController.showProfileFragment(uid)
    }

    /**
     * Needs the view; the double-bang throws if the count arrives after the view is destroyed. For
     * example, 3 with the button collapsed loops the arrow animation, while 0, or any count when
     * expanded, sets the static animation.
     */
    override fun changeCountRequest(value : Int) {
        count = value
        countNumberRequest()
        if(count > 0 && !view!!.requestButton.isExpanded) {
            view!!.buttonCollapse.setAnimation("arrow_animation_request.json")
            view!!.buttonCollapse.playAnimation()
            view!!.buttonCollapse.loop(true)
        } else {
            view!!.buttonCollapse.setAnimation("lf20_3YtVPL.json")
        }
    }

    // Inside ChatActivity the request count also goes to its Requests tab title.
    private fun countNumberRequest(){
        (activity as? ChatActivity)?.countRequest(count)
    }

    companion object {
        const val TAG = "CHAT_FRAGMENT"

        /**
         * The only shown way to set fragmentController.
         */
        fun newInstance(fragmentController: MainFragmentController): ChatFragment {
            val fragment = ChatFragment()
            fragment.fragmentController = fragmentController
            return fragment
        }
    }

}
