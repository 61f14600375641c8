// Stand-in for ethanhua Skeleton (com.ethanhua.skeleton, not served here): entry point for a RecyclerView's
// placeholder rows.
package com.ethanhua.skeleton;

import androidx.recyclerview.widget.RecyclerView;

public class Skeleton {

    public static RecyclerViewSkeletonScreen.Builder bind(RecyclerView recyclerView) {
        return new RecyclerViewSkeletonScreen.Builder(recyclerView);
    }
}
