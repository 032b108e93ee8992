package interpolator

import android.view.animation.Interpolator

/** The slide curve of the vertical text loop: fast at the start, easing out at the end. */
class SlideInterpolator : Interpolator {
    override fun getInterpolation(input: Float): Float = 1f - (1f - input) * (1f - input)
}
