/*
 * Shows a list of story groups as rows, each with a user name, a round avatar and a Lottie ring. A
 * tap on a row downloads that group's images and then opens MomentsDispalyActivity with the row
 * index. The groups live in the mutable items list: setAll, addAllToStart, removeAll and
 * updateAllUsersGroup change it and send the matching RecyclerView notice, while onBindViewHolder
 * and its click handlers read it by position. Each bind sets up the downloader and dirPath and
 * then picks one of three row modes: the current user, another user with unseen moments, or
 * another user who has seen them all.
 */
package com.daldenia.impact.ui.screens.main.stories

import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.downloader.Error
import com.downloader.OnDownloadListener
import com.downloader.PRDownloader
import com.downloader.PRDownloaderConfig
import com.daldenia.impact.R
import com.daldenia.impact.loadCircleImage
import com.daldenia.impact.model.Stories
import com.daldenia.impact.ui.screens.main.activity.MainActivity
import com.daldenia.impact.ui.screens.main.stories.cameraStories.file.FileUtils
import com.pawegio.kandroid.visible

import java.util.Arrays

/**
 * itemClickListener is called only from a long press on the current user's row. storyClickListener
 * is told of every tap, with the tapped group and its layout position, before any download starts.
 */
class StoriesListAdapter(private val itemClickListener: AddStoryClickListener, private val storyClickListener: OnStoryClickListener, private val avatarThumbnail: String) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var currentPickedGroup: Int = 0
    lateinit var onGroupClickListener: (String) -> Unit
    /**
     * Set on every bind, so it holds a value before any click handler of a bound row passes it to
     * PRDownloader as the target folder.
     */
    private lateinit var dirPath: String
    /**
     * Holds the id returned by the most recent download started from any row, and is set to 0 when
     * a download fails. It is shared by every row and every tap.
     */
    internal var downloadId: Int = 0
    var onAddClick: (() -> Unit)? = null
    /**
     * The rows in display order; getItemCount and every position lookup in the binder and the
     * click handlers read this list directly.
     */
    var items: ArrayList<Stories> = arrayListOf()

    /**
     * toSet keeps the first occurrence of each group, by the equals and hashCode of Stories, and
     * keeps their order, so [a, b, a] becomes [a, b].
     */
    fun removeArrayDuplicates(duplicates: ArrayList<Stories>): Array<Stories> {
        return duplicates.toSet().toTypedArray()
    }


    /**
     * Replaces the whole list with the given groups, in their given order, and redraws every row,
     * because notifyDataSetChanged gives no per-row change data.
     */
    fun setAll(groups: ArrayList<Stories>) {
        Arrays.toString(removeArrayDuplicates(groups))
        items.clear()
        items.addAll(groups)
        notifyDataSetChanged()
    }

    fun addAll(stories: ArrayList<Stories>) {
        val insertionPosition: Int = items.size
        items = ArrayList(stories)
        notifyItemRangeInserted(insertionPosition, stories.size)
    }

    /**
     * Prepends the groups and reports them as inserted at 0, so the existing rows shift down. For
     * example, with 3 rows and 2 new groups, the old row 0 becomes row 2, which is why the click
     * handlers read holder.layoutPosition.
     */
    fun addAllToStart(stories: ArrayList<Stories>) {
        items.addAll(0, stories)
        notifyItemRangeInserted(0, stories.size)
    }

    /**
     * Empties the list and redraws, leaving zero rows; updateAllUsersGroup then takes the insert
     * path.
     */
    fun removeAll() {
        items.clear()
        notifyDataSetChanged()
    }

    /**
     * Slot 0 holds the all-users group. It is replaced when the list is non-empty and inserted
     * when the list is empty, and row 0 is redrawn or inserted to match.
     */
    fun updateAllUsersGroup(story: Stories) {
        if (!items.isEmpty()) {
            items[0] = story
            notifyItemChanged(0)
        } else {
            items.add(0, story)
            notifyItemInserted(0)
        }
    }

    /**
     * All three branches inflate item_story, and getItemViewType always returns TYPE_STORY, so the
     * view type never changes how a row looks.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StoryViewHolder = when (viewType) {
        TYPE_ADD_STORY -> {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_story, parent, false)
            StoryViewHolder(view)
        }
        TYPE_STORY -> {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_story, parent, false)
            StoryViewHolder(view)
        }
        else -> {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_story, parent, false)
            StoryViewHolder(view)
        }
    }


    override fun getItemCount(): Int {
        return items.size
    }


    /**
     * Runs for every row the RecyclerView binds. It first sets up the downloader and dirPath,
     * which the click handlers below depend on, and then fills the row in one of three modes.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        Log.i("items.size", "${items.size}")

        // Enables the downloader's database and initializes it on each bind, before any click
        // handler in this row can call PRDownloader.download.
        val config = PRDownloaderConfig.newBuilder()
            .setDatabaseEnabled(true)
            .build()
        PRDownloader.initialize(holder.itemView.context, config)
        dirPath = FileUtils.getRootDirPath(holder.itemView.context)

        when (holder) {
            is StoryViewHolder -> {
                val story = items[position]

                // Current-user mode: the row is bound the same way whether or not its moments have
                // been seen, and it is the only mode with a long-press action.
                if (items[position].uid == MainActivity.CurrentUser.uid) {

                    holder.itemView.findViewById<TextView>(R.id.user_name).text = items[position].username
                    holder.itemView.findViewById<AppCompatImageView>(R.id.story_avatar_imageview).loadCircleImage(story.avatar, R.drawable.ic_placeholder_avatar)
                    // The ring is loaded and pinned at progress 0 to 0, so it shows still until a
                    // tap widens the range.
                    holder.itemView.findViewById<LottieAnimationView>(R.id.animationView).visible = true

                    holder.itemView.findViewById<LottieAnimationView>(R.id.animationView).setAnimation("storyThumbnailAnimation.json")
                    holder.itemView.findViewById<LottieAnimationView>(R.id.animationView).setMinAndMaxProgress(0F, 0F)

                    // Each tap restarts the ring as a loader and fetches every non-ad image again,
                    // whether or not the moment already has a uri.
                    holder.itemView.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            // position is the row's index in the last layout, the row the user
                            // tapped, not the one captured when it was bound, so rows moved by
                            // addAllToStart report their own group. The same index is used to read
                            // items and is passed to the display screen as the "index" extra.
                            val position = holder.layoutPosition
                            storyClickListener.onStoryClicked(items[position], position)

                            holder.itemView.findViewById<LottieAnimationView>(R.id.animationView).cancelAnimation()
                            holder.itemView.findViewById<LottieAnimationView>(R.id.animationView).setMinAndMaxProgress(0F, 5F)
                            holder.itemView.findViewById<LottieAnimationView>(R.id.animationView).playAnimation()
                            holder.itemView.findViewById<LottieAnimationView>(R.id.animationView).loop(true)

                            // Only moments with type "image" and ads false are counted and
                            // fetched; for example, an image, a video and an ad image give a count
                            // of 1. The count is a local var that the download callbacks below
                            // share and lower.
                            var countPhotos = items[position].momentzs.count { it.type=="image" && !it.ads }

                            if (countPhotos > 0) {
                                for (i in 0 until items[position].momentzs.size) {
                                    var moment = items[position].momentzs[i]
                                    if (moment.type == "image" && !moment.ads) {

                                        // Keeps the part of the URL after "com/o/", or the whole
                                        // URL if that text is missing. For example, "x/com/o/name"
                                        // becomes "name", which is saved in dirPath as "name.jpg".
                                        var pathOfMomentImage = moment.url.toString().substringAfter("com/o/")

                                        // One download is started per counted image, all at once;
                                        // the loop does not wait for any of them.
                                        downloadId = PRDownloader.download(moment.url, dirPath, pathOfMomentImage + ".jpg").build().start(
                                            object : OnDownloadListener {
                                                override fun onDownloadComplete() {
                                                    Log.i("pathOfMomentImage", "" + pathOfMomentImage)
                                                    // uri gets only the file name, without dirPath, so
                                                    // readers of uri must join it to the same folder.
                                                    moment.uri = moment.url.toString().substringAfter("com/o/") + ".jpg"
                                                    Log.i("uriLocal", "" + moment.uri.toString())
                                                    // When the last success brings the count from 1 to
                                                    // 0, the loader is stopped and the display screen
                                                    // opens with the tap-time position. For example,
                                                    // with 2 images, the first completion leaves 1 and
                                                    // the second opens the screen.
                                                    countPhotos -= 1
                                                    if (countPhotos == 0) {
                                                        holder.itemView.findViewById<LottieAnimationView>(R.id.animationView).setMinAndMaxProgress(0F, 0F)
                                                        holder.itemView.context.startActivity(Intent(holder.itemView.context, MomentsDispalyActivity::class.java).putExtra("index", position))
                                                    }
                                                }

                                                override fun onError(e: Error?) {
                                                    // A failed download does not lower countPhotos, so
                                                    // after any failure this tap never opens the display
                                                    // screen; the loader is stopped instead.
                                                    downloadId = 0
                                                    holder.itemView.findViewById<LottieAnimationView>(R.id.animationView).setMinAndMaxProgress(0F, 0F)

                                                }

                                            })
                                    }
                                }
                            } else {
                                holder.itemView.findViewById<LottieAnimationView>(R.id.animationView).setMinAndMaxProgress(0F, 0F)
                                holder.itemView.context.startActivity(Intent(holder.itemView.context, MomentsDispalyActivity::class.java).putExtra("index", position))
                            }
                        }

                    })
                    // Returning true uses up the long press, so no normal click is delivered after
                    // it.
                    holder.itemView.setOnLongClickListener {
                        itemClickListener.onItemClicked()
                        true
                    }

                } else {
                    // Rows are recycled, so a holder that last showed the current user would keep
                    // that long-press action without this line.
                    holder.itemView.setOnLongClickListener(null)

                    // Unseen mode: totalMomentsSee lower than the number of moments, for example 2
                    // of 5, means the group still has moments left to see.
                    if (items[position].totalMomentsSee < items[position].momentzs.size) {
                        holder.itemView.findViewById<TextView>(R.id.user_name).text = items[position].username
                        holder.itemView.findViewById<AppCompatImageView>(R.id.story_avatar_imageview).loadCircleImage(story.avatar, R.drawable.ic_placeholder_avatar)
                        holder.itemView.findViewById<LottieAnimationView>(R.id.animationView).visible = true

                        holder.itemView.findViewById<LottieAnimationView>(R.id.animationView).setAnimation("storyThumbnailAnimation.json")
                        holder.itemView.findViewById<LottieAnimationView>(R.id.animationView).setMinAndMaxProgress(0F, 0F)
                        // Unlike current-user mode, the ring starts playing at bind time, still
                        // inside the 0 to 0 range.
                        holder.itemView.findViewById<LottieAnimationView>(R.id.animationView).playAnimation()
                        holder.itemView.findViewById<LottieAnimationView>(R.id.animationView).loop(true)

                        holder.itemView.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(view: View) {
                                val position = holder.layoutPosition
                                storyClickListener.onStoryClicked(items[position], position)

                                holder.itemView.findViewById<LottieAnimationView>(R.id.animationView).cancelAnimation()
                                holder.itemView.findViewById<LottieAnimationView>(R.id.animationView).setMinAndMaxProgress(0F, 5F)
                                holder.itemView.findViewById<LottieAnimationView>(R.id.animationView).playAnimation()
                                holder.itemView.findViewById<LottieAnimationView>(R.id.animationView).loop(true)

                                Log.i("canSeen", "${items[position].canSeen}")
                                // The same count, download and decrement flow as in current-user
                                // mode, again downloading every counted image whatever its uri
                                // holds.
                                var countPhotos = items[position].momentzs.count { it.type=="image" && !it.ads }
                                if (countPhotos > 0) {
                                    for (i in 0 until items[position].momentzs.size) {
                                        var moment = items[position].momentzs[i]
                                        if (moment.type == "image" && !moment.ads) {
                                            var pathOfMomentImage = moment.url.toString().substringAfter("com/o/")

                                            downloadId = PRDownloader.download(moment.url, dirPath, pathOfMomentImage + ".jpg").build().start(
                                                object : OnDownloadListener {
                                                    override fun onDownloadComplete() {
                                                        Log.i("pathOfMomentImage", "" + pathOfMomentImage)
                                                        moment.uri = moment.url.toString().substringAfter("com/o/") + ".jpg"
                                                        Log.i("uriLocal", "" + moment.uri.toString())
                                                        countPhotos -= 1
                                                        if (countPhotos == 0) {
                                                            holder.itemView.findViewById<LottieAnimationView>(R.id.animationView).setMinAndMaxProgress(0F, 0F)
                                                            holder.itemView.context.startActivity(Intent(holder.itemView.context, MomentsDispalyActivity::class.java).putExtra("index", position))
                                                        }
                                                    }

                                                    // As in current-user mode, a failure stops the ring
                                                    // without lowering the count, so this tap never
                                                    // reaches the display screen.
                                                    override fun onError(e: Error?) {
                                                        downloadId = 0
                                                        holder.itemView.findViewById<LottieAnimationView>(R.id.animationView).setMinAndMaxProgress(0F, 0F)

                                                    }

                                                })
                                        }
                                    }
                                } else {
                                    // With no images to fetch, both loaders are stopped and the
                                    // screen opens at once, without a download.
                                    holder.itemView.findViewById<LottieAnimationView>(R.id.animationViewWhiteLoader).cancelAnimation()
                                    holder.itemView.findViewById<LottieAnimationView>(R.id.animationView).cancelAnimation()
                                    holder.itemView.findViewById<LottieAnimationView>(R.id.animationView).setMinAndMaxProgress(0F, 0F)
                                    holder.itemView.findViewById<LottieAnimationView>(R.id.animationViewWhiteLoader).visibility = View.INVISIBLE
                                    holder.itemView.context.startActivity(Intent(holder.itemView.context, MomentsDispalyActivity::class.java).putExtra("index", position))
                                }
                            }

                        })
                    } else {
                        // Seen mode: only the name and avatar are bound here; the white loader is
                        // set up only when the row is tapped.
                        holder.itemView.findViewById<TextView>(R.id.user_name).text = items[position].username
                        holder.itemView.findViewById<AppCompatImageView>(R.id.story_avatar_imageview).loadCircleImage(story.avatar, R.drawable.ic_placeholder_avatar)

                        // This is the only mode that reuses downloads: images that already have a
                        // uri are counted straight away, and only the rest are fetched.
                        holder.itemView.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(view: View) {
                                val position = holder.layoutPosition
                                storyClickListener.onStoryClicked(items[position], position)

                                // A separate white loader view shows progress in this mode, and it
                                // is hidden again on completion, on failure or when there is
                                // nothing to fetch.
                                holder.itemView.findViewById<LottieAnimationView>(R.id.animationViewWhiteLoader).visible = true
                                holder.itemView.findViewById<LottieAnimationView>(R.id.animationViewWhiteLoader).setAnimation("white_loader.json")
                                holder.itemView.findViewById<LottieAnimationView>(R.id.animationViewWhiteLoader).setMinAndMaxProgress(0F, 6F)
                                holder.itemView.findViewById<LottieAnimationView>(R.id.animationViewWhiteLoader).playAnimation()
                                holder.itemView.findViewById<LottieAnimationView>(R.id.animationViewWhiteLoader).loop(true)

                                // Cached images lower the count inside the loop itself. For
                                // example, with 3 images of which 2 are cached, the count falls
                                // from 3 to 1 during the loop and the one download brings it to 0;
                                // if all 3 are cached, the screen opens from inside the loop with
                                // no download at all.
                                var countPhotos = items[position].momentzs.count { it.type=="image" && !it.ads }
                                if (countPhotos > 0) {
                                    for (i in 0 until items[position].momentzs.size) {
                                        var moment = items[position].momentzs[i]
                                        if (moment.type == "image" && !moment.ads) {

                                            // Already downloaded images are counted without fetching them again
                                            if (moment.uri != null) {
                                                countPhotos -= 1
                                                Log.i("uriMomentFound", "" + moment.uri.toString())
                                                if (countPhotos == 0) {
                                                    holder.itemView.findViewById<LottieAnimationView>(R.id.animationViewWhiteLoader).cancelAnimation()
                                                    holder.itemView.findViewById<LottieAnimationView>(R.id.animationViewWhiteLoader).visibility = View.INVISIBLE
                                                    holder.itemView.context.startActivity(Intent(holder.itemView.context, MomentsDispalyActivity::class.java).putExtra("index", position))
                                                }
                                            } else {

                                                var pathOfMomentImage = moment.url.toString().substringAfter("com/o/")

                                                downloadId = PRDownloader.download(moment.url, dirPath, pathOfMomentImage + ".jpg").build().start(
                                                    object : OnDownloadListener {
                                                        override fun onDownloadComplete() {
                                                            Log.i("pathOfMomentImage", "" + pathOfMomentImage)
                                                            // Storing the name here marks the image as cached,
                                                            // so a later tap on this row in seen mode skips
                                                            // downloading it.
                                                            moment.uri = moment.url.toString().substringAfter("com/o/") + ".jpg"
                                                            Log.i("uriLocal", "" + moment.uri.toString())
                                                            countPhotos -= 1
                                                            if (countPhotos == 0) {
                                                                holder.itemView.findViewById<LottieAnimationView>(R.id.animationViewWhiteLoader).cancelAnimation()
                                                                holder.itemView.findViewById<LottieAnimationView>(R.id.animationViewWhiteLoader).visibility = View.INVISIBLE
                                                                holder.itemView.context.startActivity(Intent(holder.itemView.context, MomentsDispalyActivity::class.java).putExtra("index", position))
                                                            }
                                                        }

                                                        // The count stays above 0 after a failure, so the
                                                        // screen is not opened, and the white loader is
                                                        // hidden so the row looks idle again.
                                                        override fun onError(e: Error?) {
                                                            downloadId = 0
                                                            holder.itemView.findViewById<LottieAnimationView>(R.id.animationViewWhiteLoader).cancelAnimation()
                                                            holder.itemView.findViewById<LottieAnimationView>(R.id.animationViewWhiteLoader).visibility = View.INVISIBLE

                                                        }

                                                    })

                                            }

                                        }
                                    }
                                } else {
                                    // No counted images: the white loader that the tap just
                                    // started is stopped and hidden, and the display screen opens
                                    // right away.
                                    holder.itemView.findViewById<LottieAnimationView>(R.id.animationViewWhiteLoader).cancelAnimation()
                                    holder.itemView.findViewById<LottieAnimationView>(R.id.animationViewWhiteLoader).visibility = View.INVISIBLE
                                    holder.itemView.context.startActivity(Intent(holder.itemView.context, MomentsDispalyActivity::class.java).putExtra("index", position))
                                }
                            }

                        })
                    }
                }

            }
        }
    }

    /**
     * Every row reports TYPE_STORY, so TYPE_ADD_STORY is never returned here and its branch in
     * onCreateViewHolder is never chosen from this method.
     */
    override fun getItemViewType(position: Int): Int {
        return TYPE_STORY

    }


    companion object {
        const val TYPE_ADD_STORY = 0
        const val TYPE_STORY = 1
    }

    /**
     * Inner, so it holds a reference to the adapter. The binder reaches its child views through
     * itemView.findViewById on every use instead of caching them.
     */
    inner class StoryViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
