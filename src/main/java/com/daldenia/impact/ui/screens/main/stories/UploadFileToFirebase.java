/*
 * Uploads a story image or video file to Firebase Storage under "stories/" and shows the upload's
 * progress by playing a Lottie animation in segments. All state is static, so every instance and
 * every upload share it: the view from the last initRootView call is the one animated, and the
 * progress fields carry over between uploads. animationLottieRefresh is set only in initRootView,
 * so a view must have been inflated before uploadFileToFirebase runs. When the upload and the URL
 * lookup both succeed, the download URL goes into the model. When the upload fails, the animation
 * hides and a toast shows.
 */
package com.daldenia.impact.ui.screens.main.stories;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.daldenia.impact.R;

import java.io.File;

public class UploadFileToFirebase extends BaseUploadToFirebaseView {

    static Boolean uploadPhotoProgress = false;
    /**
     * Latest video upload percentage, from 0 to 100, truncated to an int.
     */
    static int uploadProgressValue = 0;
    /**
     * videoSegmentStart is the start of the next video segment, as a fraction from 0 to 1. progressUpload is
     * the last image percentage.
     */
    static Float videoSegmentStart = 0F;
    static Float  progressUpload = 0F;
    /**
     * The one animation view shared by both upload paths and by refreshAnimation.
     */
    static LottieAnimationView animationLottieRefresh = null;

    public UploadFileToFirebase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public UploadFileToFirebase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initRootView() {
        // Inflates with attachToRoot set to true, so the layout's views become children of this
        // view and findViewById on this view can reach them.
        LayoutInflater.from(getContext()).inflate(R.layout.upload_to_firebase_activity, this, true);
        animationLottieRefresh = findViewById(R.id.animationLottieRefresh);
        animationLottieRefresh.setVisibility(INVISIBLE);
        // Loads the animation from the app's assets by file name. It stays invisible until an
        // upload starts.
        animationLottieRefresh.setAnimation("upload_moment.json");


    }


