/*
 * Holds the views of one banner page, taken from AiPhotoBannerBinding once at construction. It
 * serves the texture and cover views through BaseBannerHolder's overrides and reports a fixed tag.
 */
package com.cydelor.home.main.view

import android.view.TextureView
import android.widget.ImageView
import android.widget.TextView
import com.cydelor.home.main.recommend.BaseBannerHolder
import databinding.AiPhotoBannerBinding

class AiPhotoBannerHolder(binding: AiPhotoBannerBinding) :
    BaseBannerHolder(binding.root) {
    private val tagName = "AiPhotoBannerHolder"
    private val textureView: TextureView = binding.textureView
    private val freeTryView: TextView = binding.tvFreeTry
    private val coverView: ImageView = binding.ivCover

    override fun getTag(): String = tagName

    override fun getTextureView(): TextureView = textureView

    override fun getCoverView(): ImageView = coverView

    /**
     * Not part of the base contract; AiPhotoBannerAdapter uses it to set the text colors and the
     * click handler.
     */
    fun getFreeTryView(): TextView = freeTryView
}
