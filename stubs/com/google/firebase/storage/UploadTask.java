// Stand-in for Cloud Storage's UploadTask (not served here): copies the bytes into the object's
// file in 256 KiB steps, then reports each step to the progress listeners and completes, on the
// main looper.
package com.google.firebase.storage;

import com.google.firebase.internal.Main;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {

    private static final int STEP = 256 * 1024;

    UploadTask() {
    }

    void upload(InputStream in, File file) throws IOException {
        // The whole input is held in memory before anything is written, unlike Cloud Storage,
        // which streams it up in chunks.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        byte[] data = bytes.toByteArray();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            int done = 0;
            do {
                int n = Math.min(STEP, data.length - done);
                out.write(data, done, n);
                done += n;
                TaskSnapshot snapshot = new TaskSnapshot(done, data.length);
                Main.post(() -> {
                    for (OnProgressListener<? super TaskSnapshot> listener : progressListeners) {
                        listener.onProgress(snapshot);
                    }
                });
            } while (done < data.length);
        }
        TaskSnapshot result = new TaskSnapshot(data.length, data.length);
        Main.post(() -> source.setResult(result));
    }

    void fail(Exception e) {
        Main.post(() -> source.setException(e));
    }

    public class TaskSnapshot {
        private final long bytesTransferred;
        private final long totalByteCount;

        TaskSnapshot(long bytesTransferred, long totalByteCount) {
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }
    }
}
