/*
 * Shows a camera capture that was handed over through a static field, writes it to external
 * storage as a JPEG on a background task, and then lets the user post it as a public or private
 * moment. A caller stores the PictureResult with setPictureResult before this screen starts.
 * onCreate reads it, renders a bitmap for the preview, and from that callback starts SavePicTask.
 * The task decodes the raw bytes, turns them upright by their EXIF orientation and saves them
 * through saveToSDCard and getSavePhotoLocal. Only when a non-empty path comes back does
 * onPostExecute wire the visibility buttons, whose add handler passes that path to createMoment
 * and closes both this screen and the camera screen.
 */
package com.daldenia.impact.ui.screens.main.stories.cameraStories;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleOwner;

import com.daldenia.impact.R;
import com.daldenia.impact.ui.screens.main.activity.MainActivity;
import com.otaliastudios.cameraview.BitmapCallback;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.size.AspectRatio;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PicturePreviewActivity extends AppCompatActivity {

    /**
     * The field is static so the capture outlives a recreation of this screen; onDestroy clears it
     * unless the destroy is part of a configuration change.
     */
    private static PictureResult picture;

    /**
     * Must be called before this screen is started, or onCreate finds null and finishes at once.
     */
    public static void setPictureResult(PictureResult result) {
        picture = result;
    }

    /**
     * Set from the saved file's absolute path once the save completes; the string has no scheme,
     * so the parsed Uri holds only a path.
     */
    Uri uriOfRequestedFile;
    ImageView imageView;
    private SavePicTask savePicTask;

    LifecycleOwner activityLifecycle = null;
    Button public_button;
    Button private_button;
    Button add_button;
    String typeOfFile="image";
    /**
     * Stays false unless the private add handler runs, which sets it just before posting.
     */
    Boolean isPrivate=false;
    ImageView fragmentHomeBack;
    /**
     * Holds the saved JPEG; it is assigned in onPostExecute only when the save returned a
     * non-empty path.
     */
    private File tempFile = null;

    private File folder = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_preview);

        activityLifecycle = this;

        // On Oreo the orientation is left unspecified, elsewhere it is locked to portrait
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);// <<-- This line hides the status bar

        // The directory is created up front so getSavePhotoLocal has somewhere to write later.
        folder = new File(Environment.getExternalStorageDirectory() + "/impactCameraFiles/PhotosFromCamera/");
        if (!folder.exists())
            folder.mkdirs();

        PictureResult result = picture;
        // A missing capture, for example after the static field was cleared, ends the screen
        // before any view is wired.
        if (result == null) {
            finish();
            return;
        }
        fragmentHomeBack=findViewById(R.id.fragmentHomeBack);
        fragmentHomeBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        imageView = findViewById(R.id.imageCamera);
        public_button = findViewById(R.id.public_button);
        private_button = findViewById(R.id.private_button);
        add_button = findViewById(R.id.add_button);
        int delay = (int) getIntent().getLongExtra("delay", 0);

        AspectRatio ratio = AspectRatio.of(result.getSize());
        try {
            // Decodes at the capture's full size. The callback arrives later, so saving starts
            // only after the preview bitmap exists.
            result.toBitmap(
                    result.getSize().getWidth(), result.getSize().getHeight(),
                    new BitmapCallback() {
                        @Override
                        public void onBitmapReady(Bitmap bitmap) {
                            imageView.setImageBitmap(bitmap);
                            try {
                                // The rotation reported by the capture is handed along, while the
                                // pixels themselves are turned by the EXIF orientation read in
                                // saveToSDCard.
                                savePicTask = new SavePicTask(result, result.getRotation());
                                // SERIAL_EXECUTOR runs queued tasks one after another, so two
                                // saves never write at the same time.
                                savePicTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                            } catch (Exception e) {
                            }
                        }
                    });
        } catch (UnsupportedOperationException e) {
            // toBitmap throws this for formats it cannot turn into a bitmap. The preview becomes a
            // plain green fill and no save is started, so the buttons stay unwired.
            imageView.setImageDrawable(new ColorDrawable(Color.GREEN));
            Toast.makeText(this, "Can't preview this format: " + picture.getFormat(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Keeping the result across a rotation lets the recreated screen find it again in
        // onCreate.
        if (!isChangingConfigurations()) setPictureResult(null);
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
     * Runs the decode, rotate and write off the main thread, and returns the saved path, or null
     * or an empty string on failure.
     */
    private class SavePicTask extends AsyncTask<Void, Void, String> {
        private PictureResult picture;
        private int rotation=0;
        ProgressDialog progressDialog=null;
        public SavePicTask(PictureResult picture, int rotation) {
            this.picture = picture;
            this.rotation=rotation;
        }
        @Override
        protected void onPreExecute() {

        }
        @Override
        protected String doInBackground(Void... voids) {
            try {
                return saveToSDCard(picture,rotation);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

        }

        @Override
        protected void onPostExecute(String file) {
           // A failed save leaves the buttons unwired, so nothing can be posted.
           if (file == null || file.isEmpty()) {
               Toast.makeText(PicturePreviewActivity.this, getString(R.string.moments_not_added), Toast.LENGTH_LONG).show();
               return;
           }
           tempFile= new File(file);
            // The no-argument Handler binds to the current thread's looper, which in onPostExecute
            // is the main thread, so the listeners are set on the UI thread after a 10 ms delay.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    uriOfRequestedFile= Uri.parse(tempFile.toString());

                    // Choosing public restyles the three buttons and installs the add handler.
                    // Tapping public or private again replaces that handler, so the last choice
                    // made decides what add does.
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
                                    // Closes the camera screen first, then posts the moment with
                                    // isPrivate as it stands, and finally closes this screen.
                                    CameraActivity.activityCamera.finish();
                                    MainActivity.createMomentInstance.createMoment(MainActivity.CurrentUser.getUid(),
                                              isPrivate
                                            ,uriOfRequestedFile, typeOfFile,false);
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
                                    // The flag is set here rather than when private is chosen, so
                                    // it changes only when the post is actually made.
                                    isPrivate=true;
                                    CameraActivity.activityCamera.finish();

                                    MainActivity.createMomentInstance.createMoment(MainActivity.CurrentUser.getUid(),
                                            isPrivate
                                            ,uriOfRequestedFile, typeOfFile,false);
                                    finish();
                                }
                            });
                        }
                    });
                }
            },10);

        }
    }
    /**
     * Returns the absolute path of the written JPEG, or an empty string when decoding or writing
     * throws, since path starts empty and the catch leaves it that way.
     */
    public String saveToSDCard(PictureResult result,int rotation) throws IOException {
        String path = "";
        try {
            int orientation;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            int imageHeight = result.getSize().getHeight();
            int imageWidth = result.getSize().getWidth();
            options.inSampleSize = calculateInSampleSize(options, imageWidth,imageHeight);
            options.inJustDecodeBounds = false;
            Bitmap bitmap = null;
            // orientation is given in degrees
            orientation = Exif.getOrientation(result.getData());
            // Only the exact values 90, 180 and 270 trigger a rotation; any other value, including
            // 0, saves the decoded bytes unchanged. For example, a value of 90 decodes the bytes
            // and turns the bitmap 90 degrees clockwise before it is written.
            switch (orientation) {
                case 90:
                    bitmap = BitmapFactory.decodeByteArray(result.getData(), 0, result.getData().length);
                    bitmap = rotateImage(bitmap, 90);
                    break;
                case 180:
                    bitmap = BitmapFactory.decodeByteArray(result.getData(), 0, result.getData().length);
                    bitmap = rotateImage(bitmap, 180);
                    break;
                case 270:
                    bitmap = BitmapFactory.decodeByteArray(result.getData(), 0, result.getData().length);
                    bitmap = rotateImage(bitmap, 270);
                    break;
                default:
                    bitmap = BitmapFactory.decodeByteArray(result.getData(), 0, result.getData().length);
                    break;
            }
                path=getSavePhotoLocal(bitmap,rotation);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }
    /**
     * Builds a new bitmap from the whole source through a rotation matrix with filtering on. For
     * example, a 90 degree turn of a 4000x3000 bitmap yields 3000x4000.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(),source.getHeight(), matrix, true);
    }
    /**
     * Returns 1 when the bounds recorded in options do not exceed the given size, and otherwise
     * the rounded ratio of the shorter side. For example, outWidth 4000 and outHeight 3000 against
     * 1000x750 give ratios of 4 and 4, and since the width is larger, the height ratio 4 is
     * returned.
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int imageWidth, int imageHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > imageHeight || width > imageWidth) {

            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) height / (float) imageHeight);
            final int widthRatio = Math.round((float) width / (float) imageWidth);

            // Use the ratio of the shorter side
            inSampleSize = width > height ? heightRatio : widthRatio;
        }

        return inSampleSize;
    }
    private String getSavePhotoLocal(final Bitmap bitmap,int rotation)
    {
        String FullPath="";
        File pictureFile = null;
        try {
            // The millisecond timestamp keeps file names distinct between saves unless two saves
            // land in the same millisecond.
            pictureFile = new File(folder.getAbsolutePath(), "wc" + System.currentTimeMillis() + ".jpg");
            {
                try {
                    OutputStream fOut = new FileOutputStream(pictureFile);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                    fOut.flush();
                    fOut.close();
                    // The path is set before EXIF is read back, so a failure in that read still
                    // returns the saved file.
                    FullPath = pictureFile.getAbsolutePath();

                    ExifInterface ei = null;
                    try {
                        ei = new ExifInterface(FullPath);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // The orientation read back is only logged; it does not change the returned
                    // path.
                    int orientation =  ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_UNDEFINED);

                    Log.i("rotation",""+orientation);


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return FullPath;
    }

}
