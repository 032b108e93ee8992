package commonres

import com.cydelor.edit.R

/** Guide placeholders of the tools. */
object GuideTexts {
    @JvmField val refToImage = R.drawable.ref_guide_holder
}
