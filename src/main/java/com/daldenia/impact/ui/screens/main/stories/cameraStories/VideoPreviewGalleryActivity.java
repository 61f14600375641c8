package com.daldenia.impact.ui.screens.main.stories.cameraStories;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.daldenia.impact.R;
import com.daldenia.impact.ui.screens.main.activity.MainActivity;

/**
 * Plays a trimmed and compressed gallery video and lets the user post it as a public or private
 * moment.
 */
public class VideoPreviewGalleryActivity extends AppCompatActivity {

    String typeOfFile = "video";
    Button public_button, private_button, add_button;
    ImageView fragmentHomeBack;
    Boolean isPrivate = false;
    private VideoView videoView;
    Uri uriOfRequestedFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_preview_gallery);

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The compressed clip, as a file Uri string. Without it there is nothing to preview.
        String capturedVideo = getIntent().getStringExtra("capturedVideo");
        if (capturedVideo == null) {
            finish();
            return;
        }
        uriOfRequestedFile = Uri.parse(capturedVideo);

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

        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVideo();
            }
        });
        videoView.setVideoURI(uriOfRequestedFile);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The view keeps its width and takes the height of the video's aspect ratio.
                float videoProportional = (float) mp.getVideoHeight() / (float) mp.getVideoWidth();
                ViewGroup.LayoutParams lp = videoView.getLayoutParams();
                lp.height = (int) (videoView.getWidth() * videoProportional);
                videoView.setLayoutParams(lp);
                playVideo();
                mp.setLooping(true);
            }
        });

        // The last choice made is the one the add button posts.
        public_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPrivate = false;
                choose(public_button, private_button);
            }
        });
        private_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPrivate = true;
                choose(private_button, public_button);
            }
        });
        add_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraActivity.activityCamera.finish();
                MainActivity.createMomentInstance.createMoment(MainActivity.CurrentUser.getUid(), isPrivate, uriOfRequestedFile, typeOfFile, true);
                finish();
            }
        });
    }

    /**
     * Enables the add button and styles the chosen button as picked, the other as not picked.
     */
    private void choose(Button chosen, Button other) {
        add_button.setEnabled(true);
        add_button.setBackgroundResource(R.drawable.btnfollow);
        add_button.setTextColor(Color.WHITE);
        other.setBackgroundResource(R.drawable.btnclicked);
        other.setTextColor(Color.parseColor("#61E8E8E8"));
        chosen.setBackgroundResource(R.drawable.btnfollow);
        chosen.setTextColor(Color.WHITE);
    }

    void playVideo() {
        if (!videoView.isPlaying()) {
            videoView.start();
        }
    }
}
