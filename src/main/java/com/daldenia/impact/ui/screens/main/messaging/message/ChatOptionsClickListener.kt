/*
 * Opens the chat options bottom sheet when its view is clicked. The header shows the other user's
 * name and avatar, and the two switches show the current mute states. Each control then gets its
 * own listener, which receives this object as the ChatOptionsHandler, so all of them share the
 * fragment and the wizz status updater. The delete and report listeners also get the sheet and an
 * AlertDialog builder.
 */
package com.daldenia.impact.ui.screens.main.messaging.message

import android.annotation.SuppressLint
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.daldenia.impact.R
import com.daldenia.impact.helper.Shared
import com.daldenia.impact.loadCircleImage
import com.suke.widget.SwitchButton

@SuppressLint("SetTextI18n")
class ChatOptionsClickListener(
    override val fragment: MessageFragment,
    override val updateWizzStatus: WizzStatusUpdater,
) : View.OnClickListener, ChatOptionsHandler {
    @SuppressLint("SetTextI18n")
    override fun onClick(v: View?) {
        // The fragment must be attached here and for the sheet below, because a null context makes
        // the !! operator throw.
        val builder = AlertDialog.Builder(fragment.context!!)
        val inflater: LayoutInflater = fragment.layoutInflater

        val view = inflater.inflate(R.layout.bottom_modal_dialog_chat, null)

        val dialog = fragment.context?.let { BottomSheetDialog(it) }!!
        dialog.setContentView(view)
        val modalClose: AppCompatImageButton = view.findViewById(R.id.modal_close)
        val reportButton: AppCompatButton =
            view.findViewById(R.id.dialog_report_button)

        val deleteChatButton: AppCompatButton =
            view.findViewById(R.id.supprimer_conversation_textview)

        val muteToggle = view.findViewById<SwitchButton>(R.id.mute_toggle)

        val muteWizzToggle =
            view.findViewById<SwitchButton>(R.id.mute_wizz)
        val dialogTitle = view.findViewById<AppCompatTextView>(R.id.home_name_textview)
        val dialogImage = view.findViewById<AppCompatImageView>(R.id.home_image_imageview)
        // The name and the avatar are each set only when present; otherwise the layout's own text
        // and image stay as they are.
        if (fragment.user != null && fragment.user!!.username != null) {
            dialogTitle.text = fragment.user!!.username
        }
        if (fragment.user != null && fragment.user!!.avatarThumbnail != null) {
            loadCircleImage(
                dialogImage,
                fragment.user!!.avatarThumbnail!!,
                R.drawable.ic_placeholder_avatar
            )
        }
        Log.i("test", "" + fragment.mute)

        // Switch states are set before any listener is attached, so these first assignments do not
        // trigger MuteChangeListener or WizzSwitchListener.
        muteToggle.isChecked = fragment.mute


        // Unlike the chat mute flag, which comes from the fragment, the wizz mute state is read
        // from shared preferences.
        val wizzMute =
            Shared.getBooleanFromSharedPreferences(Shared.PREFS_NAME.WIZZ_ARG)

        muteWizzToggle.isChecked = wizzMute


        dialog.show()


        muteWizzToggle?.setOnCheckedChangeListener(WizzSwitchListener(this))

        deleteChatButton.setOnClickListener(
            DeleteChatClickListener(
                this,
                dialog,
                builder,
                muteToggle
            )
        )
        muteToggle.setOnCheckedChangeListener(MuteChangeListener(this))
        reportButton.setOnClickListener(
            ReportClickListener(this, dialog, builder)
        )

        modalClose.setOnClickListener(BottomSheetDismissListener(dialog))
    }
}
