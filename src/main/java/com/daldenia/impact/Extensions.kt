/*
 * Collects extension helpers for Android screens: hiding and showing the soft keyboard, changing
 * fragments, setting view visibility, converting between seconds and milliseconds, and loading
 * images with Glide. Adding, replacing and removing fragments all go through inTransaction, which
 * commits with state loss allowed; the add and replace helpers hide the keyboard before queueing
 * the change. Every image loader binds Glide to the application context. The loaders differ in
 * source type, target size, crop shape, and whether a spinner and a fallback resource are shown.
 */
package com.daldenia.impact

import android.app.Activity
import android.net.Uri
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.snackbar.Snackbar
import de.hdodenhof.circleimageview.CircleImageView
import java.io.File
import java.util.Date

/**
 * Uses the focused view's window token, because hideSoftInputFromWindow needs a token from the
 * window that owns the keyboard; with nothing focused it does nothing.
 */
fun Activity.hideKeyboard() {
  if (this.currentFocus != null) {
    val inputMethodManager = this
        .getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager
        .hideSoftInputFromWindow(this.currentFocus!!.windowToken, 0)
  }
}

/**
 * Hides the keyboard as hideKeyboard does, then sets the window's soft input mode to always
 * hidden, so the keyboard also stays down when this window next gains focus.
 */
