/*
 * Previews a gallery image, keeps a resized copy as a JPEG on external storage, and lets the user
 * post it as a public or private moment. The image location arrives as a string extra, or from
 * saved state after recreation, and is resized through Tools before Glide shows it. onCreate then
 * decodes the resized image, writes it with saveBitmapIntoSDCardImage, and wires the visibility
 * buttons only when that write returns a non-empty path. The add handler installed by the last
 * visibility tap posts that path through createMoment and closes this screen and the camera
 * screen.
 */
package com.daldenia.impact.ui.screens.main.stories.cameraStories;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.daldenia.impact.R;
import com.daldenia.impact.helper.Tools;
import com.daldenia.impact.ui.screens.main.activity.MainActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;

public class PicturePreviewGalleryActivity extends AppCompatActivity {

    /**
     * uriOfRequestedFile is the image as received, uriOfResizedFile is the copy from
     * resizeToStories, and uriToShare is the saved JPEG path. The add handlers parse pathPhoto
     * again rather than reading uriToShare.
     */
    Uri uriOfRequestedFile,uriOfResizedFile=null,uriToShare;
    Button public_button,private_button,add_button;
    String typeOfFile="image",capturedImage;
    /**
     * False until the private add handler sets it, immediately before posting.
     */
    Boolean isPrivate=false;
    ImageView fragmentHomeBack;
    private File folder = null;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_preview_gallery);
        // On Oreo the orientation is left unspecified, elsewhere it is locked to portrait
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.O)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }else
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        folder = new File(Environment.getExternalStorageDirectory() + "/impactCameraFiles/PhotosFomGallery/");
        if (!folder.exists())
            folder.mkdirs();

        galleryImage = findViewById(R.id.imageGallery);
        // A fresh start reads the extra, while a recreation reads the value stored by
        // onSaveInstanceState, so the same image is shown after a rotation.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                capturedImage= null;
            } else {
                capturedImage= extras.getString("capturedImage");
            }
        } else {
            capturedImage= (String) savedInstanceState.getSerializable("capturedImage");
        }
        if(capturedImage!=null){
            uriOfRequestedFile= Uri.parse(capturedImage);
            try {
                // If resizing throws, uriOfResizedFile stays null and nothing is shown. The
                // buttons are then never wired, because the block below requires a resized URI.
                uriOfResizedFile=Tools.Companion.resizeToStories(this,uriOfRequestedFile);
                Glide.with(this).load(uriOfResizedFile).into(galleryImage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        public_button = findViewById(R.id.public_button);
        private_button = findViewById(R.id.private_button);
        add_button = findViewById(R.id.add_button);
        fragmentHomeBack=findViewById(R.id.fragmentHomeBack);
        fragmentHomeBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Decodes the resized copy rather than the original, so the saved JPEG is the resized
        // version.
        if(uriOfResizedFile!=null) {
            Bitmap thumbnail = getBitmapFromURI(this, uriOfResizedFile);
            if (thumbnail!=null) {
                String pathPhoto = saveBitmapIntoSDCardImage(this, thumbnail);
                Log.i("pathPhoto",""+pathPhoto);
                // saveBitmapIntoSDCardImage returns an empty string on failure, and in that case
                // this check leaves the buttons without listeners, so nothing can be posted.
                if (pathPhoto != null && !pathPhoto.isEmpty()) {
                    uriToShare = Uri.parse(pathPhoto);
                    // Each visibility tap restyles the buttons and replaces the add handler, so
                    // the last tap decides whether the post is private.
                    public_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(!add_button.isEnabled()){
                                add_button.setEnabled(true);
                            }
                            add_button.setBackgroundResource(R.drawable.btnfollow);
                            add_button.setTextColor(Color.WHITE);
                            private_button.setBackgroundResource(R.drawable.btnclicked);
                            private_button.setTextColor(Color.parseColor("#61E8E8E8"));
                            public_button.setBackgroundResource(R.drawable.btnfollow);
                            public_button.setTextColor(Color.WHITE);
                            add_button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CameraActivity.activityCamera.finish();
                                    MainActivity.createMomentInstance.createMoment(MainActivity.CurrentUser.getUid(),
                                            isPrivate
                                            ,Uri.parse(pathPhoto), typeOfFile,true);
                                    finish();

                                }
                            });

                        }
                    });
                    private_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(!add_button.isEnabled()){
                                add_button.setEnabled(true);
                            }
                            add_button.setBackgroundResource(R.drawable.btnfollow);
                            add_button.setTextColor(Color.WHITE);
                            public_button.setBackgroundResource(R.drawable.btnclicked);
                            public_button.setTextColor(Color.parseColor("#61E8E8E8"));
                            private_button.setBackgroundResource(R.drawable.btnfollow);
                            private_button.setTextColor(Color.WHITE);
                            add_button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CameraActivity.activityCamera.finish();

                                    isPrivate=true;
                                    CameraActivity.activityCamera.finish();
                                    // Posts with isPrivate now true. The final argument is true
                                    // here, while the camera preview screen passes false.
                                    MainActivity.createMomentInstance.createMoment(MainActivity.CurrentUser.getUid(),
                                            isPrivate
                                            ,Uri.parse(pathPhoto), typeOfFile,true);
                                    finish();

                                }
                            });
                        }
                    });
                }
            }
        }
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so the recreated screen can reload the same image without the intent extra.
        outState.putSerializable("capturedImage", capturedImage);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Writes the bitmap as a JPEG at quality 90 into folder, named by a millisecond timestamp, and
     * returns its absolute path. It returns an empty string if opening, compressing or closing
     * throws.
     */
    public String saveBitmapIntoSDCardImage(Context context, Bitmap finalBitmap) {
        String path = Environment.getExternalStorageDirectory().toString();
        File dir0 = new File(folder.getAbsolutePath());
        // Repeats the directory creation so a folder removed since onCreate is made again before
        // writing.
        dir0.mkdirs();
        String fname = System.currentTimeMillis() + ".jpg";
        File fileLocal = new File(dir0, fname);
        String file_path;
        try {
            FileOutputStream out = new FileOutputStream(fileLocal);
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
            file_path = fileLocal.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            file_path = "";
        }
        return file_path;
    }
    private ImageView galleryImage=null;
    /**
     * Returns null when the resolver gives no stream or the URI cannot be found.
     * BitmapFactory.decodeStream also yields null for data it cannot decode, which onCreate checks
     * before saving.
     */
    public Bitmap getBitmapFromURI(Context context, Uri uri) {
        Bitmap result;
        try {
            InputStream input;
            input = context.getContentResolver().openInputStream(uri);
            if (input == null) {
                return null;
            }
            result = BitmapFactory.decodeStream(input);
            return result;
        } catch (FileNotFoundException fe) {
            return null;
        }
    }
}
