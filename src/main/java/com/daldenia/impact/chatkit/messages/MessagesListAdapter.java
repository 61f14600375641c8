/*
 * Keeps each message in a wrapper that holds its selection flag, asks MessageHolders for the view
 * type and holder of each position, and binds messages newest first. The selection state (each
 * wrapper's flag plus selectedItemsCount and isSelectionModeEnabled) is changed by the click
 * handlers, clear and unselectAllItems, and a tap in selection mode reports the new count to the
 * SelectionListener. MessagesList supplies the layout manager used for scrolling and forwards
 * load-more requests through onLoadMore.
 */
package com.daldenia.impact.chatkit.messages;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.daldenia.impact.chatkit.commons.ImageLoader;
import com.daldenia.impact.chatkit.commons.models.IMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Adapter of a MessagesList. Position 0 is the newest message; the list is laid out from the
 * bottom, so addToStart puts a message at the bottom of the screen.
 */
public class MessagesListAdapter<MESSAGE extends IMessage> extends RecyclerView.Adapter<MessageHolders.BaseMessageViewHolder> {

    private final String senderId;
    private final MessageHolders holders;
    private final ImageLoader imageLoader;
    private final List<Wrapper<MESSAGE>> items = new ArrayList<>();
    /**
     * Null until MessagesList.setAdapter passes its layout manager; scrolltostart does nothing
     * before then.
     */
    private RecyclerView.LayoutManager layoutManager;

    private OnMessageClickListener<MESSAGE> onMessageClickListener;
    private OnMessageLongClickListener<MESSAGE> onMessageLongClickListener;
    private OnLoadMoreListener loadMoreListener;
    private SelectionListener selectionListener;
    private boolean isSelectionModeEnabled;
    /**
     * Number of wrappers whose isSelected is true, kept in step by the click handler, clear and
     * unselectAllItems.
     */
    private int selectedItemsCount;

    public MessagesListAdapter(String senderId, MessageHolders holders, ImageLoader imageLoader) {
        this.senderId = senderId;
        this.holders = holders;
        this.imageLoader = imageLoader;
    }

    @NonNull
    @Override
    public MessageHolders.BaseMessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return holders.getHolder(parent, viewType, imageLoader);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull MessageHolders.BaseMessageViewHolder holder, int position) {
        final Wrapper<MESSAGE> wrapper = items.get(position);
        // Selection lives in the wrapper, not the holder, so a recycled holder takes the flag of
        // the message it now shows.
        holder.isSelected = wrapper.isSelected;
        holder.itemView.setSelected(wrapper.isSelected);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps toggle selection only while a selection listener exists and the mode is on;
                // otherwise they report a plain click.
                if (selectionListener != null && isSelectionModeEnabled) {
                    wrapper.isSelected = !wrapper.isSelected;
                    // Example: with two messages selected, deselecting one gives 1; deselecting
                    // the other gives 0 and ends the mode.
                    selectedItemsCount += wrapper.isSelected ? 1 : -1;
                    if (selectedItemsCount == 0) {
                        isSelectionModeEnabled = false;
                    }
                    // The position is looked up at tap time rather than taken from bind time,
                    // because messages added at the start shift positions.
                    notifyItemChanged(items.indexOf(wrapper));
                    selectionListener.onSelectionChanged(selectedItemsCount);
                } else if (onMessageClickListener != null) {
                    onMessageClickListener.onMessageClick(wrapper.item);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (selectionListener == null) {
                    if (onMessageLongClickListener != null) {
                        onMessageLongClickListener.onMessageLongClick(wrapper.item);
                    }
                } else {
                    // A long press starts selecting, and selects the pressed message.
                    isSelectionModeEnabled = true;
                    // performClick runs the tap handler above, which now sees the mode on and
                    // toggles this message.
                    view.performClick();
                }
                // Always consumes the long press, even with no listener, so no plain click follows
                // it.
                return true;
            }
        });
        holder.onBind(wrapper.item);
    }

    @Override
    public int getItemViewType(int position) {
        return holders.getViewType(items.get(position).item, senderId);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Adds the newest message; with scroll true the list moves to show it.
     */
    public void addToStart(MESSAGE message, boolean scroll) {
        // Inserting at 0 shifts every existing message down one position.
        items.add(0, new Wrapper<>(message));
        notifyItemRangeInserted(0, 1);
        if (scroll) {
            scrolltostart();
        }
    }

    /**
     * Adds older messages after the ones shown. reverse true means the list is oldest first.
     */
    public void addToEnd(List<MESSAGE> messages, boolean reverse) {
        if (reverse) {
            // Reverses the caller's list in place, so the caller sees it reordered after the call.
            Collections.reverse(messages);
        }
        int oldSize = items.size();
        for (MESSAGE message : messages) {
            items.add(new Wrapper<>(message));
        }
        // Example: 10 messages plus 3 older ones announces positions 10 to 12 as inserted.
        notifyItemRangeInserted(oldSize, messages.size());
    }

    public void scrolltostart() {
        if (layoutManager != null) {
            // Position 0 is the newest message, which the reversed layout shows at the bottom.
            layoutManager.scrollToPosition(0);
        }
    }

    public void clear() {
        items.clear();
        // Selection is reset along with the items, so no mode survives an empty list; the
        // selection listener is not called here.
        selectedItemsCount = 0;
        isSelectionModeEnabled = false;
        notifyDataSetChanged();
    }

    public void setOnMessageClickListener(OnMessageClickListener<MESSAGE> onMessageClickListener) {
        this.onMessageClickListener = onMessageClickListener;
    }

    public void setOnMessageLongClickListener(OnMessageLongClickListener<MESSAGE> onMessageLongClickListener) {
        this.onMessageLongClickListener = onMessageLongClickListener;
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    /**
     * After this a long press selects messages instead of reporting a long click, and later
     * taps add or remove messages until none is selected.
     */
    public void enableSelectionMode(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void unselectAllItems() {
        for (Wrapper<MESSAGE> wrapper : items) {
            wrapper.isSelected = false;
        }
        selectedItemsCount = 0;
        isSelectionModeEnabled = false;
        // Every row is rebound so no selected look remains; the listener then hears a count of 0.
        notifyDataSetChanged();
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(0);
        }
    }

    /**
     * Called by MessagesList's scroll listener when the oldest shown messages come near.
     */
    void onLoadMore(int page, int totalItemsCount) {
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore(page, totalItemsCount);
        }
    }

    /**
     * Pairs a message with its selection flag; the item stays fixed while the flag flips.
     */
    private static class Wrapper<DATA> {
        final DATA item;
        boolean isSelected;

        Wrapper(DATA item) {
            this.item = item;
        }
    }

    public interface OnMessageClickListener<MESSAGE extends IMessage> {
        void onMessageClick(MESSAGE message);
    }

    public interface OnMessageLongClickListener<MESSAGE extends IMessage> {
        void onMessageLongClick(MESSAGE message);
    }

    public interface OnLoadMoreListener {
        void onLoadMore(int page, int totalItemsCount);
    }

    public interface SelectionListener {
        void onSelectionChanged(int count);
    }
}
