/*
 * Shows a full-screen guide screen before an edit flow, inflating one of four layouts chosen by
 * three type flags and filling it with a tip line and example images. The Aigc layout puts good
 * and bad examples in two horizontal RecyclerViews through ExampleAdapter. The Ltx layout adds
 * bad-example ImageViews straight into a container once it has been laid out. Every confirm
 * handler ends in launchTarget, which reads the TemplateItem extra from the starting intent and
 * either opens the edit entry or returns result 1 for request code 100. Every back handler funnels
 * into onBackPressed, which finishes with a close transition.
 */
package com.lanbetec.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.BaseAppConfig
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.constance.Const
import com.cydelor.base.engine.applyPressFeedback
import com.cydelor.base.util.overrideCloseTransition
import com.cydelor.common.utils.ScreenUtils
import app.analytics.AnalyticsTracker
import mb.EditEntryLauncher
import qe.AnimRes
import qe.DimenRes
import qe.ImageLoadingConfig
import qe.StringRes
import re.AiFaceNoticeBinding
import re.AigcFaceNoticeBinding
import re.BabyPredictNoticeBinding
import re.LtxNoticeBinding
import listener.AudioPickListener

/**
 * Full screen face notice view
 */
class FaceNoticeActivity : BaseEditActivity(), AudioPickListener {
	private val aiFaceType by lazy {
		false
	}

	private val ltxType by lazy {
		false
	}

	private val babyPredictType by lazy {
		false
	}

	/**
	 * The checks run in a fixed order, ltx then babyPredict then aiFace, so the first true flag
	 * wins. With the flags as they stand, each false, the chain falls through to
	 * AigcFaceNoticeBinding.
	 */
	private val binding: ViewBinding by lazy {
		if (ltxType) LtxNoticeBinding.inflate(layoutInflater)
		else if (babyPredictType) BabyPredictNoticeBinding.inflate(layoutInflater)
		else if (aiFaceType) AiFaceNoticeBinding.inflate(layoutInflater)
		else AigcFaceNoticeBinding.inflate(layoutInflater)
	}

	override fun getRoutePath(): String = "/gallery/facenotice"
	/**
	 * When either deep-status-bar setting from BaseAppConfig is on, the deep-status variant
	 * replaces the default fullscreen state.
	 */
	override fun fullscreenDefaultShowState() {
		if (BaseAppConfig.needsDeepStatusBar() || BaseAppConfig.prefersDeepStatusBar()) {
			fullscreenImplyShowStateWithDeepStatus()
		} else {
			super.fullscreenDefaultShowState()
		}
	}

	/**
	 * The close transition is requested right after finish(), so this exit plays the closeEnter
	 * and closeExit animations.
	 */
	override fun onBackPressed() {
		finish()
		overrideCloseTransition(AnimRes.closeEnter, AnimRes.closeExit)
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(binding.root)
		// bind finish anim
		setFinishAnim(false)
		// The binding's runtime type decides which setup runs, so each layout gets only its own
		// views and listeners wired.
		when (val currentBinding = binding) {
			is LtxNoticeBinding -> setupLtxNotice(currentBinding)
			is BabyPredictNoticeBinding -> setupBabyPredictNotice(currentBinding)
			is AiFaceNoticeBinding -> setupAiFaceNotice(currentBinding)
			is AigcFaceNoticeBinding -> setupAigcFaceNotice(currentBinding)
		}
	}

	private fun setupAiFaceNotice(binding: AiFaceNoticeBinding) {
		// The status bar spacer keeps its layout height when the notch height still equals the
		// default constant.
		if (Const.STATUS_HEIGHT_DEFAULT != statusBarHeightNotch) {
			// match the status bar height
			binding.viewStatusBar.layoutParams.height = statusBarHeightNotch
		}

		val item = intent.getParcelableExtra<TemplateItem>("key_mv_entry_info")
		// A missing item also gives null here, which is not 1, so a null extra shows the with-face
		// image; only noSupportFace == 1 selects the without-face image.
		if (item?.noSupportFace != 1) {
			binding.ivNotice.setImageResource(ImageLoadingConfig.faceNoticeWithFace)
		} else {
			binding.ivNotice.setImageResource(ImageLoadingConfig.faceNoticeWithoutFace)
		}
		binding.tvTip.text = "*" + getString(StringRes.faceNoticeTip)

		AnalyticsTracker.logEvent("AIface_guide_show")
		binding.tvConfirm.setOnClickListener(::onAiFaceButtonClick)
		binding.ivBack.setOnClickListener(::onBackButtonClick)
	}

