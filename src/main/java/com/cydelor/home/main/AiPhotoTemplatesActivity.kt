/*
 * Shows one template group, read from the launching intent under "resource", as a two-column grid
 * and opens a detail screen for the tapped template. onCreate inflates the binding, reads the
 * group and only then calls initViews, because the lazily built adapter dereferences the group
 * with !! on first use. Tapping a template sets needsRefresh, and the next onPause clears it and
 * posts a delayed adapter refresh. Glide requests are paused in onPause and resumed once the main
 * queue goes idle after onResume, alongside the adapter's animations.
 */
package com.cydelor.home.main

import android.graphics.Rect
import android.os.Bundle
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.ArouterHelper
import com.cydelor.base.getDisplayName
import com.cydelor.base.bean.TemplateGroup
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.constance.Const
import com.cydelor.base.engine.touchDelegate16dp
import com.cydelor.base.manager.TemplateManager
import com.cydelor.base.util.ActivityRouter
import com.cydelor.base.util.GlideRequestController
import com.cydelor.common.utils.AppContextHolder
import com.cydelor.common.utils.DoubleClickUtils
import com.cydelor.common.utils.NetworkUtils
import com.cydelor.home.R
import com.cydelor.home.main.adapter.TemplateListAdapter2
import com.cydelor.common.utils.ToastUtils as ToastUtil
import listener.AudioPickListener
import databinding.AiPhotoTemplatesBinding

class AiPhotoTemplatesActivity : BaseEditActivity(), AudioPickListener {

    private lateinit var binding: AiPhotoTemplatesBinding
    private var templateGroup: TemplateGroup? = null

    private val toTopHelper by lazy {
        createToTopListener(this, binding.ivTop)
    }

    /**
     * Created on first access, which happens in initViews, so templateGroup must already be set; a
     * missing "resource" extra throws here.
     */
    private val templatesAdapter by lazy {
        TemplateListAdapter2(templateGroup!!) { group, _, position ->
            openTemplateDetail(group, position)
            needsRefresh = true
        }
    }

    /**
     * Set when a template is opened and cleared by the next onPause, so each detail launch
     * triggers at most one delayed refresh.
     */
    private var needsRefresh: Boolean = false

    private fun RecyclerView.createItemDecoration(): RecyclerView.ItemDecoration {
        return object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                val position = parent.getChildAdapterPosition(view)
                val lm = parent.layoutManager as? GridLayoutManager
                // With span count 2 and every template taking one span, positions 0 and 1 both
                // fall in span group 0, so both sit flush at the top. A position of -1 falls to
                // the else branch and gets top spacing.
                val isFirst = if (lm != null && position >= 0) {
                    lm.spanSizeLookup.getSpanGroupIndex(position, lm.spanCount) == 0
                } else {
                    position == 0
                }
                outRect.apply {
                    // Only items in the first row have no top gap, so the grid starts flush and
                    // later rows are spaced evenly.
                    top = if (isFirst) 0 else itemSpacingVertical
                    left = itemSpacingHorizontal
                    right = itemSpacingHorizontal
                }
            }
        }
    }

    companion object {
        private const val TAG = "AiPhotoTemplatesActivity"
        /**
         * Read once from the application context when the companion initialises, then shared by
         * every instance.
         */
        private val itemSpacingVertical = AppContextHolder.getContext().resources
            .getDimensionPixelOffset(R.dimen.template_detail_item_spacing_vertical)
        private val itemSpacingHorizontal = AppContextHolder.getContext().resources
            .getDimensionPixelOffset(R.dimen.template_detail_item_spacing_horizontal)
    }

    private fun initViews() {
        val statusHeight = getStatusBarHeightNotch()
        // Only resize the status bar placeholder when the height differs from the default
        if (statusHeight != Const.STATUS_HEIGHT_DEFAULT) {
            binding.statusBar.layoutParams.height = getStatusBarHeightNotch()
        }

        binding.ivBack.touchDelegate16dp().setOnClickListener(::onBackClick)
        binding.tvTitle.text = templateGroup?.getDisplayName() ?: ""

        binding.rvTemplates.apply {
            val layoutManager = GridLayoutManager(context, 2, RecyclerView.VERTICAL, false).apply {
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        // Positions inside the template list take one column; any other position
                        // spans both. With 5 items, position 5 gets span 2.
                        val isTemplateItem = position in 0 until templatesAdapter.items.size
                        return when {
                            isTemplateItem -> 1
                            else -> 2
                        }
                    }
                }
            }

            this.layoutManager = layoutManager

            adapter = templatesAdapter.apply {
                setRecyclerView(binding.rvTemplates)
            }

            addItemDecoration(createItemDecoration())
            // The scroll listener lets toTopHelper track scrolling, presumably to drive the ivTop
            // button.
            addOnScrollListener(toTopHelper.holder)
        }

        binding.ivTop.setOnClickListener(::onTopClick)

        if (!NetworkUtils.isNetworkConnected(this)) {
            ToastUtil.show(this, getString(R.string.anal_failed_no_net))
        }
    }

    private fun onBackClick(view: View) {
        // Finishes only when isFastClick returns true.
        if (DoubleClickUtils.isFastClick()) {
            finish()
        }
    }

    private fun onTopClick(view: View) {
        if (DoubleClickUtils.isFastClick()) {
            binding.rvTemplates.scrollToPosition(0)
            // Called after the jump so the helper's state matches the list being back at position
            // 0.
            toTopHelper.reset()
        }
    }

    private fun refreshAdapter() {
        // The refresh is posted 500 ms after onPause, so the screen may already be destroyed when
        // it runs.
        if (isActivityDestroyed()) return
        templatesAdapter.refresh()
    }

    private fun onIdleHandler(): Boolean {
        GlideRequestController.resumeGlideRequests(this)
        // Returning false removes the idle handler after one run, so each onResume adds a fresh
        // one that fires once.
        return false
    }

    private fun openTemplateDetail(group: TemplateGroup, position: Int) {
        val templateList = group.resourceList
        TemplateManager.setTemplateList(
            templateList as ArrayList<TemplateItem>, position
        )
        // The detail screen gets this screen's root height and an empty "key_mv_from" value, and
        // is started for a result with request code 100.
        val routerTransition = ArouterHelper.getInstance().build("/home/detail")
            .withInt("detail_height", binding.root.height)
            .withString("key_mv_from", "")
        ActivityRouter.navigateForResultWithTransition(routerTransition, this, 100)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = AiPhotoTemplatesBinding.inflate(layoutInflater)
        setContentView(binding.root)
        templateGroup = intent.getParcelableExtra("resource")
        initViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        needsRefresh = true
    }

    override fun onPause() {
        super.onPause()
        GlideRequestController.pauseGlideRequests(this)
        // Paused here and resumed in onResume, so adapter animations run only while the screen is
        // in the foreground.
        templatesAdapter.pauseAnimations()
        if (needsRefresh) {
            needsRefresh = false
            // If mHandler is null, no refresh is posted and the flag is still cleared.
            mHandler?.postDelayed({
                refreshAdapter()
            }, 500)
        }
    }

    override fun onResume() {
        super.onResume()
        // Resuming Glide is deferred until the queue is idle rather than done during onResume
        // itself.
        Looper.myQueue().addIdleHandler {
            onIdleHandler()
        }
        templatesAdapter.resumeAnimations()
    }

    override fun getPagePath(): String = "/home/main/secondary"
}
