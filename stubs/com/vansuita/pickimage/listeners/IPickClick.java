// Stand-in for vansuita PickImage's IPickClick (com.vansuita.pickimage.listeners, not served here).
package com.vansuita.pickimage.listeners;

public interface IPickClick {

    void onCameraClick();

    void onGalleryClick();
}
