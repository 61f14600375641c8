/*
 * Lets the signed-in user edit their profile: a tabbed pager of settings pages and a new avatar
 * taken from the camera or the gallery. The avatar's path runs pick, then resize, then upload to
 * Firebase Storage under avatars/avatar-<uid>, then write the download URL to the user's Firestore
 * document as "avatar". After that a thumbnail copy is made, uploaded and stored as
 * "avatarThumbnail". Only once both writes succeed is the activity restarted with a "saved" extra.
 * Camera results can arrive after the activity was recreated, so onActivityResult rebuilds the
 * camera picker from the saved pickerPath before submitting the returned data.
 */
package com.daldenia.impact.ui.screens.main.myprofile

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.net.toUri
import com.github.euzee.permission.PermissionCallback
import com.github.euzee.permission.PermissionUtil
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.kbeanie.multipicker.api.CameraImagePicker
import com.kbeanie.multipicker.api.ImagePicker
import com.kbeanie.multipicker.api.Picker
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback
import com.kbeanie.multipicker.api.entity.ChosenImage
import com.daldenia.impact.R
import com.daldenia.impact.helper.Tools
import com.daldenia.impact.hideKeyboard
import com.daldenia.impact.loadCircleImage
import com.daldenia.impact.model.User
import com.daldenia.impact.server.BRANCHES
import com.vansuita.pickimage.bundle.PickSetup
import com.vansuita.pickimage.dialog.PickImageDialog
import com.vansuita.pickimage.enums.EPickType
import com.vansuita.pickimage.listeners.IPickClick
import kotlinx.android.synthetic.main.fragment_setting_profile.*

class SettingProfile : AppCompatActivity() {
    // Assigned only when initialize reads the user document and it maps to a User, so reading it
    // before that callback, or after a document that maps to null, throws.
    lateinit var user: User
    internal var auth: FirebaseAuth? = null
    internal var database: FirebaseFirestore? = null
    // Rooted at the "Storage" path in onCreate, so both avatar files end up under
    // Storage/avatars/.
    internal var storageReference: StorageReference? = null
    // Null until openCamera runs, and null again in a recreated activity, which is why
    // onActivityResult rebuilds it when a camera result comes back.
    private var cameraPicker: CameraImagePicker? = null
    var dialog: PickImageDialog? = null
    var image_uri: Uri? = null
    // The value CameraImagePicker.pickImage returns, kept so a rebuilt picker can be reinitialized
    // with it; it survives recreation through onSaveInstanceState and onCreate.
    private var pickerPath: String? = null
    // Request code for the camera-plus-storage permission request; onRequestPermissionsResult
    // matches on it before opening the camera.
    private val PERMISSION_CODE = 1000
    private val IMAGE_CAPTURE_CODE = 1001
    // Filled in by initialize from the signed-in user; it stays empty if there is no user, because
    // the lookup throws first.
    private var currentUserId = ""

    // Null values are ignored so the last chosen image is kept
    var avatar: Uri? = null
        set(value) {
            if (value != null) field = value
        }

