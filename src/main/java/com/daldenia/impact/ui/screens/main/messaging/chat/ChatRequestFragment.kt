/*
 * Shows incoming chat requests in a dialogs list and opens the conversation when one is tapped.
 * The init block injects the dependencies when the fragment is constructed, and providePresenter
 * later uses them to build the presenter. setUp creates the adapter, asks the presenter for its
 * current list and starts a Realtime Database watch on unread chats. onDestroyView removes that
 * watch. The presenter delivers lists through addChats or setChats, and both replace the adapter's
 * contents.
 */
package com.daldenia.impact.ui.screens.main.messaging.chat

import android.content.Intent
import android.os.Handler
import android.view.View

import com.bumptech.glide.Glide
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.google.firebase.firestore.FirebaseFirestore
import com.daldenia.impact.R
import com.daldenia.impact.chatkit.dialogs.DialogsList
import com.daldenia.impact.chatkit.dialogs.DialogsListAdapter
import com.daldenia.impact.di.Injector
import com.daldenia.impact.helper.CustomLinearLayoutManager
import com.daldenia.impact.model.Chat
import com.daldenia.impact.ui.base.BaseFragment
import com.daldenia.impact.ui.screens.main.activity.MainFragmentController
import com.daldenia.impact.ui.screens.main.messaging.message.MessageActivity

import javax.inject.Inject
import javax.inject.Named

import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter

class ChatRequestFragment : BaseFragment(), ChatView,
    DialogsListAdapter.OnDialogClickListener<Chat> {

    lateinit var layoutManagerUsers: CustomLinearLayoutManager

    private var keyboardVisible: Boolean = false
    private var sizeOfActionButton: Float = 0.toFloat()
    /**
     * Set only by newInstance. Being lateinit, it throws when showProfile or popFragment reads it
     * on a fragment created any other way.
     */
    lateinit var fragmentController: MainFragmentController
    @Inject
    @Named("CurrentUserId")
    lateinit var currentserId: String
    @Inject
    @Named("Database")
    lateinit var database: FirebaseFirestore
    @InjectPresenter
    lateinit var presenter: ChatRequestPresenter
    private val handler: Handler by lazy { Handler() }

    /**
     * Null until setUp runs, so earlier addChats or setChats calls do nothing because of the safe
     * calls.
     */
    var adapterChats: DialogsListAdapter<Chat>? = null

    /**
     * Holds the uid of each chat from the latest addChats call, in the same order.
     */
    private var listChat: ArrayList<String> = ArrayList()

    // The unread watch that setUp adds, removed with the view.
    private var unreadQuery: Query? = null
    private var unreadListener: ValueEventListener? = null

    /**
     * The cast throws on a null dialog. The chat's uid reaches MessageActivity under the "chatId"
     * extra.
     */
    override fun onDialogClick(dialog: Chat?) {
        val intent = Intent(context, MessageActivity::class.java)
        intent.putExtra("chatId", (dialog as Chat).uid)
        startActivity(intent)
    }

    fun showProfile(uid: String) {
        fragmentController.showProfileFragment(uid)
    }

    /**
     * Replaces rather than appends. If it is sent [A, B] and then [B], only B remains in both the
     * adapter and listChat. The sort runs after adding, so rows follow last message date, not the
     * incoming order.
     */
    override fun addChats(chats: List<Chat>) {
        adapterChats?.clear()
        listChat.clear()
        for (chat in chats) {
            listChat.add(chat.uid)
        }
        adapterChats?.addItems(chats)
        adapterChats?.sortByLastMessageDate()
    }

    override fun changeCountRequest(count: Int) {
        TODO("not implemented")
    }

    override fun setUp(view: View) {
        adapterChats =
            DialogsListAdapter<Chat>(R.layout.item_custom_dialog_view_holder) { imageView, url ->
                try {
                    Glide.with(this@ChatRequestFragment).load(url).into(imageView!!)
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
        adapterChats!!.setOnDialogClickListener(this)
        view.findViewById<DialogsList>(R.id.dialogsList).setAdapter(adapterChats)
        // The adapter must already be attached here, since addChats only reaches it through
        // adapterChats.
        presenter.getChatList(0)
        countChatRequest()
    }

    override fun onResume() {
        super.onResume()
        // Re-sends the presenter's cached list, so the screen redraws after returning from
        // MessageActivity.
        presenter.getChatList(0)
    }

    override fun onDestroyView() {
        // Runs only if setUp registered a listener, and unregisters it from the same query it was
        // added to.
        unreadListener?.let { unreadQuery?.removeEventListener(it) }
        super.onDestroyView()
    }

    override fun getLayoutId(): Int = R.layout.activity_custom_holder_dialogs

    override fun needProgress(): Boolean = true

    override fun updateView() {}

    override fun setChats(chats: List<Chat>) {
        adapterChats?.clear()
        adapterChats?.setItems(chats)
    }

    override fun popFragment() {
        fragmentController.popFragment()
    }

    init {
        // Runs during construction, so the @Inject fields are set before anything calls
        // providePresenter.
        Injector.plusTweetComponent().inject(this)
    }

    override fun clearComponent() {
        // Releases the component that init created.
        Injector.clearTweetComponent()
    }

    @ProvidePresenter
    fun providePresenter(): ChatRequestPresenter {
        return ChatRequestPresenter(currentserId, database)
    }

    // Watches the current user's chats whose last message is still unread
    private fun countChatRequest() {
        val ref = FirebaseDatabase.getInstance().reference
        // orderByValue().equalTo(false) keeps only the children under this user whose value is
        // false.
        val query =
            ref.child("chatsPerUser-hasReadLastMessage").child(currentserId).orderByValue().equalTo(false)
        // Kept so onDestroyView can remove the listener from this exact query.
        unreadQuery = query
        unreadListener = query.addValueEventListener(object : ValueEventListener {
            override fun onCancelled(databaseError: DatabaseError) {

            }

            override fun onDataChange(dataSnapshot: DataSnapshot) {
                try {
                    // The value is null when no child matches. A value that is not a map makes the
                    // cast fail, and the catch below absorbs that.
                    if (dataSnapshot.value != null) {
                        val maps = dataSnapshot.value as HashMap<*, *>
                        for ((key, value) in maps.entries) {
                            listChat.contains(key)
                        }
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    companion object {
        const val TAG = "CHAT_FRAGMENT"

        /**
         * The only place that sets fragmentController.
         */
        fun newInstance(fragmentController: MainFragmentController): ChatRequestFragment {
            val fragment = ChatRequestFragment()
            fragment.fragmentController = fragmentController
            return fragment
        }
    }
}
