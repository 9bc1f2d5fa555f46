/*
 * Shows a time series of stored images in a zoomable view, with a seek bar and a play button that
 * step through them; subclasses supply the work name, file prefix, padding, time format and update
 * check. onViewCreated wires the views and observes the unique work, so updateUi runs once at
 * start and again whenever the first work info reports success. updateUi loads matching files on
 * the IO dispatcher through loadImages, refills the shared images list and shows the image at
 * seekPosition again through the stored seek bar listener. On each resume the subclass's update
 * check runs, and only on Wi-Fi when data saving is on.
 */
package dradatra.weather.activity.main

import android.animation.Animator
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import java.text.Format
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import dradatra.library.tools.Log
import dradatra.library.tools.numberOnly
import dradatra.library.tools.toCalendar
import dradatra.weather.R
import dradatra.weather.database.weather.pojo.Image
import dradatra.weather.update.DustImageUpdateWorker
import dradatra.weather.util.TimeChecker
import dradatra.weather.util.doOnResumed

/**
 * updateUi uses seekBar and seekBarChangeListener, which are set only in onViewCreated, so it must
 * not run before the view has been created.
 */
abstract class ImageFragment : Fragment(R.layout.fragment_image) {

    private val log = Log(javaClass.simpleName)

    /**
     * Kept in file-name order as loaded, and each index matches a seek bar progress value from 0
     * to size - 1.
     */
    protected val images = ArrayList<Image>()
    /**
     * Anchor for the next addButton call; NO_ID means the next button goes against the parent's
     * end edge.
     */
    protected var lastAddedButtonId = View.NO_ID
    /**
     * Read only in onViewCreated, so a subclass must set it before the view is created for
     * zoom-dependent control colors to apply.
     */
    protected var inverseControlColor = false
    protected lateinit var seekBar: SeekBar
    private lateinit var seekBarChangeListener: SeekBar.OnSeekBarChangeListener
    /**
     * Progress that each updateUi sets; the default 1 selects the second image.
     */
    protected var seekPosition = 1

    /**
     * Both values are applied directly as the image view's top and bottom padding in pixels.
     */
    protected data class VerticalPaddingRatio(val top: Int, val bottom: Int)

    /**
     * Default no-op bodies let the anonymous listener in onViewCreated implement only
     * onImageLoaded.
     */
    interface ImageEventListener : SubsamplingScaleImageView.OnImageEventListener {
        override fun onReady() = Unit

        override fun onImageLoadError(e: Exception) = Unit

        override fun onPreviewLoadError(e: Exception) = Unit

        override fun onPreviewReleased() = Unit

        override fun onTileLoadError(e: Exception) = Unit
    }

    /**
     * Leaves onScaleChanged as the only method an implementation has to write.
     */
    interface StateChangedListener : SubsamplingScaleImageView.OnStateChangedListener {
        override fun onCenterChanged(newCenter: PointF, origin: Int) = Unit
    }

    protected abstract val uniqueWorkName: String
    /**
     * A function rather than a value, so each updateUi call reads the prefix current at that time;
     * loadImages takes any file whose name contains it.
     */
    protected abstract val fileNamePrefix: () -> String
    protected abstract val verticalPaddingRatio: VerticalPaddingRatio
    protected abstract val timeFormat: Format
    /**
     * Invoked from the doOnResumed block in onViewCreated; dustImageUpdateIfNecessary in the
     * companion builds one.
     */
    protected abstract val doUpdateIfNecessary: suspend () -> Unit

