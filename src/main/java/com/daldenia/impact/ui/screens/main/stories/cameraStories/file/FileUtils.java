package com.daldenia.impact.ui.screens.main.stories.cameraStories.file;

import android.content.Context;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import java.io.File;

/**
 * Folder where story images are downloaded before they are shown.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * The app's external files folder when external storage is mounted, its internal files folder
     * otherwise.
     */
    public static String getRootDirPath(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File file = ContextCompat.getExternalFilesDirs(context.getApplicationContext(), null)[0];
            if (file != null) {
                return file.getAbsolutePath();
            }
        }
        return context.getApplicationContext().getFilesDir().getAbsolutePath();
    }
}
