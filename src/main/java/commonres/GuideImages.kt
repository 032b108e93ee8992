package commonres

import common.R

/** Cover images of the editors' guide dialogs. */
object GuideImages {
    @JvmField val refToImage = R.drawable.ai_tool_guide_cover
}