    /**
     * Adds a square button to the root ConstraintLayout at the top margin; the first call pins it
     * to the parent's end and each later call to the start of the previous button, so three calls
     * build a row filling from end toward start. The view must already exist because of
     * requireView.
     */
    protected fun addButton(
        buttonId: Int,
        drawable: Drawable,
        onClickListener: View.OnClickListener?
    ) {
        val ctx = requireContext()
        val res = ctx.resources
        val layout = requireView() as ConstraintLayout
        val view = ImageView(ctx).also {
            it.id = buttonId
            it.isClickable = true
            it.isFocusable = true
            it.setImageDrawable(drawable)
            it.setBackgroundResource(R.drawable.panel_button_background_light)
            val padding = res.getDimensionPixelSize(R.dimen.panel_button_padding)
            it.setPaddingRelative(padding, padding, padding, padding)
            it.setOnClickListener(onClickListener)
        }
        layout.addView(view)
        // This new ConstraintSet describes only the button being added.
        val constraintSet = ConstraintSet().also {
            val margin = res.getDimensionPixelSize(R.dimen.main_panel_spacing)
            it.connect(
                buttonId,
                ConstraintSet.TOP,
                ConstraintSet.PARENT_ID,
                ConstraintSet.TOP,
                margin
            )
            if (lastAddedButtonId == View.NO_ID) {
                it.connect(
                    buttonId,
                    ConstraintSet.END,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.END,
                    margin
                )
            } else {
                it.connect(
                    buttonId,
                    ConstraintSet.END,
                    lastAddedButtonId,
                    ConstraintSet.START,
                    margin
                )
            }
            val layoutSize = res.getDimensionPixelSize(R.dimen.panel_button_size)
            it.getConstraint(buttonId).layout.mWidth = layoutSize
            it.getConstraint(buttonId).layout.mHeight = layoutSize
        }
        constraintSet.applyTo(layout)
        // Recorded after applying so that the next call chains its button to this one.
        lastAddedButtonId = buttonId
    }

    /**
     * Fades the time text, the play button tint and both seek bar tints from fromColor to toColor
     * over 170 ms with ARGB interpolation; onAnimationEnd sets toColor once more so the controls
     * end on the exact target color.
     */
    private fun animateControlColor(
        timeTxt: TextView,
        playButton: ImageView,
        seekBar: SeekBar,
        fromColor: Int,
        toColor: Int
    ) {
        val animator = ValueAnimator.ofObject(ArgbEvaluator(), fromColor, toColor)
        animator.duration = 170
        animator.addUpdateListener { it ->
            with(it.animatedValue as Int) {
                timeTxt.setTextColor(this)
                val color = ColorStateList.valueOf(this)
                playButton.imageTintList = color
                seekBar.thumbTintList = color
                seekBar.progressTintList = color
            }
        }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) = Unit

            override fun onAnimationEnd(animation: Animator) {
                timeTxt.setTextColor(toColor)
                val color = ColorStateList.valueOf(toColor)
                playButton.imageTintList = color
                seekBar.thumbTintList = color
                seekBar.progressTintList = color
            }

            override fun onAnimationCancel(animation: Animator) = Unit

