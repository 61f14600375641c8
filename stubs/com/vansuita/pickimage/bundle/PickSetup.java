// Stand-in for vansuita PickImage's PickSetup (com.vansuita.pickimage.bundle, not served here): the chooser
// dialog's settings. Flip, max size, width, height, progress text, camera-to-pictures and video configure the
// library's own picking, which the app replaces with an IPickClick: they are kept and not used.
package com.vansuita.pickimage.bundle;

import android.graphics.Color;
import android.widget.LinearLayout;

import com.vansuita.pickimage.enums.EPickType;

import java.io.Serializable;

public class PickSetup implements Serializable {

    private String title = "Choose";
    private int backgroundColor = Color.WHITE;
    private int titleColor = Color.DKGRAY;
    private float dimAmount = 0.3f;
    private String cancelText = "Cancel";
    private EPickType[] pickTypes = {EPickType.CAMERA, EPickType.GALLERY};
    private int buttonOrientation = LinearLayout.VERTICAL;
    private int cameraIcon;
    private int galleryIcon;
    private boolean systemDialog;
    /**
     * Here no getter reads flip, max size, width, height, progress text, camera-to-pictures or
     * video back, unlike PickImage's PickSetup, which has getters for them.
     */
    private boolean flip;
    private int maxSize;
    private int width;
    private int height;
    private String progressText;
    private boolean cameraToPictures;
    private boolean video;

    public PickSetup setTitle(String title) {
        this.title = title;
        return this;
    }

    public PickSetup setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public PickSetup setTitleColor(int titleColor) {
        this.titleColor = titleColor;
        return this;
    }

    public PickSetup setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
        return this;
    }

    public PickSetup setFlip(boolean flip) {
        this.flip = flip;
        return this;
    }

    public PickSetup setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public PickSetup setMaxSize(int maxSize) {
        this.maxSize = maxSize;
        return this;
    }

    public PickSetup setWidth(int width) {
        this.width = width;
        return this;
    }

    public PickSetup setHeight(int height) {
        this.height = height;
        return this;
    }

    public PickSetup setPickTypes(EPickType... pickTypes) {
        this.pickTypes = pickTypes;
        return this;
    }

    public PickSetup setProgressText(String progressText) {
        this.progressText = progressText;
        return this;
    }

    public PickSetup setButtonOrientation(int buttonOrientation) {
        this.buttonOrientation = buttonOrientation;
        return this;
    }

    public PickSetup setCameraIcon(int cameraIcon) {
        this.cameraIcon = cameraIcon;
        return this;
    }

    public PickSetup setSystemDialog(boolean systemDialog) {
        this.systemDialog = systemDialog;
        return this;
    }

    public PickSetup setCameraToPictures(boolean cameraToPictures) {
        this.cameraToPictures = cameraToPictures;
        return this;
    }

    public PickSetup setGalleryIcon(int galleryIcon) {
        this.galleryIcon = galleryIcon;
        return this;
    }

    public PickSetup setVideo(boolean video) {
        this.video = video;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public float getDimAmount() {
        return dimAmount;
    }

    public String getCancelText() {
        return cancelText;
    }

    public EPickType[] getPickTypes() {
        return pickTypes;
    }

    public int getButtonOrientation() {
        return buttonOrientation;
    }

    public int getCameraIcon() {
        return cameraIcon;
    }

    public int getGalleryIcon() {
        return galleryIcon;
    }

    public boolean isSystemDialog() {
        return systemDialog;
    }
}
