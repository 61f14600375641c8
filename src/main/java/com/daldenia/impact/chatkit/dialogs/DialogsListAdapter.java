/*
 * Holds conversations in a private list and binds each one into a row whose views are looked up
 * once per holder; any of the four views may be absent from the layout and is then skipped. The
 * list changes through setItems, addItems, clear and sortByLastMessageDate, each of which notifies
 * RecyclerView so rows are rebound. Click and long-click listeners are read when the tap happens,
 * so they can be set before or after rows are bound.
 */
package com.daldenia.impact.chatkit.dialogs;

import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.daldenia.impact.R;
import com.daldenia.impact.chatkit.commons.ImageLoader;
import com.daldenia.impact.chatkit.commons.models.IDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Adapter of a DialogsList. Each item is inflated from the layout given to the constructor, which
 * holds the views dialogAvatar, dialogName, dialogDate and dialogLastMessage.
 */
public class DialogsListAdapter<DIALOG extends IDialog> extends RecyclerView.Adapter<DialogsListAdapter.DialogViewHolder> {

    private final List<DIALOG> items = new ArrayList<>();
    private final int itemLayoutId;
    private final ImageLoader imageLoader;
    private OnDialogClickListener<DIALOG> onDialogClickListener;
    private OnDialogLongClickListener<DIALOG> onDialogLongClickListener;

    /**
     * imageLoader may be null; avatars are then left as the layout draws them.
     */
    public DialogsListAdapter(int itemLayoutId, ImageLoader imageLoader) {
        this.itemLayoutId = itemLayoutId;
        this.imageLoader = imageLoader;
    }

    @NonNull
    @Override
    public DialogViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false);
        return new DialogViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DialogViewHolder holder, int position) {
        // The dialog is held in a final local for the click handlers below; rebinding a recycled
        // holder replaces both handlers with ones for the new row.
        final DIALOG dialog = items.get(position);
        if (holder.name != null) {
            holder.name.setText(dialog.getDialogName());
        }
        if (holder.lastMessage != null) {
            holder.lastMessage.setText(dialog.getLastMessage());
        }
        if (holder.date != null) {
            holder.date.setText(formatDate(dialog.getLastMessageDate()));
        }
        if (holder.avatar != null && imageLoader != null) {
            imageLoader.loadImage(holder.avatar, dialog.getDialogPhoto());
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDialogClickListener != null) {
                    onDialogClickListener.onDialogClick(dialog);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onDialogLongClickListener != null) {
                    onDialogLongClickListener.onDialogLongClick(dialog);
                }
                // Reports the long press as consumed only when a listener exists, so without one
                // it is treated as unhandled.
                return onDialogLongClickListener != null;
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnDialogClickListener(OnDialogClickListener<DIALOG> onDialogClickListener) {
        this.onDialogClickListener = onDialogClickListener;
    }

    public void setOnDialogLongClickListener(OnDialogLongClickListener<DIALOG> onDialogLongClickListener) {
        this.onDialogLongClickListener = onDialogLongClickListener;
    }

    /**
     * Replaces the whole list.
     */
    public void setItems(List<DIALOG> dialogs) {
        items.clear();
        // The caller's list is copied into items, so later changes to it don't reach the adapter.
        items.addAll(dialogs);
        // All rows are rebound, since the old and new lists need not line up.
        notifyDataSetChanged();
    }

    public void addItems(List<DIALOG> dialogs) {
        // Start is the old size: with 3 rows and 2 new ones, positions 3 and 4 are announced as
        // inserted.
        int start = items.size();
        items.addAll(dialogs);
        notifyItemRangeInserted(start, dialogs.size());
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Newest conversation first; conversations without a last message go last.
     */
    public void sortByLastMessageDate() {
        Collections.sort(items, new Comparator<DIALOG>() {
            @Override
            public int compare(DIALOG o1, DIALOG o2) {
                Date d1 = o1.getLastMessageDate();
                Date d2 = o2.getLastMessageDate();
                // A null date compares greater than any date, so it sorts to the end; two nulls
                // tie.
                if (d1 == null) return d2 == null ? 0 : 1;
                if (d2 == null) return -1;
                // Arguments are reversed to give descending order: Monday's date sorts before
                // Sunday's. Collections.sort is stable, so ties keep their current order.
                return d2.compareTo(d1);
            }
        });
        notifyDataSetChanged();
    }

    /**
     * Time of day for today, otherwise day and month, e.g. "14:05" or "3 Mar".
     */
    private static String formatDate(Date date) {
        if (date == null) return "";
        // DateUtils.isToday compares against the device's current day, so the same date shows as a
        // time today and as day and month from tomorrow on.
        String pattern = DateUtils.isToday(date.getTime()) ? "HH:mm" : "d MMM";
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public interface OnDialogClickListener<DIALOG extends IDialog> {
        void onDialogClick(DIALOG dialog);
    }

    public interface OnDialogLongClickListener<DIALOG extends IDialog> {
        void onDialogLongClick(DIALOG dialog);
    }

    /**
     * A field stays null when the layout lacks its id; onBindViewHolder checks each one.
     */
    public static class DialogViewHolder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView name;
        final TextView date;
        final TextView lastMessage;

        DialogViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.dialogAvatar);
            name = itemView.findViewById(R.id.dialogName);
            date = itemView.findViewById(R.id.dialogDate);
            lastMessage = itemView.findViewById(R.id.dialogLastMessage);
        }
    }
}
