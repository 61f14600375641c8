// Stand-in for ethanhua Skeleton's SkeletonScreen (com.ethanhua.skeleton, not served here).
package com.ethanhua.skeleton;

public interface SkeletonScreen {

    void show();

    void hide();
}
