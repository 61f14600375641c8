// Stand-in for the GIPHY UI SDK's GiphyDialogFragment (com.giphy.sdk.ui.views, not served here), a plain stand-in
// for the GIPHY service: the user picks one of the configured content types and types a GIF id; the dialog
// returns a Media built from that id, with the page url the service gives ("https://giphy.com/gifs/<slug>-<id>",
// the slug here being the content type) and an empty content url, as the service sends for GIFs and stickers.
package com.giphy.sdk.ui.views

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.fragment.app.DialogFragment
import com.giphy.sdk.core.models.Media
import com.giphy.sdk.ui.GPHContentType
import com.giphy.sdk.ui.GPHSettings
import com.giphy.sdk.ui.themes.GPHTheme

class GiphyDialogFragment : DialogFragment() {

    interface GifSelectionListener {
        fun onGifSelected(media: Media, searchTerm: String?, selectedContentType: GPHContentType)
        fun onDismissed(selectedContentType: GPHContentType)
        fun didSearchTerm(term: String)
    }

    var gifSelectionListener: GifSelectionListener? = null

    private lateinit var contentType: GPHContentType

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val settings = requireArguments().getSerializable(SETTINGS) as GPHSettings
        contentType = settings.mediaTypeConfig.first()
        val padding = (16 * resources.displayMetrics.density).toInt()
        val theme = if (settings.theme == GPHTheme.Dark) android.R.style.Theme_DeviceDefault_Dialog_Alert
                    else android.R.style.Theme_DeviceDefault_Light_Dialog_Alert
        val builder = AlertDialog.Builder(requireContext(), theme)

        val types = RadioGroup(builder.context)
        types.orientation = LinearLayout.HORIZONTAL
        for (type in settings.mediaTypeConfig) {
            val button = RadioButton(builder.context)
            button.id = View.generateViewId()
            button.text = type.name
            button.setOnClickListener { contentType = type }
            types.addView(button)
            button.isChecked = type == contentType
        }
        val input = EditText(builder.context)
        input.hint = "GIF id"
        input.setSingleLine()
        val layout = LinearLayout(builder.context)
        layout.orientation = LinearLayout.VERTICAL
        layout.setPadding(padding, padding, padding, 0)
        layout.addView(types)
        layout.addView(input)

        return builder.setTitle("GIPHY")
            .setView(layout)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val id = input.text.toString().trim()
                if (id.isNotEmpty()) {
                    val folder = if (contentType == GPHContentType.sticker) "stickers" else "gifs"
                    val media = Media(id, "https://giphy.com/$folder/${contentType.name}-$id", "")
                    gifSelectionListener?.onGifSelected(media, null, contentType)
                }
            }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        gifSelectionListener?.onDismissed(contentType)
    }

    companion object {
        private const val SETTINGS = "com.giphy.sdk.ui.views.SETTINGS"

        fun newInstance(settings: GPHSettings): GiphyDialogFragment {
            val fragment = GiphyDialogFragment()
            fragment.arguments = Bundle().apply { putSerializable(SETTINGS, settings) }
            return fragment
        }
    }
}
