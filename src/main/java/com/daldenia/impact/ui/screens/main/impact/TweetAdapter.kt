/*
 * Shows a feed of tweets in a RecyclerView, and each row is built by TweetViewHolder from the
 * item_tweet layout. Callers add batches through addAllToEnd and addAllToStart. Both change the
 * backing list only inside runnables posted to the adapter's handler, so the list change and its
 * insert notice happen in one step on that handler's thread. Binding reads the tweet at the bound
 * position and fills in avatar, sender, image, content, link and relative age. Taps are routed
 * out: avatar and name go to Host.showProfileFragment, the image opens DisplayImage, and the row
 * calls onTweetClick with the link.
 */
package com.daldenia.impact.ui.screens.main.impact

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.daldenia.impact.R
import com.daldenia.impact.loadCircleImage
import com.daldenia.impact.model.Tweet
import com.daldenia.impact.model.User
import kotlinx.android.extensions.CacheImplementation
import kotlinx.android.extensions.ContainerOptions
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_tweet.*

class TweetAdapter(
    private val context: Context?,
    val host: Host,
    val isMyTweetsFragment: Boolean,
    val onTweetClick: (String) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The screen listing the tweets: ImpactFragment, or TweetFragment in my-tweets mode.
     */
    interface Host {
        fun showProfileFragment(userId: String)
        fun scrollToTop()
    }

    // Backing list read by getItemCount and onBindViewHolder, and changed only by the posted
    // runnables below.
    private var items = mutableListOf<Tweet>()
    private var user: User? = null
    // Built with no explicit looper, so it posts to the looper of the thread that constructs the
    // adapter.
    private val handler = Handler()

    companion object {
        private const val TYPE_HEADER = 0
        private const val TYPE_TWEET = 1
        // Durations in milliseconds: MINUTE is 60,000, NOW_INTERVAL is 300,000 (five minutes),
        // MINUTES_INTERVAL is 3,600,000 (one hour) and HOURS_INTERVAL is 86,400,000 (one day).
        // They set the bands of the age label in bindView.
        private const val MINUTE: Long = 1000 * 60
        private const val NOW_INTERVAL: Long = MINUTE * 5
        private const val MINUTES_INTERVAL: Long = MINUTE * 60
        private const val HOURS_INTERVAL: Long = MINUTES_INTERVAL * 24
    }

    // Appends at the current end, so the inserted range starts at the old size: with 20 rows and
    // 10 new tweets it notifies positions 20 to 29.
    fun addAllToEnd(tweets: List<Tweet>) {
        handler.post(object : Runnable {
            override fun run() {
                val prevSize = items.size
                items.addAll(tweets)
                notifyItemRangeInserted(prevSize, tweets.size)
            }
        })
    }

    // Puts the tweets at position 0 and then asks the host to scroll up so they are seen. Any
    // exception from the insert, the notice or the scroll is printed and recorded to Crashlytics
    // instead of leaving the posted runnable.
    fun addAllToStart(tweets: List<Tweet>) {
        handler.post(object : Runnable {
            override fun run() {
                try {
                    items.addAll(0, tweets)
                    notifyItemRangeInserted(0, tweets.size)
                    host.scrollToTop()
                } catch (e: Exception) {
                    e.printStackTrace()
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            }
        })
    }

    // Every position reports TYPE_TWEET, so onCreateViewHolder ignores viewType and always
    // inflates item_tweet.
    override fun getItemViewType(position: Int): Int {
        return TYPE_TWEET
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_tweet, parent, false)
        return TweetViewHolder(view, host)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever returns a TweetViewHolder.
        val tweetHolder: TweetViewHolder = holder as TweetViewHolder

        tweetHolder.bindView(context, items[position], onTweetClick)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    // HASH_MAP caching lets the synthetic view properties find each view once per holder instead
    // of on every bind.
    @ContainerOptions(cache = CacheImplementation.HASH_MAP)
    class TweetViewHolder(
        override val containerView: View, val host: Host
    ) : RecyclerView.ViewHolder(containerView), LayoutContainer {

        /**
         * Sets every view's content, visibility and click listener on each call, since the holder
         * is reused for other tweets.
         */
        fun bindView(context: Context?, item: com.daldenia.impact.model.Tweet, onTweetClick: (String) -> Unit) {
            try {
                // If reading the user or loading the avatar throws, the catch below falls back to
                // the placeholder and an empty name. The listeners check item.user before calling
                // the host.
                tweet_item_icon_imageview.loadCircleImage(item.user.avatarThumbnail, R.drawable.ic_placeholder_avatar)
                tweet_item_icon_imageview.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        item.user?.let {
                            host.showProfileFragment(it.uid)
                        }
                    }
                })
                tweet_item_sender_textview.text = item.user.name
                tweet_item_sender_textview.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        item.user?.let {
                            host.showProfileFragment(it.uid)
                        }
                    }
                })
            } catch (e: java.lang.Exception) {
                // Resets the avatar and name so a recycled row does not keep the previous tweet's.
                tweet_item_icon_imageview.loadCircleImage("", R.drawable.ic_placeholder_avatar)
                tweet_item_sender_textview.text = ""
                FirebaseCrashlytics.getInstance().recordException(e)
                e.printStackTrace()
            }

            // The image is shown only for a non-null, non-empty URL. Glide center-crops it into
            // the view, and a tap opens DisplayImage with the URL under the "image" extra, both
            // using the adapter's context.
            if (item.imageUrl != null && item.imageUrl.isNotEmpty()) {
                tweet_item_image.visibility = View.VISIBLE
                tweet_item_image.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val intent = Intent(context, DisplayImage::class.java)
                        intent.putExtra("image", item.imageUrl)
                        context!!.startActivity(intent)
                    }
                })
                val requestOptions = RequestOptions()
                    .transforms(CenterCrop())
                Glide.with(context!!)
                    .load(item.imageUrl)
                    .apply(requestOptions)
                    .into(tweet_item_image!!)
            } else {
                // A recycled row must not keep the previous tweet's image.
                tweet_item_image.visibility = View.GONE
            }

            tweet_item_content_textview.text = item.content
            // With a link, the link text is shown and a tap anywhere on the row passes the link to
            // onTweetClick. Without one, the row listener is cleared so a recycled row does not
            // fire the previous tweet's link.
            if (item.link != null && item.link.isNotEmpty()) {
                tweet_link_image.text = item.link
                tweet_link_image.visibility = View.VISIBLE
                itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        onTweetClick(item.link)
                    }
                })
            } else {
                tweet_link_image.visibility = View.GONE
                itemView.setOnClickListener(null)
            }

            // Relative age of the tweet: "Now", minutes, hours, then days
            val now = System.currentTimeMillis()
            // Integer division truncates within each band: 3 minutes gives "Now", 42 minutes gives
            // "42 min ago", 90 minutes gives "1 hours ago" and 50 hours gives "2 days".
            val elapsedTime = now - item.date.time
            if (elapsedTime < NOW_INTERVAL) tweet_item_date_textview.text = "Now"
            else if (elapsedTime < MINUTES_INTERVAL) tweet_item_date_textview.text = "${(elapsedTime / MINUTE)} min ago"
            else if (elapsedTime < HOURS_INTERVAL) tweet_item_date_textview.text = "${(elapsedTime / MINUTES_INTERVAL)} hours ago"
            else {
                tweet_item_date_textview.text = (elapsedTime / HOURS_INTERVAL).run {
                    // Singular only for exactly one day, so anything from 1 day up to just under 2
                    // days reads "1 day".
                    if (this == 1L) "$this day"
                    else "$this days"
                }
            }
        }
    }
}
