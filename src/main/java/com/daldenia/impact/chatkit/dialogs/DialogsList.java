/*
 * RecyclerView subclass whose typed setAdapter installs a default item animator and a
 * top-to-bottom vertical linear layout before attaching the adapter, so callers need not set a
 * layout manager themselves.
 */
package com.daldenia.impact.chatkit.dialogs;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daldenia.impact.chatkit.commons.models.IDialog;

/**
 * A vertical list of conversations, filled by a DialogsListAdapter.
 */
public class DialogsList extends RecyclerView {

    public DialogsList(Context context) {
        super(context);
    }

    public DialogsList(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DialogsList(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Overloads rather than overrides RecyclerView.setAdapter, so only a call whose argument has
     * the static type DialogsListAdapter gets this setup.
     */
    public <DIALOG extends IDialog> void setAdapter(DialogsListAdapter<DIALOG> adapter) {
        setItemAnimator(new DefaultItemAnimator());
        setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        super.setAdapter(adapter);
    }
}