fun AppCompatActivity.closeKeyboard() {
  if (this.currentFocus != null) {
    val inputMethodManager = this
        .getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager
        .hideSoftInputFromWindow(this.currentFocus!!.windowToken, 0)
  }
  this.window
      .setSoftInputMode(
          WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
}

/**
 * toggleSoftInput flips the current state, so calling this while the keyboard is already up hides
 * it; no focused view is needed.
 */
fun Activity.showKeyboard() {
  val inputMethodManager = this
      .getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
  inputMethodManager
      .toggleSoftInput(InputMethodManager.SHOW_FORCED,
          InputMethodManager.HIDE_IMPLICIT_ONLY)
}

/**
 * The block runs with the new transaction as receiver and must return the transaction to commit;
 * add, replace and remove return it, so a block ending in one of them fits. An
 * IllegalStateException from the commit is logged under "change_content" and dropped; exceptions
 * thrown inside the block itself are not caught.
 */
inline fun FragmentManager.inTransaction(
    func: FragmentTransaction.() -> FragmentTransaction) {
  val fragmentTransaction = beginTransaction()
  val resultTransaction = fragmentTransaction.func()
  try {
    resultTransaction.commitAllowingStateLoss()
  } catch (exception: IllegalStateException) {
    Log.e("change_content", exception.localizedMessage)
  }
}

fun AppCompatActivity.addFragment(fragment: Fragment,
    frameId: Int,
    addToBackStackTag: String? = null) {
  hideKeyboard()
  supportFragmentManager.inTransaction {
    // Only a non-null tag puts the change on the back stack; with null, Back does not undo it.
    if (addToBackStackTag != null) {
      addToBackStack(addToBackStackTag)
    }
    add(frameId, fragment)
  }
}

fun AppCompatActivity.replaceFragment(fragment: Fragment,
    frameId: Int,
    addToBackStackTag: String? = null) {
  hideKeyboard()
  supportFragmentManager.inTransaction {
    if (addToBackStackTag != null) {
      addToBackStack(addToBackStackTag)
    }
    replace(frameId, fragment)
  }

}

fun Fragment.addFragment(fragment: Fragment,
    frameId: Int,
    addToBackStackTag: String? = null) {
  hideKeyboard()
  // Uses the hosting activity's fragment manager rather than a child manager, so the new fragment
  // goes into a container of the activity; when the fragment is detached, activity is null and
  // nothing happens.
  this.activity?.supportFragmentManager?.inTransaction {
    if (addToBackStackTag != null) {
      addToBackStack(addToBackStackTag)
    }
    add(frameId, fragment)
  }
}

fun Fragment.replaceFragment(fragment: Fragment,
    frameId: Int,
    addToBackStackTag: String? = null) {
  hideKeyboard()
  // Without a tag the replaced fragment is removed for good; with one, popping the back stack
  // brings it back.
  this.activity?.supportFragmentManager?.inTransaction {
    if (addToBackStackTag != null) {
      addToBackStack(addToBackStackTag)
    }
    replace(frameId, fragment)
  }
}

/**
 * The pop is queued rather than run at once, and does nothing when the back stack is empty or the
 * fragment is detached.
 */
fun Fragment.popBackStack() {
  this.activity?.supportFragmentManager?.popBackStack()
}

fun Fragment.popCurrentFragment() {
  this.activity?.supportFragmentManager?.inTransaction {
    // Removes the last fragment in the activity's list, which need not be this one; an empty list
    // makes last() throw NoSuchElementException inside the block, and that exception is not
    // caught.
    remove(this@popCurrentFragment.activity?.supportFragmentManager?.fragments?.last()!!)
  }
}

fun AppCompatActivity.popCurrentFragment() {
  supportFragmentManager.inTransaction {
    // An empty fragment list makes last() throw NoSuchElementException before anything is
    // committed.
    remove(supportFragmentManager.fragments.last()!!)
  }
}

/**
 * Reads focus from the hosting activity, so it covers whichever view holds focus; when the
 * fragment is detached, activity is null and the method returns before context!! is reached.
 */
fun Fragment.hideKeyboard() {
  val currentFocus = this.activity?.currentFocus
  if (currentFocus != null) {
    val inputMethodManager = this.context!!
        .getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager
        .hideSoftInputFromWindow(currentFocus.windowToken, 0)
  }
}

/**
 * Takes the view explicitly, so it works even when nothing has focus; a detached fragment makes
 * context!! throw a NullPointerException.
 */
fun Fragment.closeKeyboard(view: View) {
  val inputMethodManager = this.context!!
      .getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
  inputMethodManager
      .hideSoftInputFromWindow(view.windowToken, 0)
}

/**
 * A null view, for example before the fragment's view exists, shows nothing.
 */
fun Fragment.showSnackBar(view: View?, message: String) {
  view?.let {
    Snackbar.make(view, message, Snackbar.LENGTH_SHORT)
        .show()
  }
}

/**
 * Evaluates to null when the fragment has no activity, otherwise to Unit.
 */
fun Fragment.finishActivity() = activity?.finish()

/**
 * The safe call and the safe cast make this a no-op when detached; otherwise it toggles like the
 * Activity version.
 */
fun Fragment.showKeyboard() {
  val inputMethodManager = this.context
      ?.getSystemService(Activity.INPUT_METHOD_SERVICE) as? InputMethodManager

  inputMethodManager
      ?.toggleSoftInput(InputMethodManager.SHOW_FORCED,
          InputMethodManager.HIDE_IMPLICIT_ONLY)
}

fun View.hideINVISIBLE() {
  visibility = View.INVISIBLE
}

fun View.hideGONE() {
  visibility = View.GONE
}

fun View.show() {
  visibility = View.VISIBLE
}

/**
 * Runs the action once, just before the next draw, when sizes are laid out, then unregisters. The
 * observer captured here can stop being alive, so removal then falls back to the view's current
 * observer. Returning true lets that frame draw.
 */
fun View.doOnPreDraw(action: (View) -> Unit) {
  val vto = viewTreeObserver
  vto.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
    override fun onPreDraw(): Boolean {
      action(this@doOnPreDraw)
      if (vto.isAlive) {
        vto.removeOnPreDrawListener(this)
      } else {
        viewTreeObserver.removeOnPreDrawListener(this)
      }
      return true
    }
  })
}

/**
 * Integer division turns the Date's milliseconds into whole seconds, dropping the remainder:
 * 1_700_000_999 ms gives 1_700_000.
 */
fun Date.getCurrentUnixTime() = this.time / 1000

/**
 * Trimming removes leading and trailing whitespace only: "  ab c " becomes "ab c".
 */
fun EditText.getStringWithTrim() = this
    .text
    .trim()
    .toString()

/**
 * The application context ties the request to the app's lifecycle, not the screen's. override
 * decodes at pxW by pxH pixels, and center crop then fills the view.
 */
