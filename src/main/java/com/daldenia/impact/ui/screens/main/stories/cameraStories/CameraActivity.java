package com.daldenia.impact.ui.screens.main.stories.cameraStories;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.daldenia.impact.R;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.VideoResult;
import com.otaliastudios.cameraview.controls.Mode;

import java.io.File;

/**
 * Takes a photo or a video for a new moment, or picks one from the gallery, and hands it to the
 * matching preview screen. The previews close this screen once the moment is posted.
 */
public class CameraActivity extends AppCompatActivity {

    /**
     * The open camera screen, which the preview screens finish after posting.
     */
    public static Activity activityCamera;

    private static final int PICK_FROM_GALLERY = 7;
    /**
     * Camera videos last at most as long as a trimmed gallery clip.
     */
    private static final int MAX_VIDEO_DURATION_MS = 32 * 1000;

    private CameraView camera;
    private long captureTime;
    private File folder = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        activityCamera = this;

        folder = new File(Environment.getExternalStorageDirectory() + "/impactCameraFiles/videosFomCamera/");
        if (!folder.exists())
            folder.mkdirs();

        camera = findViewById(R.id.camera);
        camera.setLifecycleOwner(this);
        camera.addCameraListener(new CameraListener() {
            @Override
            public void onPictureTaken(PictureResult result) {
                PicturePreviewActivity.setPictureResult(result);
                Intent intent = new Intent(CameraActivity.this, PicturePreviewActivity.class);
                intent.putExtra("delay", System.currentTimeMillis() - captureTime);
                startActivity(intent);
            }

            @Override
            public void onVideoTaken(VideoResult result) {
                VideoPreviewActivity.setVideoResult(result);
                startActivity(new Intent(CameraActivity.this, VideoPreviewActivity.class));
            }
        });

        findViewById(R.id.capturePicture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (camera.isTakingPicture() || camera.isTakingVideo()) return;
                camera.setMode(Mode.PICTURE);
                captureTime = System.currentTimeMillis();
                camera.takePicture();
            }
        });
        // The first tap starts recording, a second tap stops it.
        findViewById(R.id.captureVideo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (camera.isTakingVideo()) {
                    camera.stopVideo();
                    return;
                }
                if (camera.isTakingPicture()) return;
                camera.setMode(Mode.VIDEO);
                camera.takeVideo(new File(folder, System.currentTimeMillis() + ".mp4"), MAX_VIDEO_DURATION_MS);
            }
        });
        findViewById(R.id.openGallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
                startActivityForResult(intent, PICK_FROM_GALLERY);
            }
        });
    }

    /**
     * A picked video goes to the trimmer, a picked image to the gallery picture preview.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_FROM_GALLERY || resultCode != RESULT_OK || data == null || data.getData() == null)
            return;
        Uri uri = data.getData();
        String type = getContentResolver().getType(uri);
        if (type != null && type.startsWith("video/")) {
            Intent intent = new Intent(this, TrimmerActivity.class);
            intent.putExtra("EXTRA_INPUT_URI", uri);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, PicturePreviewGalleryActivity.class);
            intent.putExtra("capturedImage", uri.toString());
            startActivity(intent);
        }
    }
}
