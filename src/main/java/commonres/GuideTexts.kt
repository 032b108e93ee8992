package commonres

import common.R

/** Texts of the editors' guide dialogs. */
object GuideTexts {
    @JvmField val refToImage = R.string.edit_guide_ref_to_image
}
