package res

import com.cydelor.base.R

/** Styles of the feedback page. */
object StyleRes {
    @JvmField val dialogTheme = R.style.DialogTheme
}
