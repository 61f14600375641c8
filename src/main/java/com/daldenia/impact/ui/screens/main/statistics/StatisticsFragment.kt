/*
 * Shows the current user's statistics screen. A Moxy StatisticsPresenter calls the StatisticsView
 * methods here, and they write into views of fragment_statistics. The injected user id and
 * Firestore instance are set in init, at construction, so providePresenter can hand them to the
 * presenter. setUp styles the toolbar, wires the back button to the controller and underlines the
 * followers title. setUser, setFollowers and setCountOfNewFollowers fill in the profile and
 * follower numbers as results arrive.
 */
package com.daldenia.impact.ui.screens.main.statistics

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.google.firebase.firestore.FirebaseFirestore
import com.daldenia.impact.R
import com.daldenia.impact.di.Injector
import com.daldenia.impact.loadCircleImage
import com.daldenia.impact.model.User
import com.daldenia.impact.ui.base.BaseFragment
import com.daldenia.impact.ui.screens.main.activity.MainFragmentController
import javax.inject.Inject
import javax.inject.Named
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter

class StatisticsFragment : BaseFragment(), StatisticsView {

  companion object {
    const val TAG = "STATISTICS_FRAGMENT"

    /**
     * The controller is kept only in this instance's field, and the back button in setUp calls it,
     * so create this fragment through this method. One the system recreates has no controller, and
     * its back button does nothing.
     */
    fun newInstance(fragmentController: MainFragmentController): StatisticsFragment {
      val fragment = StatisticsFragment()
      fragment.fragmentController = fragmentController
      return fragment
    }
  }

  /**
   * Injected with the "CurrentUserId" qualifier and read by providePresenter, so injection has to
   * have run before the presenter is built.
   */
  @Inject @field:[Named("CurrentUserId")]
  lateinit var currentserId: String

  @Inject @field:[Named("Database")]
  lateinit var database: FirebaseFirestore

  @InjectPresenter
  lateinit var presenter: StatisticsPresenter

  private var fragmentController: MainFragmentController? = null

  /**
   * Injects the fields above when the object is constructed, ahead of providePresenter;
   * clearComponent releases the same component through Injector.clearTweetComponent.
   */
  init {
    Injector.plusTweetComponent().inject(this)
  }

  override fun setFollowers(count: Int) {
    // getQuantityString picks the plural form that matches count, and count also fills its number.
    view!!.findViewById<AppCompatTextView>(R.id.statistics_followers_count_textview).text = resources.getQuantityString(R.plurals.subscriber, count, count)

    // A new Typeface is loaded from the asset on every call.
    view!!.findViewById<AppCompatTextView>(R.id.statistics_followers_count_textview).typeface =
      Typeface.createFromAsset(context?.assets, "fonts/arialnarrowbold.ttf")
  }

  override fun setCountOfNewFollowers(count: String) {
    // The builder starts empty, so the span set below covers indices 0 to count.length, which are
    // the count's own characters: for "12" that is 0 to 2.
    val spannableCount = SpannableStringBuilder()
    spannableCount.append(count)

    // Bold the count part only
    spannableCount.setSpan(object : ClickableSpan() {
      override fun onClick(widget: View) { }
      override fun updateDrawState(ds: TextPaint) {
        ds.isFakeBoldText = true
      }
    }, spannableCount.length - count.length, spannableCount.length, 0)

    spannableCount.append(" Followers the last week")

    // The SPANNABLE buffer type passes the builder to the TextView with its span.
    view!!.findViewById<AppCompatTextView>(R.id.statistics_count_new_followers).setText(spannableCount, TextView.BufferType.SPANNABLE)
  }

  override fun setCountOfUnFollow(count: String) {

  }

  override fun setGenderPercent(men: String, women: String) {
  }

  override fun setCountOfImpactSent(count: String) {
  }

  override fun setCountOfImpactReceived(count: String) {
  }

  override fun setCountOfPeopleImpacted(count: String) {
  }

  override fun setAverageAge(averageAge: String) {
  }

  override fun setUser(user: User) {
    // The username gets an @ prefix, so "abc" shows as "@abc".
    view!!.findViewById<AppCompatTextView>(R.id.statistics_name_textview).text = "@${user.username}"

    view!!.findViewById<AppCompatTextView>(R.id.statistics_name_textview).typeface =
        Typeface.createFromAsset(context?.assets, "fonts/arialnarrowbold.ttf")

    // Passes the avatar thumbnail and a placeholder drawable to loadCircleImage for the avatar
    // view.
    loadCircleImage(
        view!!.findViewById<AppCompatImageView>(R.id.statistics_avatar_imageview),
        user.avatarThumbnail,
        R.drawable.ic_placeholder_avatar)
  }

  override fun clearComponent() {
    Injector.clearTweetComponent()
  }

  override fun needProgress() = false

  /**
   * Moxy calls this through StatisticsFragment$$PresentersBinder, and it uses the fields injected
   * in init.
   */
  @ProvidePresenter
  fun providePresenter() = StatisticsPresenter(currentserId, database)

  /**
   * Sets up the parts of the screen that don't depend on presenter data: the toolbar title's text,
   * color and font, the back button, and the two texts below.
   */
  override fun setUp(view: View) {
    view.findViewById<AppCompatTextView>(R.id.toolbarTitleView).text = getString(R.string.statistics)

    view.findViewById<AppCompatTextView>(R.id.toolbarTitleView).setTextColor(ContextCompat.getColor(context!!, R.color.colorWhite))

    view.findViewById<AppCompatTextView>(R.id.toolbarTitleView).typeface =
      Typeface.createFromAsset(context?.assets, "fonts/arialbold.ttf")

    view.findViewById<AppCompatImageView>(R.id.toolbar_back_imageview).setOnClickListener {
      fragmentController?.popStatisticsFragment()
    }

    // The builder holds only the layout's title text, so the underline span runs from 0 to the
    // title's full length, for example 0 to 9 for a nine-character title.
    val spannableFollowersTitle = SpannableStringBuilder()
    spannableFollowersTitle.append(view.findViewById<AppCompatTextView>(R.id.statistics_followers_title_textview).text)

    spannableFollowersTitle.setSpan(object : ClickableSpan() {
      override fun onClick(widget: View) { }
      override fun updateDrawState(ds: TextPaint) {
        ds.isUnderlineText = true
      }
    }, spannableFollowersTitle.length - view.findViewById<AppCompatTextView>(R.id.statistics_followers_title_textview).text.length,
      spannableFollowersTitle.length, 0)

    view.findViewById<AppCompatTextView>(R.id.statistics_followers_title_textview).setText(spannableFollowersTitle, TextView.BufferType.SPANNABLE)

    view.findViewById<AppCompatTextView>(R.id.statistics_followers_average_age_textview)
      .setText(resources.getString(R.string.advances_statistics_coming), TextView.BufferType.SPANNABLE)
  }

  override fun getLayoutId() = R.layout.fragment_statistics

  override fun updateView() {
  }

}