    /**
     * mediaType chooses the path and must be non-null. "image" and "video" are the only values
     * handled; any other value only resets videoSegmentStart and logs. seenBy becomes part of the
     * storage name, so uploads with the same seenBy and type share one path. For example, seenBy
     * "42" gives stories/image-42.jpeg.
     */
    public static void uploadFileToFirebase(CreateMomentFirebase model , Uri mediaUri, String seenBy , String mediaType, Boolean fromGallery) {
        // Resets the segment start so the video animation of each upload begins at 0.
        videoSegmentStart = 0F;

        Log.i("seenBy",seenBy + "");

        if(mediaType.equals("image")) {
            animationLottieRefresh.setVisibility(VISIBLE);
            // Pins the animation at its first frame until the first progress callback arrives.
            animationLottieRefresh.setMinAndMaxProgress(0F, 0F);
            String fileName = "image" + "-" + seenBy + ".jpeg";
            // Builds a file Uri from the path, so mediaUri must name a local file.
            Uri fileUri = Uri.fromFile(new File(mediaUri.getPath()));
            StorageReference storageReference = FirebaseStorage.getInstance().getReference( "stories/" + fileName);

            if(mediaUri != null) {
                storageReference.putFile(fileUri).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                    public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                        // Keeps the previous percentage so that each callback plays only the new
                        // stretch. For example, 30 and then 70 plays 0.30 to 0.70.
                        Float previousProgress = progressUpload;
                        Log.d("tempValue: ", "" + previousProgress);
                        // Computed in double, then cast. For example, 512 of 2048 bytes gives
                        // 25.0.
                        progressUpload = (float) (100.0 * taskSnapshot.getBytesTransferred() / taskSnapshot.getTotalByteCount());
                        Log.d("progressUpload: ", "" + progressUpload);
                        // Once the stored value is 100, no further segment plays. progressUpload
                        // is not reset when an upload starts; it goes back to 0 only in the update
                        // listener below.
                        if (previousProgress != 100F)   {
                            animationLottieRefresh.setMinAndMaxProgress(previousProgress / 100, progressUpload / 100);
                            animationLottieRefresh.playAnimation();
                        }

                    }
                }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        storageReference.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                            @Override
                            public void onSuccess(Uri uri) {
                                Log.d("SuccessUploadedFile: ", "" + uri);
                                // The model gets the remote download URL only after the upload and
                                // the URL lookup have both succeeded.
                                model.setUrl(uri.toString());
                                animationLottieRefresh.loop(false);

                            }
                        });

                        storageReference.getDownloadUrl().addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                Log.d("FailedUploadFile:", "" + e.getMessage());
                                animationLottieRefresh.setVisibility(INVISIBLE);
                                Toast.makeText(animationLottieRefresh.getContext(), animationLottieRefresh.getContext().getString(R.string.moments_not_added), Toast.LENGTH_LONG).show();
                                // If only the URL lookup fails, the model gets the local file Uri
                                // instead of a remote URL.
                                model.setUrl(fileUri.toString());
                            }
                        });
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    // A failed upload leaves model's url unset; the view hides and a toast shows.
                    public void onFailure(Exception exception) {
                        animationLottieRefresh.setVisibility(INVISIBLE);
                        Toast.makeText(animationLottieRefresh.getContext(), animationLottieRefresh.getContext().getString(R.string.moments_not_added), Toast.LENGTH_LONG).show();
                    }
                });

                // Registered on the shared view on each image upload. Each time a segment ends, it
                // adds an update listener that resets progressUpload to 0 when the animation
                // reaches its end.
                animationLottieRefresh.addAnimatorListener(new Animator.AnimatorListener()      {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {

                        try {
                            animationLottieRefresh.addAnimatorUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    // The animated value is a fraction from 0 to 1, scaled and
                                    // truncated. For example, 0.999 gives 99, so only a full 1.0
                                    // gives 100.
                                    int value = (int) ((float) animation.getAnimatedValue() * 100);
                                    Log.i("LottieProgress:", value + "%");
                                    if (value == 100 ) {
                                        progressUpload = 0F;
                                        animationLottieRefresh.loop(false);
                                    }

                                }
                            });
                        }catch (Exception e) {
                            e.toString();
                        }

                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });

            }
        } else if (mediaType.equals("video")) {
            animationLottieRefresh.setVisibility(VISIBLE);
            // Starts the video animation at its first frame. refreshAnimation then plays the later
            // segments.
            animationLottieRefresh.setProgress(0);
            Uri videoUri = Uri.fromFile(new File(mediaUri.getPath()));
            String videoFileName =  "video" + "-" + seenBy + ".mp4";
            StorageReference storageReference = FirebaseStorage.getInstance().getReference( "stories/" + videoFileName);

            if(videoUri != null) {

                storageReference.putFile(videoUri).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {

                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                        storageReference.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                            @Override
                            public void onSuccess(Uri uri) {
                                Log.d("SuccessUploadedFile: ", "" + uri);
                                model.setUrl(uri.toString());

                            }
                        });

                        storageReference.getDownloadUrl().addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                Log.d("FailedUploadFile:", "" + e.getMessage());
                                // As with images, a failed URL lookup leaves the local file Uri in
                                // the model.
                                model.setUrl(videoUri.toString());
                                Toast.makeText(animationLottieRefresh.getContext(), animationLottieRefresh.getContext().getString(R.string.moments_not_added), Toast.LENGTH_LONG).show();
                            }
                        });

                    }

                }).addOnFailureListener(new OnFailureListener() {

                    public void onFailure(Exception exception) {
                        animationLottieRefresh.setVisibility(INVISIBLE);
                        Toast.makeText(animationLottieRefresh.getContext(), animationLottieRefresh.getContext().getString(R.string.moments_not_added), Toast.LENGTH_LONG).show();
                    }

                }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {

                    public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                        // Truncation means 1023 of 1024 bytes gives 99, and only a finished
                        // transfer gives 100.
                        uploadProgressValue = (int) (100.0 * taskSnapshot.getBytesTransferred() / taskSnapshot.getTotalByteCount());
                        Log.i("progressValue", uploadProgressValue + "");
                        // Passes a percentage, which refreshAnimation divides by 100 to get an
                        // animation fraction.
                        refreshAnimation(((float)uploadProgressValue));

                    }

                });

            }
        }
    }

    /**
     * Plays from the last end point to the new one. For example, 25 and then 60 plays 0.25 to
     * 0.60. Once videoSegmentStart reaches 1, nothing plays until uploadFileToFirebase resets it.
     */
    private static void refreshAnimation (Float finalUploadProgressValue) {

        // Compares the boxed Float by value after unboxing. A call that arrives after a segment
        // has ended at 1 skips playback but still updates videoSegmentStart below.
        if(videoSegmentStart != 1F) {

            // For example, a start of 0.25 and a value of 60 plays 0.25 to 0.60.
            animationLottieRefresh.setMinAndMaxProgress(videoSegmentStart, finalUploadProgressValue /100);
            animationLottieRefresh.playAnimation();

            // Each call adds another listener to the shared view. Its end callback only logs.
            animationLottieRefresh.addAnimatorListener(new Animator.AnimatorListener()      {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    Log.v("animation finished ", "progressPercent");

                    if (finalUploadProgressValue != 100 ) {
                    }

                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                } });
        }

        // Stores this call's end point as the next call's start, whether or not a segment played.
        videoSegmentStart = finalUploadProgressValue / 100;
    }

}