	private fun setupAigcFaceNotice(binding: AigcFaceNoticeBinding) {
		val borderList = listOf(
			ImageLoadingConfig.goodExample1,
			ImageLoadingConfig.goodExample2,
			ImageLoadingConfig.goodExample3,
			ImageLoadingConfig.goodExample4,
			ImageLoadingConfig.goodExample5
		)

		val frontExample2List = listOf(
			ImageLoadingConfig.badExample1,
			ImageLoadingConfig.badExample2,
			ImageLoadingConfig.badExample3,
			ImageLoadingConfig.badExample4,
			ImageLoadingConfig.badExample5,
			ImageLoadingConfig.badExample6
		)

		// match the status bar height
		binding.viewStatusBar.layoutParams.height = statusBarHeightNotch

		binding.ivBack.applyPressFeedback().setOnClickListener(::onBackClickTwo)
		binding.tvConfirm.setOnClickListener(::onRetryClickTwo)
		binding.tvTip.text = "*" + getString(StringRes.faceNoticeTip)
		// The layout direction is read once and passed to both recyclers, so both follow the same
		// reading order.
		val rtl: Boolean = resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL
		val exampleWidth = resources.getDimension(DimenRes.aigcExampleHeight).toInt()
		// The height is kept at a 240:192 ratio to the dimension value, so a value of 240 px gives
		// 192 px.
		val exampleHeight = exampleWidth * 192 / 240
		val exampleMargin = resources.getDimension(DimenRes.aigcExampleMargin).toInt()

		val sWidth = ScreenUtils.getScreenWidth()
		val glideOptions = RequestOptions().transform(
			CenterCrop(),
			RoundedCorners(
				ScreenUtils.dpToPx(
					this,
					if (sWidth < 720) {
						// Screens narrower than 720 px get a corner radius of one sixth of the
						// derived size in dp, for example 192 / 6 = 32 dp; wider screens use a
						// fixed 16 dp.
						exampleHeight / 6f
					} else {
						16f
					}
				)
			)
		)

		// The good and bad lists share the same sizes, margin and Glide options, so both rows
		// render alike.
		setupExampleRecycler(
			binding.rvGoodNoticeExample,
			borderList,
			rtl,
			exampleHeight,
			exampleWidth,
			exampleMargin,
			glideOptions
		)

		setupExampleRecycler(
			binding.rvBadNoticeExample,
			frontExample2List,
			rtl,
			exampleHeight,
			exampleWidth,
			exampleMargin,
			glideOptions
		)

	}

	private fun setupBabyPredictNotice(binding: BabyPredictNoticeBinding) {
		if (Const.STATUS_HEIGHT_DEFAULT != statusBarHeightNotch) {
			// match the status bar height
			binding.viewStatusBar.layoutParams.height = statusBarHeightNotch
		}

		binding.tvTip.text = "*" + getString(StringRes.faceNoticeTip)
		AnalyticsTracker.logEvent("AIface_guide_show")
		binding.tvConfirm.setOnClickListener(::onBabyButtonClick)
		binding.ivBack.setOnClickListener(::onBackClickOne)
	}

	private fun setupLtxNotice(binding: LtxNoticeBinding) {
		if (Const.STATUS_HEIGHT_DEFAULT != statusBarHeightNotch) {
			binding.viewStatusBar.layoutParams.height = statusBarHeightNotch
		}

		binding.tvTip.text = "*" + getString(StringRes.faceNoticeTip)
		binding.tvConfirm.setOnClickListener(::onRetryClickOne)

		val frontExample2List = listOf(
			ImageLoadingConfig.badExample1,
			ImageLoadingConfig.badExample2,
			ImageLoadingConfig.badExample3,
			ImageLoadingConfig.badExample4,
			ImageLoadingConfig.badExample5,
			ImageLoadingConfig.badExample6
		)
		// the container height is only known after layout
		binding.llExamples.post {
			// If this ran before layout, the container height would be 0 and every example view
			// would be created with zero size.
			bindExampleImages(binding, this, frontExample2List)
		}
	}

	private fun bindExampleImages(
		binding: LtxNoticeBinding,
		context: FaceNoticeActivity,
		bList: List<Int>
	) {
		val height = binding.llExamples.height
		// Width follows the container height at a 192:240 ratio, so a 300 px tall container gives
		// 240 px wide images.
		val exampleWidth = height * 192 / 240
		val exampleHeight = height
		val exampleMargin = context.resources.getDimension(DimenRes.ltxExampleMargin).toInt()
		val sWidth = ScreenUtils.getScreenWidth()
		val glideOptions = RequestOptions().transform(
			CenterCrop(),
			RoundedCorners(
				ScreenUtils.dpToPx(
					context,
					if (sWidth < 720) {
						exampleWidth / 6f
					} else {
						16f
					}
				)
			)
		)

		// One ImageView is appended per resource id in list order; the container is not cleared,
		// so running this again would add a second set.
		for (item in bList) {
			val exampleParent: ViewGroup = binding.llExamples
			val exampleView = ImageView(context)
			Glide.with(exampleView).load(item).apply(glideOptions).into(exampleView)
			val itemParams = LinearLayoutCompat.LayoutParams(exampleWidth, exampleHeight)
			itemParams.rightMargin = exampleMargin
			exampleView.layoutParams = itemParams
			exampleParent.addView(exampleView)
		}
	}

