package guide

import common.R

/** The guide videos. */
object RawIds {
    @JvmField val guideVideo = R.raw.ai_tool_guide_video
}
