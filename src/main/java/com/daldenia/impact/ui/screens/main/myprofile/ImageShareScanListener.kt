/*
 * Scan-completed callback that ignores its path and URI, for callers needing a
 * MediaScannerConnection listener.
 */
package com.daldenia.impact.ui.screens.main.myprofile

import android.media.MediaScannerConnection
import android.net.Uri

internal object ImageShareScanListener : MediaScannerConnection.OnScanCompletedListener {
    override fun onScanCompleted(path: String?, uri: Uri?) {}
}