            override fun onAnimationRepeat(animation: Animator) = Unit
        })
        animator.start()
    }

    override fun onDestroy() {
        // Recycled bitmaps can no longer be drawn, so the list is also emptied and any later
        // onProgressChanged returns at its isEmpty check.
        images.forEach { it.image.recycle() }
        images.clear()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val imageView = view.findViewById<SubsamplingScaleImageView>(R.id.image)
        // Start and end padding stay as laid out; only top and bottom come from the subclass.
        val paddingRatio = verticalPaddingRatio
        imageView.setPaddingRelative(
            imageView.paddingStart,
            paddingRatio.top,
            imageView.paddingEnd,
            paddingRatio.bottom
        )
        // Pinch zoom and double-tap zoom share the same 12x limit.
        imageView.maxScale = 12f
        imageView.setDoubleTapZoomScale(12f)
        val timeTxt = view.findViewById<TextView>(R.id.image_time)
        val playButton = view.findViewById<ImageView>(R.id.image_play_button)
        seekBar = view.findViewById(R.id.image_seek_bar)
        // Advances the seek bar step by step while playing, stopping at the last image
        val playHandler = object : Handler(Looper.getMainLooper()) {
            // Each message moves progress one step and posts the next one 70 ms later; e.g. with
            // max 9 and progress 9 the next step, 10, exceeds max, so playback stops and the
            // button is deselected.
            override fun handleMessage(msg: Message) {
                with(seekBar.progress + 1) {
                    if (this > seekBar.max) {
                        playButton.isSelected = false
                        removeMessages(0)
                        return
                    }
                    seekBar.progress = this
                    sendEmptyMessageDelayed(0, 70)
                }
            }
        }
        playButton.setOnClickListener {
            playButton.isSelected = !playButton.isSelected
            if (playButton.isSelected) {
                // Pressing play at the last image restarts from the first one; otherwise playback
                // continues from the current image.
                if (seekBar.progress >= seekBar.max) seekBar.progress = 0
                playHandler.sendEmptyMessage(0)
            } else {
                playHandler.removeMessages(0)
            }
        }
        // Read once here and captured by the listener, so every progress change uses this format.
        val timeFormat = timeFormat
        seekBarChangeListener = object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(
                seekBar: SeekBar,
                progress: Int,
                fromUser: Boolean
            ) {
                // The list is empty before the first load finishes and after onDestroy.
                if (images.isEmpty()) return
                val image = images[progress]
                // Scale and center are read before setImage and restored after it, so changing
                // frames keeps the user's zoom and pan.
                val scale = imageView.scale
                val center = imageView.center
                imageView.setImage(ImageSource.cachedBitmap(image.image))
                imageView.setScaleAndCenter(scale, center)
                val time = image.time.time
                timeTxt.text = timeFormat.format(time)
            }

            // Touching the bar stops playback so the handler doesn't move the thumb during the
            // user's drag.
            override fun onStartTrackingTouch(seekBar: SeekBar) {
                playButton.isSelected = false
                playHandler.removeMessages(0)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) = Unit
        }
        seekBar.setOnSeekBarChangeListener(seekBarChangeListener)
        if (inverseControlColor) {
            // Float.MAX_VALUE keeps the controls in their default color until an image has loaded
            // and set a real limit; the FloatRef is shared by both listeners below.
            val scaleLimit = Ref.FloatRef().also { it.element = Float.MAX_VALUE }
            val isInverse = MutableLiveData(false)
            // Controls switch to the inverse color once zoomed in past the limit
            imageView.setOnStateChangedListener(object : StateChangedListener {
                override fun onScaleChanged(newScale: Float, origin: Int) {
                    isInverse.value = newScale > scaleLimit.element
                }
            })
            imageView.setOnImageEventListener(object : ImageEventListener {
                override fun onImageLoaded() {
                    // The limit is 1.3 times the scale at load time; e.g. a load scale of 0.5
                    // gives 0.65, and zooming beyond 0.65 switches the controls to the inverse
                    // color.
                    scaleLimit.element = imageView.scale * 1.3F
                    // Posted so the scale is read after the current callback has returned.
                    imageView.post {
                        isInverse.value = imageView.scale > scaleLimit.element
                    }
                }
            })
            // prevValue drops repeated values, and a fade starts only when the text currently has
            // the opposite end color, so a change that arrives mid-fade, while the color is
            // between the two, starts nothing.
            var prevValue = false
            // Taken from the time text before any fade, as the color the controls return to.
            val dfValue = timeTxt.currentTextColor
            val inverseValue = imageView.context.getColor(R.color.inverse_image_control)
            isInverse.observe(viewLifecycleOwner) {
                if (prevValue == it) return@observe
                prevValue = it
                if (it && timeTxt.currentTextColor == dfValue) {
                    animateControlColor(timeTxt, playButton, seekBar, dfValue, inverseValue)
                } else if (!it && timeTxt.currentTextColor == inverseValue) {
                    animateControlColor(timeTxt, playButton, seekBar, inverseValue, dfValue)
                }
            }
        }
        // The first emission always loads, so stored images show at once; later emissions load
        // only when the first work info has SUCCEEDED.
        var isFirstEvent = true
        val activity = requireActivity()
        WorkManager.getInstance(activity).getWorkInfosForUniqueWorkLiveData(uniqueWorkName)
            .observe(viewLifecycleOwner) { workInfos ->
                if (isFirstEvent || workInfos.firstOrNull()?.state == WorkInfo.State.SUCCEEDED) {
                    isFirstEvent = false
                    updateUi(activity, viewLifecycleOwner.lifecycleScope)
                }
            }
        // With data saving on, the update runs only when the active network has Wi-Fi transport; a
        // missing ConnectivityManager, active network or capabilities counts as not on Wi-Fi.
        doOnResumed {
            val dataSavingKey = activity.getString(R.string.data_saving_mode_key)
            val dataSavingDefault = activity.getString(R.string.data_saving_mode_default).toBoolean()
            if (PreferenceManager.getDefaultSharedPreferences(activity)
                    .getBoolean(dataSavingKey, dataSavingDefault)
            ) {
                val connectivityManager = activity.getSystemService(ConnectivityManager::class.java)
                val isOnWiFi = connectivityManager
                    ?.getNetworkCapabilities(connectivityManager.activeNetwork)
                    ?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ?: false
                if (isOnWiFi) doUpdateIfNecessary()
            } else {
                doUpdateIfNecessary()
            }
        }
    }

    /**
     * The coroutine runs on the scope's dispatcher and only loadImages switches to IO, so the list
     * and the seek bar are changed on the lifecycle scope's main thread.
     */
    fun updateUi(context: Context, scope: LifecycleCoroutineScope) {
        scope.launch {
            // The images of the current prefix are read from the stored files each time.
            val loaded = loadImages(context, fileNamePrefix())
            images.clear()
            images.addAll(loaded)
            // Setting progress fires onProgressChanged only when it changes, so the image at the
            // progress is shown again for the reloaded images.
            seekBar.max = images.size - 1
            seekBar.progress = seekPosition
            seekBarChangeListener.onProgressChanged(seekBar, seekBar.progress, false)
        }
    }

    /**
     * 해당 위치의 이미지를 모두 불러옴
     */
    suspend fun loadImages(context: Context, displayName: String): ArrayList<Image> = withContext(Dispatchers.IO) {

        // A null result from listFiles, such as for an unreadable directory, leaves this list
        // empty.
        val array = ArrayList<Image>()

        context.filesDir.listFiles { _, name ->
            name.contains(displayName)
        }?.let { files ->

            if(files.size > 1) files.sort()

            // Files were sorted by name, which fixes the frame order; RGB_565 stores each pixel in
            // two bytes instead of four and keeps no alpha.
            val option = BitmapFactory.Options().apply {
                inPreferredConfig = Bitmap.Config.RGB_565
            }

            for (file in files) {

                try {
                    // The text after the last underscore, passed through numberOnly, is parsed as
                    // a Long and converted with toCalendar; a name with no underscore uses the
                    // whole name.
                    val time = file.name.split("_").last().numberOnly().toLong()

                    //비트맵 변환
                    BitmapFactory.decodeFile(file.absolutePath, option).let { bitmap ->
                        array.add(Image(bitmap, time.toCalendar()))
                    }

                } catch (e: Exception) {
                    // Any failure in parsing or decoding, including an Error such as running out
                    // of memory, ends the loop, and the images added before it are still returned.
                    break

                }catch (e: Error) { break }
            }

        }

        // Holds the decoded images in file-name order, up to the first file that failed.
        array
    }

    companion object {
        /**
         * The fine-dust image pages' update check (`ImageFragment$onViewCreated$4` class 1 in the
         * optimised build): the update work is enqueued, keeping one that waits, when the stored
         * images are old.
         */
        @JvmStatic
        fun dustImageUpdateIfNecessary(fragment: Fragment): suspend () -> Unit = {
            val context = fragment.requireContext()
            if (TimeChecker.shouldUpdateDustImage(context)) DustImageUpdateWorker.beginUnique(context, false)
        }
    }
}
