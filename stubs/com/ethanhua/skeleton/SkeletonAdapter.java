// Stand-in for ethanhua Skeleton's SkeletonAdapter (com.ethanhua.skeleton, not served here): count rows of the
// placeholder layout, each wrapped in a ShimmerLayout when shimmer is on.
package com.ethanhua.skeleton;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

class SkeletonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int itemCount;
    private final int layoutReference;
    private final boolean shimmer;
    private final int shimmerDuration;
    private final int shimmerAngle;

    SkeletonAdapter(int itemCount, int layoutReference, boolean shimmer, int shimmerDuration, int shimmerAngle) {
        this.itemCount = itemCount;
        this.layoutReference = layoutReference;
        this.shimmer = shimmer;
        this.shimmerDuration = shimmerDuration;
        this.shimmerAngle = shimmerAngle;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext()).inflate(layoutReference, parent, false);
        if (shimmer) {
            ViewGroup.LayoutParams params = item.getLayoutParams();
            ShimmerLayout layout = new ShimmerLayout(parent.getContext(), shimmerDuration, shimmerAngle);
            layout.setLayoutParams(params);
            layout.addView(item, new FrameLayout.LayoutParams(params.width, params.height));
            item = layout;
        }
        return new RecyclerView.ViewHolder(item) {
        };
    }

    /**
     * Binds nothing. In this stub the ShimmerLayout gets its duration and angle once, when the row
     * is created. The library's adapter sets the shimmer options and starts the shimmer animation
     * on each bind.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }
}