    // Builds the pick dialog offering camera and gallery. Camera taps go through a runtime
    // permission check before openCamera, and gallery taps go to takePicture. Both of those paths
    // dismiss this dialog first.
    private fun pickPhotoProfile() {
        val setup = PickSetup()
                .setTitle("choose")
                .setBackgroundColor(Color.WHITE)
                .setTitleColor(Color.DKGRAY)
                .setDimAmount(0.3f)
                .setFlip(false)
                .setCancelText("cancel")
                .setMaxSize(300)
                .setWidth(0)
                .setHeight(0)
                .setPickTypes(EPickType.CAMERA, EPickType.GALLERY)
                .setProgressText("Loading...")
                .setButtonOrientation(LinearLayout.HORIZONTAL)
                .setCameraIcon(R.drawable.camera)
                .setSystemDialog(false)
                .setCameraToPictures(true)
                .setGalleryIcon(R.drawable.gallery_icon)
                .setVideo(false)
        // Kept in the field so openCamera and takePicture can dismiss it; both use !!, so they
        // must only run after this method has shown the dialog.
        dialog = PickImageDialog.build(setup)
                .setOnClick(object : IPickClick {
                    override fun onCameraClick() {
                        // Runtime permissions exist only from Android M; on older versions
                        // permissions are granted at install, so the camera opens directly.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // The camera capture needs both permissions. If either one is denied,
                            // both are requested together.
                            if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                                val permission = arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                // The answer arrives in onRequestPermissionsResult under
                                // PERMISSION_CODE, which opens the camera on a grant.
                                requestPermissions(permission, PERMISSION_CODE)
                            } else {
                                openCamera()
                            }
                        } else openCamera()
                    }

                    override fun onGalleryClick() {
                        takePicture()
                    }
                }).show(this)
    }

    // Starts a camera capture with a fresh CameraImagePicker and registers the callback that runs
    // the whole upload chain. The capture result comes back through onActivityResult under
    // Picker.PICK_IMAGE_CAMERA, where cameraPicker.submit hands it to this callback.
    private fun openCamera() {
        // Throws if pickPhotoProfile has not shown the dialog yet.
        dialog!!.dismiss()
        cameraPicker = CameraImagePicker(this)
        cameraPicker!!.shouldGenerateMetadata(true)
        cameraPicker!!.shouldGenerateThumbnails(true)
        cameraPicker!!.setImagePickerCallback(object : ImagePickerCallback {
            // Only the first chosen image is used. A null list ends the callback without showing
            // progress or uploading anything.
            override fun onImagesChosen(imageList: List<ChosenImage>?) {
                if (imageList != null) {
                    val builder = AlertDialog.Builder(this@SettingProfile)
                    val inflater = LayoutInflater.from(this@SettingProfile)
                    builder.setView(inflater.inflate(R.layout.dialog_progress, null, false))
                    val dialog = builder.create()
                    dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    // A progress dialog with a transparent background is shown while the uploads
                    // run; the activity restart at the end of the chain replaces the screen.
                    dialog.show()

                    // The avatar is set to the picked file first, so it already holds a usable Uri
                    // if resizing throws below.
                    avatar = imageList.first().queryUri.toUri()
                    try {
                        // If Tools.resize throws, the unresized original is uploaded instead, so a
                        // resize failure never stops the upload.
                        avatar = Tools.resize(this@SettingProfile, avatar!!)
                    } catch (e: Exception) {
                        avatar = imageList.first().queryUri.toUri()
                        e.printStackTrace()
                    }
                    // With uid "abc" the object name is "avatar-abc". Every upload for a user
                    // writes to the same Storage path, so a new avatar replaces the previous file.
                    val fileName = "avatar-" + auth?.currentUser?.uid
                    val reference = storageReference!!.child("avatars").child(fileName)
                    // Chained tasks: upload the file, then fetch its download URL, then write that
                    // URL to Firestore. Each step starts only after the one before it has
                    // finished.
                    reference.putFile(avatar!!)
                            .continueWithTask { task ->
                                if (!task.isSuccessful) {
                                    task.exception?.let {
                                        throw it
                                    }
                                }
                                // The continuation's result becomes the download URL task, so
                                // task.result in the listener below is the file's public Uri.
                                return@continueWithTask reference.downloadUrl
                            }
                            .addOnCompleteListener { task ->
                                if (task.isSuccessful) {
                                    val result = task.result
                                    // Only the "avatar" field is written; update leaves the
                                    // document's other fields as they are.
                                    val docRefernce = database!!.collection(BRANCHES.USERS).document(auth!!.currentUser!!.uid)
                                    docRefernce.update(hashMapOf("avatar" to result.toString() as Any))
                                            .addOnSuccessListener {
                                                try {
                                                    // The thumbnail is made from the same avatar Uri
                                                    // that was uploaded, which is the resized copy
                                                    // unless resizing fell back to the original.
                                                    val compressed = Tools.resizeForThumbnail(this@SettingProfile, avatar!!)
                                                    // For uid "abc" this gives "avatar-abc-thumbnail",
                                                    // next to the full image in the same folder.
                                                    val fileName1 = "avatar-" + auth?.currentUser?.uid + "-thumbnail"
                                                    val subReference = storageReference!!.child("avatars").child(fileName1)
                                                    subReference.putFile(compressed)
                                                            .continueWithTask { task1 ->
                                                                if (!task1.isSuccessful) {
                                                                    task1.exception?.let {
                                                                        throw it
                                                                    }
                                                                }
                                                                return@continueWithTask subReference.downloadUrl
                                                            }.addOnCompleteListener { task1 ->
                                                                if (task1.isSuccessful) {
                                                                    val result1 = task1.result
                                                                    val docRefernce1 = database!!.collection(BRANCHES.USERS).document(auth!!.currentUser!!.uid)
                                                                    docRefernce1.update(hashMapOf("avatarThumbnail" to result1.toString() as Any))
                                                                            .addOnSuccessListener {
                                                                                // Relaunching this activity with "saved" set and
                                                                                // finishing the current one reloads the profile
                                                                                // image from Firestore and shows the saved toast in
                                                                                // the new instance's onCreate.
                                                                                startActivity(Intent(this@SettingProfile, SettingProfile::class.java).putExtra("saved", true))
                                                                                finish()
                                                                            }
                                                                            .addOnFailureListener {
                                                                                // If the thumbnail URL cannot be written, the
                                                                                // uploaded thumbnail file is deleted so no file is
                                                                                // left without a reference. The full avatar and its
                                                                                // "avatar" field stay in place.
                                                                                subReference.delete()
                                                                            }.addOnFailureListener {
                                                                            }
                                                                } else {
                                                                    // The thumbnail upload or its URL fetch failed, so
                                                                    // any partial thumbnail object is removed.
                                                                    subReference.delete()
                                                                }
                                                            }
                                                } catch (e: Exception) {
                                                    // Catches failures such as resizeForThumbnail
                                                    // throwing; by then "avatar" is already updated, so
                                                    // the user keeps the new full image without a new
                                                    // thumbnail.
                                                    e.printStackTrace()
                                                }
                                            }
                                }
                            }

                }
            }

            override fun onError(string: String?) {
            }
        })
        // Launches the camera. The returned path must be kept so a picker rebuilt after recreation
        // can find the captured photo.
        pickerPath = cameraPicker!!.pickImage()
    }

    // Firebase handles must be assigned before initialize runs, because it dereferences auth and
    // database with !!.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_setting_profile)
        database = FirebaseFirestore.getInstance()
        auth = FirebaseAuth.getInstance()
        // All Storage paths used in this activity hang off this "Storage" root reference.
        storageReference = FirebaseStorage.getInstance().getReference("Storage")
        // Restored so a picker rebuilt in onActivityResult finds the camera's photo.
        pickerPath = savedInstanceState?.getString("pickerPath")
        // Loads the current user's document and shows its thumbnail in the header image.
        initialize()
        val adapter = TabPagerAdapter(supportFragmentManager)
        pager.adapter = adapter
        tab_layout.setupWithViewPager(pager)
        // Keeps up to four pages on each side alive, so the three settings pages the save button
        // walks stay instantiated while the user moves between tabs.
        pager.offscreenPageLimit = 4

        // The cancel button goes through onBackPressed, so it hides the keyboard the same way the
        // back key does.
        cancel_bottom_sheet.setOnClickListener { onBackPressed() }
        update_image.setOnClickListener { pickPhotoProfile() }
        // Saves every settings tab at once under a progress dialog, then confirms with a toast.
        save.setOnClickListener {
            val builder = AlertDialog.Builder(this)
            val inflater = LayoutInflater.from(this)
            val v = inflater.inflate(R.layout.dialog_progress, null, false)
            builder.setView(v)
            val dialog = builder.create()
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.show()
            // Pages 0, 1 and 2 are each saved inside their own try. A page that is not registered,
            // is not a SettingTabView or throws from save() is logged and skipped, and the rest
            // are still saved.
            for (i in 0..2) {
                try {
                    ((pager.adapter as TabPagerAdapter).getRegisteredFragment(i) as SettingTabView).save()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            // The progress dialog is hidden as soon as the loop returns, and the toast is shown
            // right after.
            dialog.hide()

            hideKeyboard(this)

            Toast.makeText(this, "Your profiles informations are saved", Toast.LENGTH_SHORT).show()

        }

        // Set only by the relaunch at the end of an avatar upload, so this toast confirms a
        // finished avatar change.
        if (intent.hasExtra("saved")) {
            Toast.makeText(this, "Your profiles informations are saved", Toast.LENGTH_SHORT).show()
        }
    }

    // Stores pickerPath so onCreate can restore it if the system recreates the activity while the
    // camera app is open.
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("pickerPath", pickerPath)
    }

    // Hides the soft keyboard before the default back handling finishes the activity.
    override fun onBackPressed() {
        val dialog: androidx.appcompat.app.AlertDialog

        val builder = androidx.appcompat.app.AlertDialog.Builder(this)
        val inflater = LayoutInflater.from(this)
        val v = inflater.inflate(R.layout.dialog_progress, null, false)
        builder.setView(v)
        dialog = builder.create()
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        hideKeyboard(this)
        super.onBackPressed()
    }

    // Handles only the camera permission request. Any other request code falls through the when
    // and does nothing.
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            // Only the first result, the camera permission, is checked. An empty result array, for
            // example from a cancelled request, counts as denied and shows the toast.
            PERMISSION_CODE -> if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) openCamera() else Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show()
        }
    }

    // Reads users/<uid> once and shows its avatarThumbnail. A missing signed-in user makes the !!
    // throw, which is caught below rather than crashing the screen.
    private fun initialize() {
        try {
            // Throws NullPointerException when no user is signed in, which jumps straight to the
            // catch.
            currentUserId = auth!!.currentUser!!.uid
            database!!.collection(BRANCHES.USERS).document(currentUserId).get()
                    .addOnSuccessListener { documentSnapshot ->
                        user = documentSnapshot.toObject(User::class.java) ?: return@addOnSuccessListener
                        // Runs only when the document mapped to a User; loadCircleImage is given a
                        // placeholder drawable for use when there is no thumbnail.
                        profile_image.loadCircleImage(user.avatarThumbnail, R.drawable.ic_placeholder_avatar)
                    }.addOnFailureListener { }
        } catch (e: Exception) {
            e.printStackTrace()
            // Sends the caught exception to Crashlytics as a non-fatal report in addition to
            // logging it.
            FirebaseCrashlytics.getInstance().recordException(e)
        }

    }

    // Created on first use and then shared, so takePicture and the gallery branch of
    // onActivityResult work with the same picker instance.
    internal val imagePicker: ImagePicker by lazy { ImagePicker(this@SettingProfile) }

    // Gallery path: dismisses the pick dialog, asks for storage read and write access, and only
    // after a grant opens the system picker. The chosen image then runs through the same resize,
    // upload and Firestore chain as the camera path.
    private fun takePicture() {

        dialog!!.dismiss()

        // PermissionUtil does the request and calls back; nothing happens on denial, so the dialog
        // just closes.
        PermissionUtil.storageRW(this, object : PermissionCallback() {
            override fun onPermissionGranted() {

                // The callback is set before pickImage, so the result that onActivityResult passes
                // to imagePicker.submit reaches it.
                imagePicker.setImagePickerCallback(object : ImagePickerCallback {
                    override fun onImagesChosen(images: List<ChosenImage>?) {
                        if (images != null) {
                            val builder = AlertDialog.Builder(this@SettingProfile)
                            val inflater = LayoutInflater.from(this@SettingProfile)
                            builder.setView(inflater.inflate(R.layout.dialog_progress, null, false))
                            val dialog = builder.create()
                            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                            dialog.show()
                            // Only the first image is used; as on the camera path, the unresized
                            // file stays in place if resizing throws.
                            avatar = images.first().queryUri.toUri()
                            try {
                                avatar = Tools.resize(this@SettingProfile, avatar!!)
                            } catch (e: Exception) {
                                avatar = images.first().queryUri.toUri()
                                e.printStackTrace()
                            }

                            // Same object name as on the camera path, so gallery and camera
                            // uploads overwrite one another for a user.
                            val fileName = "avatar-" + auth?.currentUser?.uid
                            val reference = storageReference!!.child("avatars").child(fileName)
                            // Same chain as on the camera path: upload, then download URL, then
                            // "avatar", then the thumbnail upload and "avatarThumbnail", then the
                            // relaunch.
                            reference.putFile(avatar!!)
                                    .continueWithTask { task ->
                                        if (!task.isSuccessful) {
                                            task.exception?.let {
                                                throw it
                                            }
                                        }
                                        return@continueWithTask reference.downloadUrl
                                    }
                                    .addOnCompleteListener { task ->
                                        if (task.isSuccessful) {
                                            val result = task.result
                                            val docRefernce = database!!.collection(BRANCHES.USERS).document(auth!!.currentUser!!.uid)
                                            docRefernce.update(hashMapOf("avatar" to result.toString() as Any))
                                                    .addOnSuccessListener {
                                                        try {
                                                            val compressed = Tools.resizeForThumbnail(this@SettingProfile, avatar!!)
                                                            val fileName1 = "avatar-" + auth?.currentUser?.uid + "-thumbnail"
                                                            val subReference = storageReference!!.child("avatars").child(fileName1)
                                                            subReference.putFile(compressed)
                                                                    .continueWithTask { task1 ->
                                                                        if (!task1.isSuccessful) {
                                                                            task1.exception?.let {
                                                                                throw it
                                                                            }
                                                                        }
                                                                        return@continueWithTask subReference.downloadUrl
                                                                    }.addOnCompleteListener { task1 ->
                                                                        if (task1.isSuccessful) {
                                                                            val result1 = task1.result
                                                                            val docRefernce1 = database!!.collection(BRANCHES.USERS).document(auth!!.currentUser!!.uid)
                                                                            docRefernce1.update(hashMapOf("avatarThumbnail" to result1.toString() as Any))
                                                                                    .addOnSuccessListener {
                                                                                        // Relaunch with "saved" so the new instance shows
                                                                                        // the toast and loads the new thumbnail.
                                                                                        startActivity(Intent(this@SettingProfile, SettingProfile::class.java).putExtra("saved", true))
                                                                                        finish()
                                                                                    }
                                                                                    .addOnFailureListener {
                                                                                        subReference.delete()
                                                                                    }.addOnFailureListener {
                                                                                    }
                                                                        } else {
                                                                            subReference.delete()
                                                                        }
                                                                    }
                                                        } catch (e: Exception) {
                                                            e.printStackTrace()
                                                        }
                                                    }
                                        }
                                    }
                        }

                    }

                    override fun onError(s: String?) {

                    }
                })

                // Opens the gallery; the result comes back as Picker.PICK_IMAGE_DEVICE in
                // onActivityResult.
                imagePicker.pickImage()

            }

            // A denied storage permission ends the gallery flow with no message.
            override fun onPermissionDenied() {}
        })
    }

    // Routes picker results back to the picker that started them. Results that are neither
    // RESULT_OK nor RESULT_CANCELED are ignored entirely.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled camera or gallery returns here before any picker sees it, so no progress
        // dialog or upload starts.
        if (resultCode == Activity.RESULT_CANCELED) return
        if (resultCode == Activity.RESULT_OK) {
            // A PICK_IMAGE_DEVICE result goes to the gallery picker and a PICK_IMAGE_CAMERA one to the camera
            // picker. Every other code is passed to super.
            if (requestCode == Picker.PICK_IMAGE_DEVICE) {
                imagePicker.submit(data)
            } else if (requestCode == Picker.PICK_IMAGE_CAMERA) {

                // The picker is null here when the activity was recreated while the camera was
                // open. It is rebuilt with the same upload callback so the captured photo still
                // gets processed.
                if (cameraPicker == null) {
                    cameraPicker = CameraImagePicker(this@SettingProfile)
                    cameraPicker!!.setImagePickerCallback(object : ImagePickerCallback {
                        override fun onImagesChosen(imageList: List<ChosenImage>?) {
                            if (imageList != null) {
                                val builder = AlertDialog.Builder(this@SettingProfile)
                                val inflater = LayoutInflater.from(this@SettingProfile)
                                builder.setView(inflater.inflate(R.layout.dialog_progress, null, false))
                                val dialog = builder.create()
                                dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                                dialog.show()

                                avatar = imageList.first().queryUri.toUri()
                                try {
                                    avatar = Tools.resize(this@SettingProfile, avatar!!)
                                } catch (e: Exception) {
                                    avatar = imageList.first().queryUri.toUri()
                                    e.printStackTrace()
                                }
                                val fileName = "avatar-" + auth?.currentUser?.uid
                                val reference = storageReference!!.child("avatars").child(fileName)
                                reference.putFile(avatar!!)
                                        .continueWithTask { task ->
                                            if (!task.isSuccessful) {
                                                task.exception?.let {
                                                    throw it
                                                }
                                            }
                                            return@continueWithTask reference.downloadUrl
                                        }
                                        .addOnCompleteListener { task ->
                                            if (task.isSuccessful) {
                                                val result = task.result
                                                val docRefernce = database!!.collection(BRANCHES.USERS).document(auth!!.currentUser!!.uid)
                                                docRefernce.update(hashMapOf("avatar" to result.toString() as Any))
                                                        .addOnSuccessListener {
                                                            try {
                                                                val compressed = Tools.resizeForThumbnail(this@SettingProfile, avatar!!)
                                                                val fileName1 = "avatar-" + auth?.currentUser?.uid + "-thumbnail"
                                                                val subReference = storageReference!!.child("avatars").child(fileName1)
                                                                subReference.putFile(compressed)
                                                                        .continueWithTask { task1 ->
                                                                            if (!task1.isSuccessful) {
                                                                                task1.exception?.let {
                                                                                    throw it
                                                                                }
                                                                            }
                                                                            return@continueWithTask subReference.downloadUrl
                                                                        }.addOnCompleteListener { task1 ->
                                                                            if (task1.isSuccessful) {
                                                                                val result1 = task1.result
                                                                                val docRefernce1 = database!!.collection(BRANCHES.USERS).document(auth!!.currentUser!!.uid)
                                                                                docRefernce1.update(hashMapOf("avatarThumbnail" to result1.toString() as Any))
                                                                                        .addOnSuccessListener {
                                                                                            startActivity(Intent(this@SettingProfile, SettingProfile::class.java).putExtra("saved", true))
                                                                                            finish()
                                                                                        }
                                                                                        .addOnFailureListener {
                                                                                            subReference.delete()
                                                                                        }.addOnFailureListener {
                                                                                        }
                                                                            } else {
                                                                                subReference.delete()
                                                                            }
                                                                        }
                                                            } catch (e: Exception) {
                                                                e.printStackTrace()
                                                            }
                                                        }
                                            }
                                        }

                            }
                        }

                        override fun onError(s: String?) {}
                    })

                    // Points the new picker at the path saved before recreation; without it the
                    // picker could not find the photo the camera wrote.
                    cameraPicker!!.reinitialize(pickerPath)
                }

                // Hands the camera result to whichever picker exists, the original from openCamera
                // or the one rebuilt above, which then calls its onImagesChosen.
                cameraPicker!!.submit(data)
            } else {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }
}
