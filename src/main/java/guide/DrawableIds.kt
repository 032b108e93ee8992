package guide

import common.R

/** Cover images of the guide videos. */
object DrawableIds {
    @JvmField val guideCover = R.drawable.ai_tool_guide_cover
}
