/*
 * Plays back a just-recorded camera video handed over through a static setter, and lets the user
 * post it as a public or private moment. setVideoResult must be called before this activity
 * starts, or onCreate closes the screen at once. Choosing public or private restyles the three
 * buttons and rebinds the add button. The add button then closes the camera screen, passes the
 * file URI and the visibility to MainActivity's createMoment, and finishes this screen. The static
 * result survives recreation on a configuration change and is cleared on any other destroy.
 */
package com.daldenia.impact.ui.screens.main.stories.cameraStories;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.daldenia.impact.R;
import com.daldenia.impact.ui.screens.main.activity.MainActivity;
import com.otaliastudios.cameraview.VideoResult;
import com.otaliastudios.cameraview.size.AspectRatio;

import java.io.File;

public class VideoPreviewActivity extends AppCompatActivity {

    String typeOfFile = "video";
    Button public_button, private_button, add_button;
    ImageView fragmentHomeBack;
    Boolean isPrivate = false;
    /**
     * Static so the camera screen can set it before starting this activity; it outlives each
     * activity instance until onDestroy clears it.
     */
    private static VideoResult videoResult;
    public static void setVideoResult(VideoResult result) {
        videoResult = result;
    }

    private VideoView videoView;
    ImageView imageView;
    private File folder = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_preview );

        // API level 26 gets an unspecified orientation; every other level is locked to portrait.
        if(Build.VERSION.SDK_INT == 26)
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        else
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        folder = new File(Environment.getExternalStorageDirectory() + "/impactCameraFiles/videosFomCamera/");
        if (!folder.exists()){
             folder.mkdirs();

        }


        // Copied into a final local so the prepared listener can still call isSnapshot after the
        // static field is reset.
        final VideoResult result = videoResult;
        // With no result there is nothing to play, so the screen closes before any view lookup or
        // listener setup touches it.
        if (result == null) {
            finish();
            return;
        }

        fragmentHomeBack = findViewById(R.id.fragmentHomeBack);
        fragmentHomeBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        public_button = findViewById(R.id.public_button);
        private_button = findViewById(R.id.private_button);
        add_button = findViewById(R.id.add_button);
        videoView = findViewById(R.id.video);

        // A tap resumes playback only when the video is stopped, because playVideo skips the start
        // while playing.
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              playVideo();
              }
        });

        AspectRatio.of(result.getSize());

        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        mediaController.setMediaPlayer(videoView);

        videoView.setVideoURI(Uri.fromFile(result.getFile()));

        // Kept as a field so the add-button listeners, created later, post this same file.
        uriOfRequestedFile = Uri.fromFile(result.getFile());
        result.getSize().getWidth();
        result.getSize().getHeight();
        result.getMaxDuration();
        result.getVideoBitRate();
        result.getVideoFrameRate();

        public_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                            // The add button becomes usable after the first choice of either
                            // visibility.
                            if (!add_button.isEnabled()) {
                                add_button.setEnabled(true);
                            }
                            add_button.setBackgroundResource(R.drawable.btnfollow);
                            add_button.setTextColor(Color.parseColor("#ffffff"));
                            private_button.setBackgroundResource(R.drawable.btnclicked);
                            private_button.setTextColor(Color.parseColor("#61E8E8E8"));
                            public_button.setBackgroundResource(R.drawable.btnfollow);
                            public_button.setTextColor(Color.parseColor("#ffffff"));

                            // Each tap replaces the add button's listener, so the visibility
                            // picked last decides which posting path runs.
                            add_button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CameraActivity.activityCamera.finish();
                                    // Posts with isPrivate as it stands, which is false from its
                                    // initializer because only the private path sets it.
                                    MainActivity.createMomentInstance.createMoment(MainActivity.CurrentUser.getUid(), isPrivate, uriOfRequestedFile, typeOfFile, false);
                                    finish();
                                }
                            });


            }
        });
        private_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                            if (!add_button.isEnabled()) {
                                add_button.setEnabled(true);
                            }
                            add_button.setBackgroundResource(R.drawable.btnfollow);
                            add_button.setTextColor(Color.parseColor("#ffffff"));
                            public_button.setBackgroundResource(R.drawable.btnclicked);
                            public_button.setTextColor(Color.parseColor("#61E8E8E8"));
                            private_button.setBackgroundResource(R.drawable.btnfollow);
                            private_button.setTextColor(Color.parseColor("#ffffff"));

                            add_button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CameraActivity.activityCamera.finish();
                                    // Set before createMoment so this moment is posted as private.
                                    isPrivate = true;
                                    CameraActivity.activityCamera.finish();
                                    MainActivity.createMomentInstance.createMoment(MainActivity.CurrentUser.getUid(), isPrivate, uriOfRequestedFile, typeOfFile,false);
                                    finish();

                                }
            });


            }
        });

        // Runs once the media is ready, when the real video dimensions are known.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Adjust the size of the video so it fits on the screen
                float videoWidth = mp.getVideoWidth();
                float videoHeight = mp.getVideoHeight();
                ViewGroup.LayoutParams lp = videoView.getLayoutParams();
                // The height is scaled from the view's current width to keep the video's aspect
                // ratio; for example, a 1080x1920 video in a 720-pixel-wide view gives a ratio of
                // about 1.78 and a height of 1280.
                float videoProportional = videoHeight / videoWidth;
                lp.height = (int) (videoView.getWidth() * videoProportional);
                videoView.setLayoutParams(lp);

                playVideo();

                // Looping makes the preview repeat until the screen closes.
                mp.setLooping(true);
                if (result.isSnapshot()) {
                    // Log the real size for debugging reason.
                    Log.e("VideoPreview", "The video full size is " + videoWidth + "x" + videoHeight);
                }
            }
        });
    }

    /**
     * Starting only when not already playing keeps repeated calls from disturbing current
     * playback.
     */
    void playVideo() {
        if(!videoView.isPlaying()) {
            videoView.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // On a rotation the new instance's onCreate must still find the result, so it is cleared
        // only when the activity is really going away.
        if(!isChangingConfigurations()) {
            setVideoResult(null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating anything leaves the options menu empty.
        return true;
    }

    private File tempFile = null;
    File thumbFilename;
    private String mediaFileName = null;
    /**
     * Set in onCreate from the result file and read by both add-button listeners.
     */
    Uri uriOfRequestedFile;
}
