package commonres

import com.cydelor.edit.R

/** Guide pictures of the tools. */
object GuideImages {
    @JvmField val refToImage = R.drawable.ref_guide_image
}