	private fun setupExampleRecycler(
		recycleView: RecyclerView,
		list: List<Int>,
		rtl: Boolean,
		itemWidth: Int,
		itemHeight: Int,
		itemMargin: Int,
		glideOptions: RequestOptions
	) {
		// In RTL, reverseLayout and stackFromEnd are both true, so the first example sits at the
		// right edge and the row fills leftward.
		recycleView.layoutManager = LinearLayoutManager(
			recycleView.context,
			RecyclerView.HORIZONTAL,
			rtl
		).apply {
			stackFromEnd = rtl
		}
		recycleView.adapter = ExampleAdapter(
			list,
			itemWidth,
			itemHeight,
			itemMargin,
			rtl,
			glideOptions
		)

		// Items may draw into the RecyclerView's padding, and fixed size tells it that adapter
		// changes do not change its own size.
		recycleView.clipToPadding = false
		// 移除滑动阴影
		recycleView.overScrollMode = View.OVER_SCROLL_NEVER

		recycleView.setHasFixedSize(true)
	}

	/**
	 * Binds a fixed list of drawable ids to plain ImageViews of one shared size, margin and Glide
	 * transform.
	 */
	private class ExampleAdapter(
		private val items: List<Int>,
		private val itemWidth: Int,
		private val itemHeight: Int,
		private val margin: Int,
		private val rtl: Boolean,
		private val glideOptions: RequestOptions
	) : RecyclerView.Adapter<ExampleAdapter.ExampleViewHolder>() {

		override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExampleViewHolder {
			// The margin goes on the left in RTL and on the right otherwise, so the gap always
			// follows each item in reading order.
			val imageView = RecyclerView.LayoutParams(itemWidth, itemHeight).run {
				if (rtl) {
					leftMargin = margin
				} else {
					rightMargin = margin
				}

				ImageView(parent.context).apply {
					layoutParams = this@run
				}
			}
			return ExampleViewHolder(imageView)
		}

		override fun getItemCount(): Int {
			return items.size
		}

		override fun onBindViewHolder(holder: ExampleViewHolder, position: Int) {
			// bind image
			Glide.with(holder.imageView).load(items[position]).apply(glideOptions)
				.into(holder.imageView)
		}

		/**
		 * Holds the single ImageView that is both the item root and the Glide target.
		 */
		class ExampleViewHolder(private val _imageView: ImageView) : RecyclerView.ViewHolder(
			_imageView
		) {
			val imageView: ImageView
				get() = _imageView
		}
	}

	/**
	 * The click event is logged only when aiFaceType is set; the launch happens either way.
	 */
	private fun onAiFaceButtonClick(view: View) {
		if (aiFaceType) {
			AnalyticsTracker.logEvent("AIface_guide_button_click")
		}
		launchTarget(intent)
	}

	/**
	 * The click event is logged only when babyPredictType is set; the launch happens either way.
	 */
	private fun onBabyButtonClick(view: View) {
		if (babyPredictType) {
			AnalyticsTracker.logEvent("AIface_guide_button_click")
		}
		launchTarget(intent)
	}

	private fun onBackButtonClick(view: View) {
		onBackPressed()
	}

	private fun onBackClickOne(view: View) {
		onBackPressed()
	}

	private fun onRetryClickOne(view: View) {
		launchTarget(intent)
	}

	private fun onBackClickTwo(view: View) {
		onBackPressed()
	}

	private fun onRetryClickTwo(view: View) {
		launchTarget(intent)
	}

	/**
	 * With a TemplateItem extra, the edit entry opens with noticeShowed = true and this screen
	 * finishes. Without one, the request code defaults to -1; only 100 sets result 1 and finishes,
	 * and any other value leaves the screen open.
	 */
	private fun launchTarget(intent: Intent) {
		val item = intent.getParcelableExtra<TemplateItem>("key_mv_entry_info")
		if (item != null) {
			EditEntryLauncher.launch(
				item,
				this,
				noticeShowed = true
			)
			finish()
		} else {
			val requestCode = intent.getIntExtra(
				"key_intent_request_code", -1
			)
			if (requestCode == 100) {
				setResult(1)
				finish()
			}
		}
	}
}
