/*
 * Shows an editable list of social links in a RecyclerView, with one row per string in items. Each
 * row gets a site icon loaded by Glide from a URL built from the link's bare site name, or shows
 * iconSocialLottie when no name can be found. Each row's debounced text subscription writes edits
 * back into items, so the list follows what the user types. setAll, addLink and removeAll replace
 * or grow the list and refresh every row, and a row's delete button removes its own entry. The
 * string "newItem" marks a blank row that takes focus for typing.
 */
package com.daldenia.impact.ui.screens.main.myprofile

import android.graphics.drawable.Drawable
import android.os.Handler
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.jakewharton.rxbinding2.widget.RxTextView
import com.daldenia.impact.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.item_social_link.view.*
import java.util.concurrent.TimeUnit

class SocialAdapter(val socialFragment: SocialFragment)
    : RecyclerView.Adapter<SocialAdapter.SocialViewHolder>(){

    private val handler by lazy { Handler() }

    /**
     * Shared by binding, the edit subscriptions and the mutators; indexes here are adapter
     * positions.
     */
    val items: MutableList<String> = mutableListOf()

    override
    fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SocialViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        return SocialViewHolder(layoutInflater.inflate(R.layout.item_social_link, parent, false))
    }

    override
    fun getItemCount(): Int {
        return items.size
    }

    override
    fun onBindViewHolder(holder: SocialViewHolder, position: Int) {
        val item: String = items[position]
        var icon: String = ""
        icon = findIcon(item)
        // findIcon("newItem") returns "newitem", which is not empty, so the sentinel has to be
        // excluded here or an icon lookup for it would start.
        if (icon.isNotEmpty() && item != "newItem") {
            // The icon appears and the placeholder hides only once the drawable is ready; until
            // then the row keeps its previous visibility.
            Glide.with(holder.itemView.iconSocial)
                .load(
                    "https://impact.example/social/$icon.png"
                )
                .into(object : CustomTarget<Drawable>() {
                    override
                    fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                        holder.itemView.iconSocial.setImageDrawable(resource)
                        holder.itemView.iconSocial.visibility = View.VISIBLE
                        holder.itemView.iconSocialLottie.visibility = View.GONE
                    }

                    override
                    fun onLoadCleared(placeholder: Drawable?) {
                    }
                })
        } else {
            // Reached for the sentinel row and whenever findIcon returns an empty name, for
            // example for an empty link.
            holder.itemView.iconSocial.visibility = View.GONE
            holder.itemView.iconSocialLottie.visibility = View.VISIBLE
        }
        if (item != "newItem") {
            holder.itemView.link.text = SpannableStringBuilder(item)
        } else {
            // The sentinel text is never shown; the row starts blank and focused for the new link.
            holder.itemView.link.text = SpannableStringBuilder("")
            holder.itemView.link.requestFocus()
        }
        // Once typing pauses for 500 ms, the text is stored at this row's index and the icon is
        // re-picked on the main thread. The holder's previous subscription, made for the row it
        // showed before, is disposed first.
        holder.textSubscription?.dispose()
        // textChanges emits the current text on subscribe, so about 500 ms after each bind the
        // shown text is written back and the icon looked up again, even without typing.
        holder.textSubscription = RxTextView.textChanges(holder.itemView.link)
            .debounce(500, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                try {
                    // Uses the position captured when this row was bound. Any exception in this
                    // block is caught, so it never reaches the subscription's error path.
                    items[position] = holder.itemView.link.text.toString()
                    var iconDecoded: String = ""
                    iconDecoded = findIcon(holder.itemView.link.text.toString())
                    // No sentinel check is needed here because this is the text actually in the
                    // field.
                    if (iconDecoded.isNotEmpty()) {
                        Glide.with(holder.itemView.iconSocial)
                            .load(
                                "https://impact.example/social/$iconDecoded.png"
                            )
                            .into(object : CustomTarget<Drawable>() {
                                override
                                fun onResourceReady(
                                    resource: Drawable,
                                    transition: Transition<in Drawable>?
                                ) {
                                    holder.itemView.iconSocial.setImageDrawable(resource)
                                    holder.itemView.iconSocial.visibility = View.VISIBLE
                                    holder.itemView.iconSocialLottie.visibility =
                                        View.GONE
                                }

                                override
                                fun onLoadCleared(placeholder: Drawable?) {
                                }
                            })
                    } else {
                        holder.itemView.iconSocial.visibility = View.GONE
                        holder.itemView.iconSocialLottie.visibility = View.VISIBLE
                    }
                } catch (e: Exception) {
                }
            }
        holder.itemView.delete.setOnClickListener {
            // With three rows, deleting index 0 removes it and then rebinds rows 0..1, so their
            // listeners and subscriptions capture their new positions.
            items.removeAt(position)
            notifyItemRemoved(position)
            notifyItemRangeChanged(position, items.size)
        }
    }

    // Reduces a link to its bare site name, e.g. "https://www.example.com/x" -> "example"
    private fun findIcon(link: String): String {
        // Lowercasing makes the icon file name the same whatever case the user typed.
        var iconDecoded: String = link.toLowerCase()
        if (iconDecoded.contains("://")) {
            iconDecoded = iconDecoded.split("://")[1]
        }
        if (iconDecoded.contains("www.")) {
            iconDecoded = iconDecoded.split("www.")[1]
        }
        // Drops a mobile subdomain, so "m.example.com" becomes "example.com".
        if (iconDecoded.startsWith("m.")) {
            iconDecoded = iconDecoded.removePrefix("m.")
        }
        if (iconDecoded.contains(".")) {
            // Keeps only the first label, so "blog.example.com" gives "blog"; text without a dot,
            // such as "example", comes back whole.
            iconDecoded = iconDecoded.split(".")[0]
        }
        return iconDecoded
    }

    fun setAll(links: List<String>) {
        // The links are copied into this adapter's own list, so the caller's list object is not
        // shared.
        items.clear()
        items.addAll(links)
        notifyDataSetChanged()
    }

    fun addLink(link: String) {
        // Inserts at the front only while fewer than 8 links exist; at 8 the call does nothing. A
        // full refresh is used because every existing row shifts down by one.
        if (items.size < 8) {
            items.add(0, link)
            notifyDataSetChanged()
        }
    }

    fun removeAll() {
        items.clear()
        notifyDataSetChanged()
    }

    inner class SocialViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Edit stream for the row this holder last showed, kept so the next bind can dispose it
         * before subscribing again.
         */
        var textSubscription: Disposable? = null
    }

}
