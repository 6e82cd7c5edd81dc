/*
 * Binds one ElephormTraining into a card with a title, subtitle, duration and detail panel, and
 * loads its image through Glide with this class as the request listener. When the bitmap arrives,
 * a palette color tints the detail panel, and a bind counter drops late palette results that
 * belong to an earlier item. After each bind, a delayed pass on the UI thread measures the texts
 * against the card width. That pass may shorten the title or swap the subtitle for a read-more
 * label, which makes the panel expandable. Clicking an expandable panel toggles between the full
 * texts at wrap-content height and the shortened form.
 */
package com.draledex.lib.ui.mediastore.elephorm.viewMvc.items

import android.animation.AnimatorInflater
import android.graphics.Bitmap
import android.graphics.Typeface
import android.text.StaticLayout
import android.text.TextPaint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.palette.graphics.Palette

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.draledex.lib.data.services.elephorm.ElephormTraining
import com.studilib.R

import java.text.DecimalFormat

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

import kotlin.math.roundToInt

class ItemCardViewMvc(inflater: LayoutInflater, parent: ViewGroup?) : BaseItemViewMvc(),
  RequestListener<@JvmSuppressWildcards Bitmap> {

  private lateinit var mOptions: RequestOptions
  private val mImageTraining: ImageView
  private val mTitleTraining: TextView
  private val mDurationTraining: TextView
  private val mSubTitleTraining: TextView
  private val mDetailContainer: ViewGroup
  private val mContainer: ViewGroup
  /**
   * Set only by resetView when a text was shortened or replaced; while false, a panel click
   * behaves like a card click.
   */
  private var isDetailViewExpandable = false
  private lateinit var mSubtitleTypeFace: Typeface
  private val mDetailContainerClickListener: View.OnClickListener
  private var mSubtitleText = ""
  private var mTitleText = ""
  private var mDurationText = ""

  /**
   * Stays -1 until bindData runs, so a click before binding reports -1.
   */
  private var mPosition: Int = -1

  /**
   * Increased on every bind; generateDetailBackgroundColor compares it with the value it captured
   * when it started.
   */
  private var mBindGeneration = 0

  init {
    rootView = inflater.inflate(
      R.layout.item_elephorm_training,
      parent, false
    )
    mImageTraining = findViewById<ImageView>(R.id.image_training)
    mTitleTraining = findViewById<TextView>(R.id.title_training)
    mDurationTraining = findViewById<TextView>(R.id.time_training)
    mSubTitleTraining = findViewById<TextView>(R.id.subtitle_training)
    mDetailContainer = findViewById<ViewGroup>(R.id.detail_training_layout)
    mContainer = findViewById<ViewGroup>(R.id.elephorm_courses_main_layout)

    // Must run after the subtitle view is found: it records the layout's typeface, and every later
    // style change reuses it.
    initialize()
    setGlideOptions()
    setCardViewTouchAnimation()

    // Built once here but attached in bindData through setOnClickListeners. On an expandable
    // panel, a click either restores the full texts and wraps the panel, or calls
    // resetDetailViewElements to shorten the texts again.
    mDetailContainerClickListener = View.OnClickListener {
      if (!isDetailViewExpandable) {
        notifyItemClicked(mPosition)
      } else {
        if (isDetailViewExpanded()) {
          mTitleTraining.text = mTitleText
          mSubTitleTraining.text = mSubtitleText
          mSubTitleTraining.setTypeface(
            mSubtitleTypeFace,
            Typeface.NORMAL
          )
          expandDetailContainerView()
        } else {
          resetDetailViewElements()
        }
      }
    }
  }

  private fun initialize() {
    mSubtitleTypeFace = mSubTitleTraining.typeface
  }

  override fun bindData(item: Any, position: Int) {
    val training = item as ElephormTraining
    mTitleText = training.mTitle
    mSubtitleText = training.mSubtitle
    mDurationText = getDurationFromSeconds(training.mDuration.toInt())
    mPosition = position
    mBindGeneration++
    resetTextViews()
    // Clears any palette tint left by the previous item before the new image loads.
    setDefaultDetailBackground()
    setOnClickListeners()
    downloadImageCourse(training.mImageLink)
    // The layout pass runs 200 ms later on the UI thread, and resetView reads rootView.width and
    // the text widths at that moment.
    doAsync {
      Thread.sleep(200)
      uiThread {
        resetDetailViewElements()
      }
    }
  }

  private fun setDefaultDetailBackground() {
    mDetailContainer.setBackgroundColor(context.resources.getColor(android.R.color.white))
  }

  fun resetDetailViewElements() {
    resetDetailContainerView()
    resetView()
  }

  private fun resetDetailContainerView() {
    // Height 0 in ConstraintLayout means the size comes from the constraints rather than the
    // content, and isDetailViewExpanded reads this as not wrapping.
    val params = mDetailContainer.layoutParams as ConstraintLayout.LayoutParams
    params.height = 0
    mDetailContainer.layoutParams = params
  }

  private fun resetView() {
    isDetailViewExpandable = false
    // Starts from a visible subtitle in normal style, so a reused card does not keep the previous
    // item's state.
    hideSubtitle(false)
    mSubTitleTraining.setTypeface(mSubtitleTypeFace, Typeface.NORMAL)
    mDurationTraining.text = mDurationText
    if (
      titleWidth() >= maxWidth() && mSubtitleText.isEmpty()
    ) {
      // A title at least as wide as the space, with no subtitle, removes the subtitle view from
      // the layout.
      hideSubtitle(true)
    } else if (
      titleWidth() > maxWidth() && mSubtitleText.isNotEmpty()
    ) {
      // Example: a 40-char title 800 px wide with maxWidth 600 gives 30, so 27 chars plus "..."
      // are shown. When fewer than four chars fit, the full texts are kept.
      if (titleMaxLength() > 3) {
        mTitleTraining.text = (mTitleText.substring(0, titleMaxLength() - 3) + "...")
        mSubTitleTraining.setTypeface(mSubtitleTypeFace, Typeface.ITALIC)
        mSubTitleTraining.text =
          context.getString(R.string.elephorm_card_courses_read_more)
        isDetailViewExpandable = true
      } else {
        mTitleTraining.text = mTitleText
        mSubTitleTraining.text = mSubtitleText
      }
    } else if (
      titleWidth() < maxWidth() && subtitleWidth() > maxWidth()
    ) {
      // The title fits but the subtitle does not, so the subtitle is replaced by the italic
      // read-more label.
      mSubTitleTraining.text =
        context.getString(R.string.elephorm_card_courses_read_more)
      mSubTitleTraining.setTypeface(mSubtitleTypeFace, Typeface.ITALIC)
      isDetailViewExpandable = true
    }
    // Fills any text that no branch set; after resetTextViews in bindData, both views start empty.
    if (mTitleTraining.text.isEmpty()) {
      mTitleTraining.text = mTitleText
    }
    if (mSubTitleTraining.text.isEmpty()) {
      mSubTitleTraining.text = mSubtitleText
    }
    mDetailContainer.isEnabled = true
  }

  private fun getTextViewWidth(textPaint: TextPaint, text: String): Float {
    // getDesiredWidth gives the single-line width in pixels, without wrapping.
    return StaticLayout.getDesiredWidth(text, textPaint)
  }

  private fun downloadImageCourse(imageLink: String) {
    // Glide reports back to onLoadFailed or onResourceReady on this object; mOptions is already
    // set by setGlideOptions in init.
    Glide.with(context)
      .asBitmap()
      .listener(this)
      .load(imageLink)
      .apply(mOptions)
      .into(mImageTraining)
  }

  private fun resetTextViews() {
    mTitleTraining.text = ""
    mSubTitleTraining.text = ""
    mDurationTraining.text = ""
  }

  private fun hideSubtitle(hide: Boolean) {
    if (hide) {
      mSubTitleTraining.visibility = View.GONE
    } else {
      mSubTitleTraining.visibility = View.VISIBLE
    }
  }

  private fun setOnClickListeners() {
    rootView.setOnClickListener { notifyItemClicked(mPosition) }
    mDetailContainer.setOnClickListener(mDetailContainerClickListener)
  }

  private fun setCardViewTouchAnimation() {
    val animator = AnimatorInflater.loadStateListAnimator(
      context,
      R.drawable.lift_on_touch
    )
    rootView.stateListAnimator = animator
  }

  private fun setGlideOptions() {
    mOptions = RequestOptions()
      .diskCacheStrategy(DiskCacheStrategy.ALL)
      .priority(Priority.HIGH)
      .placeholder(R.drawable.vignette_elephorm)
      .error(R.drawable.vignette_elephorm)
  }

  // True while the detail container is not sized to wrap its content
  private fun isDetailViewExpanded(): Boolean {
    val params = mDetailContainer.layoutParams as ConstraintLayout.LayoutParams
    return params.height != ViewGroup.LayoutParams.WRAP_CONTENT
  }

  private fun expandDetailContainerView() {
    val params = mDetailContainer.layoutParams as ConstraintLayout.LayoutParams
    params.height = ViewGroup.LayoutParams.WRAP_CONTENT
    mDetailContainer.layoutParams = params
  }

  private fun titleWidth(): Float {
    return getTextViewWidth(
      mTitleTraining.paint,
      mTitleText
    )
  }

  private fun subtitleWidth(): Float {
    return getTextViewWidth(
      mSubTitleTraining.paint,
      mSubtitleText
    )
  }

  private fun titleMaxLength(): Int {
    // Scales the character count by the share of the width that is available; see the worked
    // example in resetView.
    return (mTitleText.length * maxWidth() / titleWidth()).toInt()
  }

  private fun subTitleMaxLength(): Int {
    return (mSubtitleText.length * maxWidth() / subtitleWidth()).toInt()
  }

  private fun maxWidth(): Int {
    // Example: a 1000 px card with 80 px of duration text leaves 1000 - 200 = 800 px for the
    // texts.
    val screeMaxWidth: Int = rootView.width
    return (screeMaxWidth - getTextViewWidth(
      mDurationTraining.paint,
      mDurationText
    ) * 2.5).toInt()
  }

  override fun selectView(select: Boolean) {
  }

  private fun getDurationFromSeconds(duration: Int): String {
    val decimalFormat = DecimalFormat("00")
    // Rounds to the nearest minute: 90 s gives 2, and 3725 s gives 62.08, so 62, which takes the
    // hours branch as "01" and "02".
    val min = (duration / 60.toDouble()).roundToInt()
    if (min < 60) {
      return String.format(
        context.getString(R.string.duration_time_min), decimalFormat.format(
          min
        )
      )
    } else {
      return String.format(
        context.getString(R.string.duration_time_hours),
        decimalFormat.format(min / 60), decimalFormat.format(
          min % 60
        )
      )
    }
  }

  private fun generateDetailBackgroundColor(resource: Bitmap) {
    // Captured before the asynchronous generate call, so the callback can tell whether the card
    // has since been bound to another item.
    val generation = mBindGeneration
    Palette.from(resource).generate { palette: Palette? ->
      if (generation != mBindGeneration) return@generate
      // Falls back to white when the palette has no light muted swatch.
      val integer: Int? = palette?.getLightMutedColor(
        ContextCompat.getColor(
          context,
          android.R.color.white
        )
      )
      mDetailContainer.setBackgroundColor(integer!!)
      // Alpha runs from 0 to 255, so 220 leaves the tint slightly see-through.
      mDetailContainer.background.alpha = 220
    }
  }

  override fun onLoadFailed(
    e: GlideException?,
    model: Any?,
    target: Target<Bitmap>?,
    isFirstResource: Boolean
  ): Boolean {
    setDefaultDetailBackground()
    // Returning true tells Glide the failure is handled, so it is not passed on to the target.
    return true
  }

  override fun onResourceReady(
    resource: Bitmap?,
    model: Any?,
    target: Target<Bitmap>?,
    dataSource: DataSource?,
    isFirstResource: Boolean
  ): Boolean {
    if (resource != null) {
      generateDetailBackgroundColor(resource)
    } else {
      // A null bitmap is treated the same as a failed load.
      onLoadFailed(null, null, null, false)
    }
    // Returning false lets Glide set the bitmap into the ImageView as usual.
    return false
  }
}
