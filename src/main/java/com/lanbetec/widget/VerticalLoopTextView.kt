/*
 * Cycles a list of texts through a TextSwitcher, sliding each new line up from below while the old
 * one leaves upward, with ticks posted to a Handler on the main looper. The constructor reads the
 * styled attributes, installs a factory for the two child text views, and then loads either a
 * string array to rotate or a single static text. setTexts filters the list, shows its first entry
 * and may start the loop. Each tick advances the index and goes through the overridden setText,
 * which measures the incoming child so the slide distance is set in pixels. The running flag gates
 * every tick, and detaching stops the loop while recording whether to resume it on reattach.
 */
package com.lanbetec.widget

import android.content.Context
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.TextSwitcher
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import app.R
import interpolator.SlideInterpolator

class VerticalLoopTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0,
) : TextSwitcher(context, attrs) {

    companion object

    // 入场：由下往上
    private fun createInAnimation(): Animation {
        // Fallback entry slide measured in fractions of the view's own height (from 1 height below
        // to 0), so it needs no measured size; animationDurationMs is read when the animation is
        // built, so init must create it only after parsing that attribute.
        return TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 1f,
            Animation.RELATIVE_TO_SELF, 0f,
        ).apply {
            duration = animationDurationMs
            interpolator = SlideInterpolator()
        }
    }

    // 出场：由中间往上
    private fun createOutAnimation(): Animation {
        // Relative counterpart of the exit slide (0 to -1 height), used until prepareTransition
        // can install pixel offsets.
        return TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, -1f,
        ).apply {
            duration = animationDurationMs
            interpolator = SlideInterpolator()
        }
    }

    private val handler = Handler(Looper.getMainLooper())
    private var texts: List<CharSequence> = emptyList()
    private var currentIndex = 0
    /**
     * Both timings are replaced in init by the switchInterval and animDuration attributes, whose
     * fallbacks equal these values.
     */
    private var switchIntervalMs: Long = 2500L
    private var animationDurationMs: Long = 500L
    /**
     * Cleared by stopLoop, so a tick that is already running does not post another one.
     */
    private var running = false
    /**
     * Set by setStaticText so that a reattach does not resume rotation; cleared by setTexts and
     * start.
     */
    private var staticText = false
    /**
     * Records at detach whether the loop was active, so only a loop that was running is restarted
     * on attach.
     */
    private var resumeOnAttach = false

    private val loopRunnable = object : Runnable {
        override fun run() {
            // Guards against a tick arriving after stopLoop or after the list was emptied.
            if (!running || texts.isEmpty()) return
            // Wraps around: with 3 texts the index goes 0, 1, 2, 0.
            currentIndex = (currentIndex + 1) % texts.size
            // Goes through the overridden setText so the pixel-sized slide is prepared before
            // switching.
            setText(texts[currentIndex])
            scheduleNext()
        }
    }

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.VerticalLoopTextView, defStyleAttr, 0)
        val textColor = typedArray.getColor(
            R.styleable.VerticalLoopTextView_textColor,
            ContextCompat.getColor(context, android.R.color.white),
        )
        val textSizePx = typedArray.getDimension(
            R.styleable.VerticalLoopTextView_textSize,
            dpToPx(13f),
        )
        val gravity = typedArray.getInt(R.styleable.VerticalLoopTextView_gravity, Gravity.CENTER)
        val textStyle = typedArray.getInt(R.styleable.VerticalLoopTextView_textStyle, Typeface.NORMAL)
        val staticContent = typedArray.getText(R.styleable.VerticalLoopTextView_text)
        val arrayResId = typedArray.getResourceId(R.styleable.VerticalLoopTextView_textArray, 0)
        switchIntervalMs = typedArray.getInt(R.styleable.VerticalLoopTextView_switchInterval, 2500).toLong()
        animationDurationMs = typedArray.getInt(R.styleable.VerticalLoopTextView_animDuration, 500).toLong()
        val autoStart = typedArray.getBoolean(R.styleable.VerticalLoopTextView_autoStart, true)
        // Every attribute is copied into a local before recycle, because the TypedArray must not
        // be read afterwards.
        typedArray.recycle()

        // The switcher calls this factory for each of its two children, so both get the same
        // parsed style.
        setFactory {
            createTextView(
                textColor = textColor,
                textSizePx = textSizePx,
                gravity = gravity,
                textStyle = textStyle,
            )
        }
        // Relative animations are installed up front because no height is known before the first
        // measure.
        inAnimation = createInAnimation()
        outAnimation = createOutAnimation()

        // A string array takes precedence over static text, and autoStart applies only to the
        // array; with neither attribute, the switcher starts empty.
        if (arrayResId != 0) {
            setTexts(resources.getStringArray(arrayResId).toList(), autoStart)
        } else if (!staticContent.isNullOrEmpty()) {
            setStaticText(staticContent)
        }
    }

    // 使用TranslateAnimation和SlideInterpolator来控制动画
    // 入场：由下往上
    private fun setSlideAnimations(viewHeight: Float) {
        // Uses absolute pixel offsets: a height of 48 px slides the new text from y=48 to 0 and
        // the old one from 0 to -48.
        val offsetPx = viewHeight
        val inAnimation = TranslateAnimation(
            Animation.ABSOLUTE, 0f,
            Animation.ABSOLUTE, 0f,
            Animation.ABSOLUTE, offsetPx, // 从下方开始
            Animation.ABSOLUTE, 0f // 移动到中央
        ).apply {
            duration = animationDurationMs
            interpolator = SlideInterpolator()
        }

        // 出场：由中间往上
        val outAnimation = TranslateAnimation(
            Animation.ABSOLUTE, 0f,
            Animation.ABSOLUTE, 0f,
            Animation.ABSOLUTE, 0f, // 从中央开始
            Animation.ABSOLUTE, -offsetPx // 移动到上方
        ).apply {
            duration = animationDurationMs
            interpolator = SlideInterpolator()
        }
        this.inAnimation = inAnimation
        this.outAnimation = outAnimation
    }

    private fun createTextView(
        textColor: Int,
        textSizePx: Float,
        gravity: Int,
        textStyle: Int,
    ): TextView {
        return AppCompatTextView(context).apply {
            // Children match the width but wrap their height, so a multi-line text yields a taller
            // child, which is the height prepareTransition measures.
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
            )
            this.gravity = gravity
            setTextColor(textColor)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx)
            // Keeps the child's current typeface and applies the style flags from the textStyle
            // attribute.
            setTypeface(typeface, textStyle)
            isSingleLine = false
            ellipsize = TextUtils.TruncateAt.END
        }
    }

    /**
     * Lays out the incoming child with the new text at the switcher's inner width and unbounded
     * height, then sizes the slides to the larger of that height and the outgoing child's height.
     * It returns false, leaving the animations unchanged, when the next child is not a TextView,
     * when the switcher has no width yet, or when both heights are zero.
     */
    private fun prepareTransition(text: CharSequence?): Boolean {
        val currentTextView = currentView as? TextView
        val nextTextView = nextView as? TextView ?: return false
        val availableWidth = measuredWidth - paddingLeft - paddingRight
        if (availableWidth <= 0) return false

        nextTextView.text = text
        nextTextView.measure(
            MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
        )
        val measuredHeight = nextTextView.measuredHeight
        // For example, an outgoing child 40 px high and a two-line text measuring 80 px give 80 px
        // slides, so the taller text fully enters and leaves.
        val viewHeight = maxOf(currentTextView?.height ?: measuredHeight, measuredHeight).toFloat()
        if (viewHeight <= 0f) return false

        setSlideAnimations(viewHeight)
        return true
    }

    fun start() {
        // Lists of zero or one entry never rotate.
        if (texts.size <= 1) return
        staticText = false
        startLoop()
    }

    fun setTexts(newTexts: List<CharSequence>, autoStart: Boolean) {
        // Blank entries are dropped before indexing, so "A", " ", "B" rotates only A and B.
        texts = newTexts.filter { it.isNotBlank() }
        currentIndex = 0
        staticText = false
        if (texts.isEmpty()) {
            stopLoop()
            super.setCurrentText("")
            return
        }
        // setCurrentText shows the first entry without animation; a later tick moves to index 1.
        super.setCurrentText(texts.first())
        if (autoStart && texts.size > 1) {
            startLoop()
        } else {
            stopLoop()
        }
    }

    fun setStaticText(text: CharSequence?) {
        staticText = true
        stopLoop()
        // The rotation list is kept, so start() can resume it later.
        super.setCurrentText(text ?: "")
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Resumes only if the loop was running at detach and no static text was set since.
        if (resumeOnAttach && !staticText) {
            startLoop()
        }
        resumeOnAttach = false
    }

    override fun onDetachedFromWindow() {
        // Must read running before stopLoop clears it.
        resumeOnAttach = running
        stopLoop()
        super.onDetachedFromWindow()
    }

    private fun startLoop() {
        if (texts.size <= 1) {
            stopLoop()
            return
        }
        // A second call while running returns early, so the pending interval is not reset.
        if (running) return
        running = true
        handler.removeCallbacks(loopRunnable)
        // The first switch comes one full interval after start, not immediately.
        handler.postDelayed(loopRunnable, switchIntervalMs)
    }

    private fun stopLoop() {
        running = false
        handler.removeCallbacks(loopRunnable)
    }

    private fun scheduleNext() {
        if (!running) return
        // Each tick reposts itself, so clearing running ends the chain after the current tick.
        handler.postDelayed(loopRunnable, switchIntervalMs)
    }

    private fun dpToPx(dp: Float): Float {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            dp,
            resources.displayMetrics,
        )
    }

    /** 仅需要轮播动画即可，禁止手动调用本方法修改文案；多文案或说明文请用 [setTexts] */
    override fun setText(text: CharSequence?) {
        // When the view can be measured, the pixel slides are already installed; otherwise, for
        // example before the first layout, any cleared animation is restored to the relative pair
        // and the text still switches.
        if (prepareTransition(text ?: "")) {
            super.setText(text)
            return
        }
        if (inAnimation == null || outAnimation == null) {
            inAnimation = createInAnimation()
            outAnimation = createOutAnimation()
        }
        super.setText(text)
    }
}