fun ImageView.loadImage(url: String, pxW: Int, pxH: Int) {
  Glide
      .with(this.context.applicationContext)
      .load(url)
      .override(pxW, pxH)
      .apply(RequestOptions.centerCropTransform())
      .into(this)
}

fun ImageView.loadImage(url: String) {
  Glide
      .with(this.context.applicationContext)
      .load(url)
      .apply(RequestOptions.centerCropTransform())
      .into(this)
}

/**
 * The spinner uses a 15 px stroke and a 50 px radius and is started so it animates while loading;
 * the resource is shown when the model is null (fallback) or when the load fails (error).
 */
fun ImageView.loadImage(url: String, placeholder: Int) {

  val circularProgressDrawable = CircularProgressDrawable(
      this.context.applicationContext)
  circularProgressDrawable.strokeWidth = 15f
  circularProgressDrawable.centerRadius = 50f
  circularProgressDrawable.start()

  Glide
      .with(this.context.applicationContext)
      .load(url)
      .placeholder(circularProgressDrawable)
      .fallback(placeholder)
      .error(placeholder)
      .apply(RequestOptions.centerCropTransform())
      .into(this)
}

fun AppCompatImageView.loadCircleImage(resId: Int) {
  Glide
      .with(this.context.applicationContext)
      .load(resId)
      .apply(RequestOptions().circleCrop())
      .into(this)
}

fun AppCompatImageView.loadCircleImage(url: String) {
  Glide
      .with(this.context.applicationContext)
      .load(url)
      .apply(RequestOptions().circleCrop())
      .into(this)
}

/**
 * Decodes at w by h, then crops to a circle.
 */
fun AppCompatImageView.loadCircleImage(url: String, w: Int, h: Int) {
  Glide
      .with(this.context.applicationContext)
      .load(url)
      .override(w, h)
      .apply(RequestOptions().circleCrop())
      .into(this)
}

/**
 * Combines the sizing of the three-argument form with the spinner and fallback handling of the
 * loadImage overload that takes a placeholder.
 */
fun AppCompatImageView.loadCircleImage(imageUrl: String, resWidth: Int, resHeight: Int, placeholder: Int) {

  val circularProgressDrawable = CircularProgressDrawable(
      this.context.applicationContext)
  circularProgressDrawable.strokeWidth = 15f
  circularProgressDrawable.centerRadius = 50f
  circularProgressDrawable.start()

  Glide
      .with(this.context.applicationContext)
      .load(imageUrl)
      .override(resWidth, resHeight)
      .placeholder(circularProgressDrawable)
      .fallback(placeholder)
      .error(placeholder)
      .apply(RequestOptions().circleCrop())
      .into(this)
}

fun AppCompatImageView.loadCircleImage(url: String, placeholder: Int) {

  val circularProgressDrawable = CircularProgressDrawable(
      this.context.applicationContext)
  circularProgressDrawable.strokeWidth = 15f
  circularProgressDrawable.centerRadius = 50f
  circularProgressDrawable.start()

  Glide
      .with(this.context.applicationContext)
      .load(url)
      .placeholder(circularProgressDrawable)
      .fallback(placeholder)
      .error(placeholder)
      .apply(RequestOptions().circleCrop())
      .into(this)
}

/**
 * bitmapTransform(CircleCrop()) gives the same circular crop as circleCrop() in the string
 * overloads.
 */
fun AppCompatImageView.loadCircleImage(uri: Uri) {
  Glide
      .with(this.context.applicationContext)
      .load(uri)
      .apply(RequestOptions.bitmapTransform(CircleCrop()))
      .into(this)
}

/**
 * error and fallback are separate options, so their order in the chain does not matter.
 */
fun AppCompatImageView.loadCircleImage(uri: Uri, placeholder: Int) {
  val circularProgressDrawable = CircularProgressDrawable(
      this.context.applicationContext)
  circularProgressDrawable.strokeWidth = 15f
  circularProgressDrawable.centerRadius = 50f
  circularProgressDrawable.start()

  Glide
      .with(this.context.applicationContext)
      .load(uri)
      .placeholder(circularProgressDrawable)
      .error(placeholder)
      .fallback(placeholder)
      .apply(RequestOptions.bitmapTransform(CircleCrop()))
      .into(this)
}

