/*
 * Chains an upload task into a request for the uploaded file's download URL. A failed upload with
 * an exception rethrows it, so the returned URL task fails; otherwise ref.downloadUrl is returned.
 */
package com.daldenia.impact.ui.screens.main.messaging.message

import android.net.Uri
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.firebase.storage.StorageReference
import com.google.firebase.storage.UploadTask

class DownloadUrlContinuation(private val ref: StorageReference) :
    Continuation<UploadTask.TaskSnapshot, Task<Uri>> {
    override fun then(task: Task<UploadTask.TaskSnapshot>): Task<Uri> {
        return if (!task.isSuccessful) {
            if (task.exception != null) {
                throw task.exception!!
            } else {
                ref.downloadUrl
            }
        } else {
            ref.downloadUrl
        }
    }
}
