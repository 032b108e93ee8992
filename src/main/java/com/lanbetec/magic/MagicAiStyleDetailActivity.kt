/*
 * Style is read lazily from the intent. It builds the page and is later sent on, as the same
 * parcel, to the generation route. The button opens the gallery under request code 576.
 * onActivityResult accepts only an OK result for that code that carries a non-empty path in the
 * gallery's replace data. It passes that path on as a one-item photo list, the form
 * FaceAigcActivity reads.
 */
package com.lanbetec.magic

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.cydelor.base.ArouterHelper
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.album.AlbumReplaceDataParcelable
import com.cydelor.base.bean.MagicAiTemplate
import com.cydelor.base.constance.Const
import gallery.GalleryConfig
import gallery.GalleryLauncher
import gallery.R

/**
 * Magic AI style detail ("/gallery/magicstyledetail"): the style handed in as
 * [Const.ARG_FACEAIGC_PARAMS] with its detail image and name; its button asks the gallery for a
 * photo and goes on to the generation ("/gallery/faceaigc") of that style on the photo.
 */
class MagicAiStyleDetailActivity : BaseEditActivity() {
    private val style by lazy { intent.getParcelableExtra<MagicAiTemplate>(Const.ARG_FACEAIGC_PARAMS) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a style, the page closes before any view is set.
        val style = style ?: return finish()
        val image = ImageView(this).apply { scaleType = ImageView.ScaleType.FIT_CENTER }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            // Height 0 with weight 1 gives the image all the room that the name and the button
            // leave.
            addView(image, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
            addView(TextView(context).apply { text = style.getDisplayName(); gravity = Gravity.CENTER; textSize = 18f })
            addView(Button(context).apply {
                setText(R.string.ai_tool_generate)
                // The gallery's answer comes back to onActivityResult under REQUEST_GALLERY.
                setOnClickListener { GalleryLauncher.open(GalleryConfig(0, true, 0, 1, false, false, -1), this@MagicAiStyleDetailActivity, REQUEST_GALLERY) }
            })
        })
        Glide.with(this).load(style.detailImg).into(image)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // No data, no parcel or no path all end up as null here, and the result is then ignored.
        val path = data?.getParcelableExtra<AlbumReplaceDataParcelable>("key_gallery_rp_data")?.path
        if (resultCode != Activity.RESULT_OK || requestCode != REQUEST_GALLERY || path.isNullOrEmpty()) return
        // This page stays under the generation page, so backing out of a later step returns to the
        // detail.
        ArouterHelper.getInstance().build("/gallery/faceaigc")
            .withParcelable(Const.ARG_FACEAIGC_PARAMS, style)
            .withBoolean(Const.ARG_FROM_FACEAIGC_CHOOSE_STYLE, true)
            .withStringArrayList(Const.INTENT_PHOTO_PATH, arrayListOf(path))
            .navigation(this)
    }

    override fun getRoutePath(): String = "/gallery/magicstyledetail"

    private companion object {
        const val REQUEST_GALLERY = 576
    }
}