fun CircleImageView.loadCircleImage(uri: Uri) {
  Glide
      .with(this.context.applicationContext)
      .load(uri)
      .apply(RequestOptions.bitmapTransform(CircleCrop()))
      .into(this)
}

fun CircleImageView.loadCircleImage(url: String) {
  Glide
      .with(this.context.applicationContext)
      .load(url)
      .apply(RequestOptions.bitmapTransform(CircleCrop()))
      .into(this)
}

fun CircleImageView.loadCircleImage(url: String, placeholder: Int) {

  val circularProgressDrawable = CircularProgressDrawable(
      this.context.applicationContext)
  circularProgressDrawable.strokeWidth = 15f
  circularProgressDrawable.centerRadius = 50f
  circularProgressDrawable.start()

  Glide
      .with(this.context.applicationContext)
      .load(url)
      .placeholder(circularProgressDrawable)
      .fallback(placeholder)
      .error(placeholder)
      .apply(RequestOptions.bitmapTransform(CircleCrop()))
      .into(this)
}


/**
 * Only uri.path is read, wrapped in a File, so the image comes from that filesystem path; the
 * result is circle-cropped.
 */
fun ImageView.loadImage(uri: Uri) {
  Glide
      .with(this.context.applicationContext)
      .load(File(uri.path))
      .apply(RequestOptions().circleCrop())
      .into(this)
}

/**
 * Reverses getCurrentUnixTime: 1_700_000 seconds gives 1_700_000_000 ms, and the fraction lost by
 * that division is not recovered.
 */
fun Long.getLongDate() = this * 1000

/*
 * Plain-function forms of the extensions above, for callers that pass the receiver as the first
 * argument, e.g. hideKeyboard(this). Each one hands on to its extension. The JVM names differ
 * because an extension compiles to the same signature as a function taking its receiver first.
 */

@JvmName("hideKeyboardOf")
fun hideKeyboard(activity: Activity) = activity.hideKeyboard()

/**
 * Shares its JVM name with the Activity form; this is allowed because the parameter types differ.
 */
@JvmName("hideKeyboardOf")
fun hideKeyboard(fragment: Fragment) = fragment.hideKeyboard()

@JvmName("closeKeyboardOf")
fun closeKeyboard(activity: AppCompatActivity) = activity.closeKeyboard()

@JvmName("showKeyboardOf")
fun showKeyboard(fragment: Fragment) = fragment.showKeyboard()

/**
 * Keeps the null default for addToBackStackTag, so Kotlin callers may omit it.
 */
@JvmName("replaceFragmentOf")
fun replaceFragment(activity: AppCompatActivity, fragment: Fragment, frameId: Int, addToBackStackTag: String? = null) =
    activity.replaceFragment(fragment, frameId, addToBackStackTag)

@JvmName("replaceFragmentOf")
fun replaceFragment(host: Fragment, fragment: Fragment, frameId: Int, addToBackStackTag: String? = null) =
    host.replaceFragment(fragment, frameId, addToBackStackTag)

@JvmName("popCurrentFragmentOf")
fun popCurrentFragment(activity: AppCompatActivity) = activity.popCurrentFragment()

@JvmName("showSnackBarOf")
fun showSnackBar(fragment: Fragment, view: View?, message: String) = fragment.showSnackBar(view, message)

@JvmName("hideINVISIBLEOf")
fun hideINVISIBLE(view: View) = view.hideINVISIBLE()

@JvmName("hideGONEOf")
fun hideGONE(view: View) = view.hideGONE()

@JvmName("showOf")
fun show(view: View) = view.show()

@JvmName("getStringWithTrimOf")
fun getStringWithTrim(editText: EditText) = editText.getStringWithTrim()

@JvmName("loadImageOf")
fun loadImage(imageView: ImageView, url: String, placeholder: Int) = imageView.loadImage(url, placeholder)

@JvmName("loadCircleImageOf")
fun loadCircleImage(imageView: AppCompatImageView, url: String, placeholder: Int) =
    imageView.loadCircleImage(url, placeholder)
