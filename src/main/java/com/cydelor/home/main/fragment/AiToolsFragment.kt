/*
 * Shows the AI tools list in a vertical RecyclerView and sends taps and outside requests to editor
 * screens, in some cases after an ad from AdManager. When the view is created, the list is filled
 * from the AiToolsCacheManager cache, or from getCachedToolsData when the cache is empty. A list
 * passed to updateAiLabGroupsFromList before the view exists is held in pendingGroups and applied
 * afterwards. Taps, the "event_home_service_call" bus event and handleExternalCall lead to
 * openTemplateGroup, openRefTool or a direct route; the first two store the navigation in
 * pendingAction so it can run at once or from the ad callback. The binding and the scroll
 * controller are rebuilt for each view lifetime, and a resumed flag gates item binding.
 */
package com.cydelor.home.main.fragment

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.RecyclerView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.cydelor.advanceditor.photoedit.filter.FixBugLinearLayoutManager
import com.cydelor.base.AppSettings2
import com.cydelor.base.ArouterHelper
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.getDisplayShowName
import com.cydelor.base.getIdentifier
import com.cydelor.base.bean.AiLabGroup
import com.cydelor.base.bean.AiLabGroup as AiTool
import com.cydelor.base.bean.AiToolData
import com.cydelor.base.bean.TemplateExtra
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.bean.transform
import com.cydelor.base.constance.Const
import com.cydelor.base.engine.applyPressFeedback
import com.cydelor.base.engine.createEdgeOffsetDecoration
import com.cydelor.base.manager.TemplateManager
import com.cydelor.base.net.ServerRequestManager
import com.cydelor.base.util.ActivityRouter.navigateForResultWithTransition
import com.cydelor.base.util.ActivityRouter.navigateWithOptions
import com.cydelor.base.utils.AiToolsCacheManager
import com.cydelor.common.utils.AppContextHolder
import com.cydelor.common.utils.DoubleClickUtils
import com.cydelor.common.utils.LogUtil
import com.cydelor.home.DimenRes
import com.cydelor.home.HomeStrings as StringRes
import com.cydelor.home.main.AiPhotoHomeActivity
import com.cydelor.home.main.adapter.TemplateItemViewHolder
import com.cydelor.home.main.adapter.ToolAdapter
import com.cydelor.home.main.createToTopListener
import com.cydelor.home.main.isHostDestroyed
import app.analytics.AnalyticsTracker
import app.analytics.TemplateEventHelper
import ads.AdListener
import ads.AdManager
import databinding.FragmentAiToolsBinding
import com.cydelor.common.utils.ToastUtils as ToastUtil

class AiToolsFragment : Fragment() {

    /**
     * Edge offsets for the item decoration. They are resolved from the application context on
     * first use and then kept for the process, so every instance shares the same pixel values.
     */
    companion object {
        private val dp12 by lazy {
            AppContextHolder.getContext().resources.getDimensionPixelOffset(DimenRes.dp12)
        }
        private val dp17 by lazy {
            AppContextHolder.getContext().resources.getDimensionPixelOffset(DimenRes.dp17)
        }
        private val dp18 by lazy {
            AppContextHolder.getContext().resources.getDimensionPixelOffset(DimenRes.dp18)
        }
    }

    /**
     * Scoped to the host activity, so it is shared with that activity's other fragments. tabIndex
     * and category are read from it for the detail route and the status bar height.
     */
    private val viewModel by activityViewModels<AiPhotoTemplatesViewModel>()

    /**
     * Non-null only between onCreateView and onDestroyView. Methods that may run outside that
     * window test it for null instead of calling requireBinding.
     */
    private var binding: FragmentAiToolsBinding? = null
    /**
     * Set in onResume and cleared in onPause and onDestroyView. While it is false the attach
     * listener neither binds nor recycles holders, and onResume catches up on the children that
     * are already attached.
     */
    private var resumed: Boolean = false

    /**
     * Groups handed in while no view exists. applyPendingTools consumes and clears this once the
     * view is set up; an empty list stored here means the empty state should be shown.
     */
    private var pendingGroups: List<AiLabGroup>? = null

    /**
     * Held as a Lazy so onDestroyView can install a fresh one. The controller captures the ivTop
     * of whichever binding is current at first access, and reusing it after the view is rebuilt
     * would keep pointing at the old view.
     */
    private var scrollControllerLazy = newScrollController()
    private val scrollController get() = scrollControllerLazy.value

    /**
     * Needs the host context to be a BaseEditActivity and a live binding at first access; initView
     * provides both when it adds the scroll listener.
     */
    private fun newScrollController() = lazy {
        createToTopListener(context as BaseEditActivity, requireBinding().ivTop)
    }

    /**
     * Binds and logs each TemplateItemViewHolder as it is attached and recycles it as it is
     * detached, but only while resumed. Other holder types are ignored.
     */
    private val childAttachListener = object : RecyclerView.OnChildAttachStateChangeListener {
        override fun onChildViewAttachedToWindow(view: View) {
            if (!resumed) return
            val holder = requireBinding().recyclerView.getChildViewHolder(view)
            if (holder is TemplateItemViewHolder) {
                logItemShown(holder)
            }
        }

        override fun onChildViewDetachedFromWindow(view: View) {
            if (!resumed) return
            val holder = requireBinding().recyclerView.getChildViewHolder(view)
            if (holder is TemplateItemViewHolder) {
                holder.recycle()
            }
        }
    }

    /**
     * Navigation prepared by openTemplateGroup or openRefTool, run either at once or later from
     * adCallback on close or failure. Each open call overwrites it, so the callback runs the most
     * recently prepared action.
     */
    private var pendingAction: Runnable? = null

    private val adCallback = object : AdListener {
        override fun onAdShown() {
            // 广告展示成功，不执行跳转
        }

        override fun onAdClosed() {
            // 广告关闭，执行跳转
            pendingAction?.run()
        }

        override fun onAdFailed() {
            // 广告展示失败
            LogUtil.info("AiToolsFragment", "当前场景的广告:13展示失败，直接跳转到下一页面")
            pendingAction?.run()
        }

        override fun onAdClicked() {
            // 广告点击，不执行跳转
        }
    }

    /**
     * Created on first use and kept across view rebuilds, so its items survive onDestroyView. The
     * click handler reads the item at the tapped position and ignores positions outside the list.
     */
    private val toolsAdapter: ToolAdapter by lazy {
        ToolAdapter().apply {
            setOnItemClickListener { _, position ->
                Log.d("AiToolsFragment", "Tool Clicked!")
                items.getOrNull(position)?.let {
                    // 模板点击事件
                    val type = it.groupName
                    val toolTypeParam =
                        TemplateEventHelper.mapToolsType(type)
                    // Analytics fire only for group names that mapToolsType maps to a value. The
                    // same parameter map goes to both loggers under one event name.
                    if (toolTypeParam != null) {
                        val params = hashMapOf(
                            "templates" to TemplateEventHelper.buildTemplateId(
                                groupName = it.groupName,
                                resId = it.resId
                            ),
                            "homefrom" to "tools",
                            "tools_type" to toolTypeParam
                        )
                        TemplateEventHelper.logEvent(
                            "main_tools_template_click",
                            params
                        )
                        AnalyticsTracker.logEventWithParams(
                            "main_tools_template_click",
                            params
                        )
                    }

                    // The three reference tools open their own editor with the tapped item. Every
                    // other group, named here or not, opens the detail screen with the whole list,
                    // positioned at the first item of that group.
                    when (type) {
                        "Custom_Ai_Video" -> {
                            openRefTool(it,"Custom_Ai_Video")
                        }

                        "AI_Enhance" -> {
                            openTemplateGroup(items, type)
                        }

                        "Ref_to_Image" -> {
                            openRefTool(it,"Ref_to_Image")
                        }

                        "Ref_to_Video" -> {
                            openRefTool(it,"Ref_to_Video")
                        }

                        "AI_Expand" -> {
                            openTemplateGroup(items, type)
                        }

                        else -> {
                            openTemplateGroup(items, type)
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the loader, then fills the list from the cache. When the cache is null or empty it
     * falls back to fetchToolsFromServer, which hides the loader in both of its callbacks. If the
     * host is gone after the cache read, it returns with the loader still shown.
     */
    private fun loadToolsFromCache() {
        context?.let { ctx ->
            // 加载缓存的tools数据
            showLoadingState(true)
            val cachedGroups = AiToolsCacheManager.getCachedAiLabGroups(ctx)
            if (isHostDestroyed()) {
                return
            }
            if (cachedGroups != null && cachedGroups.isNotEmpty()) {
                LogUtil.info("AiToolsFragment", "Successfully loaded ${cachedGroups.size} AI lab tools from cache")
                showLoadingState(false)
                updateToolsUi(cachedGroups)
            } else {
                LogUtil.warn("AiToolsFragment", "Failed to load AI lab tools from cache or list empty")
               fetchToolsFromServer()
            }
        }
    }

    /**
     * Converts each group with transform() in input order, unlike updateToolsUi, which builds
     * every TemplateItem field by hand. The resulting list replaces the adapter items.
     */
    private fun setAdapterTools(tools: List<AiTool>) {
        val items = ArrayList<TemplateItem>(tools.size)
        tools.forEach {
            val item = it.transform()
            items.add(item)
        }
        toolsAdapter.items = items
    }

    /**
     * Asks ServerRequestManager for tool data with the path "config/aitools.json", and does
     * nothing if the fragment has no context. On success with a non-empty list it fills the
     * adapter through setAdapterTools. A null or empty list, or the error block, only logs and
     * hides the loader, so earlier items stay in place.
     */
    private fun fetchToolsFromServer() {
        context?.let { ctx ->
            ServerRequestManager.getInstance().getCachedToolsData(
                context = ctx,
                successBlock = { data: AiToolData? ->
                   if (isHostDestroyed()) return@getCachedToolsData
                    showLoadingState(false)
                    val aiToolsList = data?.aiLabGroupList
                    if (!aiToolsList.isNullOrEmpty()) {
                        LogUtil.info("AiToolsFragment", "Asset Data Available")
                        setAdapterTools(aiToolsList)
                    } else {
                        LogUtil.error("AiToolsFragment", "Asset Data Empty.Impossible!")
                    }
                },
                block = { error ->
                   if (isHostDestroyed()) return@getCachedToolsData
                    LogUtil.error("AiToolsFragment", "Local Data Failure.Impossible!")
                    showLoadingState(false)
                },
                str = "config/aitools.json"
            )
        }
    }

    /**
     * Finds the first item whose groupName matches, together with its index, and hands a new list
     * with that index to TemplateManager. It then prepares pendingAction to open "/home/detail"
     * for result with request code 100. With forceNavigate, every ad check is skipped. Otherwise,
     * subscribers or a disabled scene "13" navigate at once, and a loaded ad for "13" or "134" is
     * shown first. With neither loaded, navigation happens at once and a load for "13" starts
     * unless one is already running.
     */
    private fun openTemplateGroup(
        items: List<TemplateItem>,
        groupName: String?,
        forceNavigate: Boolean = false
    ) {
        context?.let { ctx ->
            val item = items.firstOrNull { it.groupName == groupName }
            // Both lookups use the same predicate, so item and index point at the same entry. No
            // match gives null and -1, which ends in the warning below.
            val index = items.indexOfFirst { it.groupName == groupName }
            if (item != null && index != -1) {
                AnalyticsTracker
                    .logEventWithParams(
                        "tools_template_click",
                        hashMapOf("templates" to item.getIdentifier())
                    )
                // The index is the position of the group's first item in the full list; for
                // example, with groups [A, B, C] and groupName B, index is 1.
                TemplateManager.setTemplateList(ArrayList(items), index)
                // The cast to a nullable AiPhotoHomeActivity skips the release when no activity is
                // attached at the time the action runs. The key "detail_height" carries
                // viewModel.tabIndex as it stands.
                pendingAction = Runnable {
                    (activity as AiPhotoHomeActivity?)?.releaseHomeResources()
                    ArouterHelper.getRouter()
                        .build("/home/detail")
                        .withInt("detail_height", viewModel.tabIndex)
                        .withString("key_mv_from", "from_ai_tool")
                        .navigateForResultWithTransition(ctx as Activity, 100)
                }

                if (forceNavigate) {
                    // 强制跳转，不显示广告（内部调用）
                    pendingAction?.run()
                } else {
                    // 检查订阅状态和广告场景"13"的状态
                    if (AppSettings2.isSubscribed(false) || !AdManager.isSceneAdEnabled("13")) {
                        // 广告未开箱或用户是订阅用户，直接跳转
                        LogUtil.info("AiToolsFragment", "订阅用户或当前场景:13广告未开，直接跳转到下一个页面")
                        pendingAction?.run()
                    } else {
                        // 广告已开箱且有缓存，展示广告
                        if (AdManager.isSceneAdEnabled("13") && (AdManager.isAdLoaded("13") || AdManager.isAdLoaded("134"))) {
                            LogUtil.info("AiToolsFragment", "库存中有当前场景:13的广告，展示广告")
                            AdManager.showAd("13", adCallback)
                        } else {
                            // 广告未缓存，直接跳转并触发广告加载
                            LogUtil.info("AiToolsFragment", "库存中没有当前场景:13的广告，直接跳转到下一个页面")
                            pendingAction?.run()
                            // 非订阅用户，广告已开箱，触发广告加载
                            if (!AdManager.isAdLoading("13")) {
                                AdManager.loadAd("13", null)
                            }
                        }
                    }
                }
            } else {
                LogUtil.warn("AiToolsFragment", "Template not found for groupName: $groupName")
            }
        }
    }

    /**
     * Builds the route for one of the three reference tools, each carrying the item as
     * "key_mv_entry_info" and "tools" as the origin, and wraps it in pendingAction. The ad
     * decision that follows matches the non-forced path of openTemplateGroup. A toolName outside
     * the three yields no route, so the action only releases home resources.
     */
    private fun openRefTool(item: TemplateItem,toolName: String) {
        context?.let { ctx ->
           pendingAction = Runnable {
                (activity as AiPhotoHomeActivity?)?.releaseHomeResources()
                val router = when (toolName) {
                "Custom_Ai_Video" ->{ ArouterHelper.getRouter()
                    .build("/edit/aiphoto_ai_tool_hug")
                    .withParcelable("key_mv_entry_info", item)
                    .withString("key_home_from", "tools")
                }
                "Ref_to_Image" ->{ ArouterHelper.getRouter()
                    .build("/edit/aiphoto_ref_to_image")
                    .withParcelable("key_mv_entry_info", item)
                    .withString("key_home_from", "tools")
                }
                "Ref_to_Video" ->{ ArouterHelper.getRouter()
                    .build("/edit/aiphoto_ref_to_video")
                    .withParcelable("key_mv_entry_info", item)
                    .withString("key_home_from", "tools")
                }
                else ->{
                    null
                }
            }
                if (router != null) {
                    navigateWithOptions(router, ctx as Activity)
                }
            }
            // 检查订阅状态和广告场景"13"的状态
            if (AppSettings2.isSubscribed(false) || !AdManager.isSceneAdEnabled("13")) {
                // 广告未开箱或用户是订阅用户，直接跳转
                LogUtil.info("AiToolsFragment", "订阅用户或当前场景:13广告未开，直接跳转到AI视频拥抱页面")
                pendingAction?.run()
            } else {
                // 广告已开箱且有缓存，展示广告
                if (AdManager.isSceneAdEnabled("13") && (AdManager.isAdLoaded("13") || AdManager.isAdLoaded("134"))) {
                    LogUtil.info("AiToolsFragment", "库存中有当前场景:13的广告，展示广告后跳转到AI视频拥抱页面")
                    AdManager.showAd("13", adCallback)
                } else {
                    // 广告未缓存，直接跳转并触发广告加载
                    LogUtil.info("AiToolsFragment", "库存中没有当前场景:13的广告，直接跳转到AI视频拥抱页面")
                    pendingAction?.run()
                    // 非订阅用户，广告已开箱，触发广告加载
                    if (!AdManager.isAdLoading("13")) {
                        AdManager.loadAd("13", null)
                    }
                }
            }
        }
    }

    /**
     * Swaps the list and the loader. While loading, the list is INVISIBLE so it keeps its layout
     * space; when done, it becomes VISIBLE and the loader is stopped and set to GONE. Needs a live
     * binding.
     */
    private fun showLoadingState(isLoading: Boolean) {
        val binding = requireBinding()
        if (isLoading) {
            // 显示加载中状态
            binding.recyclerView.visibility = View.INVISIBLE
            binding.loadingView.visibility = View.VISIBLE
            binding.loadingView.start()
        } else {
            // 隐藏加载中状态
            binding.recyclerView.visibility = View.VISIBLE
            binding.loadingView.stop()
            binding.loadingView.visibility = View.GONE
        }
    }

    /**
     * Binds the holder to the adapter item at its current bindingAdapterPosition. A position of -1
     * (no position), or an index past the end of the list, for example after the items were
     * replaced, is skipped.
     */
    private fun logItemShown(holder: TemplateItemViewHolder) {
        val index = holder.bindingAdapterPosition
        if (index != -1 && index < toolsAdapter.items.size) {
            val data = toolsAdapter.items[index]
            LogUtil.debug("AiToolsFragment", "${data.getDisplayShowName()}----is show in tool fragment")
            holder.bind(data)
        }
    }

    /**
     * Maps each lab group to a TemplateItem with fixed defaults and replaces the adapter items; an
     * empty list only logs and keeps the current items. groupId fills both id and resId, and the
     * shop image serves as both icon and dynamic thumbnail. The type flags become numbers: free
     * gives priceType 0, otherwise 1, and new and hot each give 1, otherwise 0.
     */
    private fun updateToolsUi(aiLabGroupList: List<AiLabGroup>) {
        if (aiLabGroupList.isEmpty()) {
            LogUtil.warn("AiToolsFragment", "AI lab group list is empty, cannot update UI")
            return
        }
        
        LogUtil.info("AiToolsFragment", "Updating AI lab tools UI with ${aiLabGroupList.size} tools")
        
        // 将AiLabGroup转换为TemplateItem
        val items = ArrayList<TemplateItem>(aiLabGroupList.size)
        aiLabGroupList.forEach { labGroup ->
            // Custom_Ai_Video 额外携带固定编号
            val customVideoCode = if (labGroup.groupName == "Custom_Ai_Video") "6209" else null
            // Every field not taken from labGroup is the same for all groups, so rows differ only
            // in the values read from labGroup and in customVideoCode.
            val templateItem = TemplateItem(
                id = labGroup.groupId,
                resId = labGroup.groupId, // 将groupId作为resId
                resShowName = labGroup.showName,
                nameColor = 0,
                nameEnable = 0,
                iconUrl = labGroup.shopImgUrl,
                dynamicThumbUrl = labGroup.shopImgUrl,
                previewUrl = null,
                maxInputFaceCount = null,
                noSupportFace = null,
                hdUrl = null,
                videoPreviewUrl = labGroup.videoPreviewUrl, // 将videoPreviewUrl作为useSdVideoUrl
                style = "1",
                price = 99999,
                priceType = if(labGroup.typeFree) 0 else 1,
                newTag = if(labGroup.typeNew) 1 else 0,
                hotTag = if(labGroup.typeHot) 1 else 0,
                extraObject = TemplateExtra(
                    "4:3",
                    null,
                    1401,
                    null,
                    labGroup.groupType,
                    null,
                    null,
                    null,
                    null,
                    customVideoCode,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    false,
                    null,
                    null,
                    null
                ),
                entryInfo = null,
                groupTitle = "",
                originMaterialSource = 1,
                downloadType = 0,
                paidTexts = null,
                jumpUrl = "",
                groupName = labGroup.groupName,
            )
            items.add(templateItem)
        }
        
        // 更新Adapter数据
        toolsAdapter.items = items
        LogUtil.info("AiToolsFragment", "Successfully updated AI lab tools UI")
    }

    /**
     * Replays a list stored while no view existed, clearing it before use so it applies only once.
     * It runs after loadToolsFromCache, so a stored non-empty list replaces what a synchronous
     * cache hit set, and a stored empty list shows the empty state. A fetch callback that arrives
     * later can still replace the items again.
     */
    private fun applyPendingTools() {
        val groups = pendingGroups ?: return
        pendingGroups = null
        if (groups.isEmpty()) {
            showEmptyState()
        } else {
            showLoadingState(false)
            updateToolsUi(groups)
        }
    }

    /**
     * Throws NullPointerException outside the view lifetime. Callers that can run then, such as
     * showEmptyState and updateAiLabGroupsFromList, test binding first.
     */
    private fun requireBinding(): FragmentAiToolsBinding = binding!!

    /**
     * Wires the bus observers, status bar height, list, item spacing, scroll listener and
     * back-to-top button. Both bus observers are tied to viewLifecycleOwner, so they stop with the
     * view and are added again each time the view is created.
     */
    private fun initView() {
        LiveEventBus.get<Any?>("event_home_service_call")
            .observe(viewLifecycleOwner) {
                // A payload that is not a String becomes null and then fails the supported-name
                // check below.
                val functionType = it as? String
                LogUtil.info("AiToolsFragment", "Service tools called! $functionType")
                
                // 检查Activity是否仍然存活
                if (isHostDestroyed()) {
                    LogUtil.warn("AiToolsFragment", "Invalid service call: Activity destroyed or unsupported function: $functionType")
                    return@observe
                }
                
                // Uses the same names and branches as handleExternalCall. Past this point the
                // adapter must hold items, otherwise a toast is shown and nothing opens.
                val supportedFunctions = listOf("Custom_Ai_Video", "AI_Expand", "AI_Enhance", "Ref_to_Image", "Ref_to_Video")
                if (functionType !in supportedFunctions) {
                    // 无效字符串，不执行任何操作
                    LogUtil.warn("AiToolsFragment", "Invalid service call: Activity destroyed or unsupported function: $functionType")
                    return@observe
                }
                
                // 验证toolsAdapter中是否有数据
                val items = toolsAdapter.items
                if (items.isEmpty()) {
                    // 没有数据，吐司提醒并返回
                    context?.let {
                        ToastUtil.show(it, getString(StringRes.toolDataUnavailable))
                    }
                    LogUtil.warn("AiToolsFragment", "Service call failed: Tool data not available")
                    return@observe
                }

                // Custom_Ai_Video opens its route directly, with no item and no ad check. The
                // expand and enhance tools force navigation past the ad. The reference tools need
                // a matching item and still go through the ad decision in openRefTool.
                when (functionType) {
                    "Custom_Ai_Video" -> {
                        navigateWithOptions(
                            ArouterHelper.getRouter().build("/edit/aiphoto_ai_tool_hug"),
                            requireActivity()
                        )
                    }
                    "AI_Enhance" -> {
                        LogUtil.info("AiToolsFragment", "Opening AI Enhance tool via service call")
                        openTemplateGroup(items, "AI_Enhance", forceNavigate = true)
                    }
                    "Ref_to_Image" -> {
                        val tool = items.firstOrNull { item -> item.groupName == functionType }
                        if (tool == null) {
                            LogUtil.warn("AiToolsFragment", "Service call failed: template not found for $functionType")
                            return@observe
                        }
                        openRefTool(tool,"Ref_to_Image")
                    }
                    "Ref_to_Video" -> {
                        val tool = items.firstOrNull { item -> item.groupName == functionType }
                        if (tool == null) {
                            LogUtil.warn("AiToolsFragment", "Service call failed: template not found for $functionType")
                            return@observe
                        }
                        openRefTool(tool,"Ref_to_Video")
                    }
                    "AI_Expand" -> {
                        LogUtil.info("AiToolsFragment", "Opening AI Expand tool via service call")
                        openTemplateGroup(items, "AI_Expand", forceNavigate = true)
                    }
                    else -> {
                        // 无效字符串，不执行任何操作
                        LogUtil.warn("AiToolsFragment", "Unknown function type in service call: $functionType")
                    }
                }
            }
        // 适配全面屏
        val statusBarHeight = viewModel.category
        LogUtil.info("AiToolsFragment", "statusBarHeightNotch: $statusBarHeight")
        // viewModel.category is used here as the status bar spacer height in pixels. The spacer
        // keeps its layout height when the value equals Const.STATUS_HEIGHT_DEFAULT.
        if (statusBarHeight != Const.STATUS_HEIGHT_DEFAULT) {
            requireBinding().statusBarView.layoutParams.height = statusBarHeight
        }
        requireBinding().recyclerView.apply {
            layoutManager =
                FixBugLinearLayoutManager(context, RecyclerView.VERTICAL, false)
            adapter = toolsAdapter
            // Added here and removed in onDestroyView, so each view carries exactly one
            // registration of the listener.
            addOnChildAttachStateChangeListener(childAttachListener)
            // 设置 item 间距
            addItemDecoration(createEdgeOffsetDecoration { outRect, isFirst, isLast ->
                outRect.top =
                    if (isFirst || !isLast) {
                        // The top offset is dp12 for any item flagged first or not flagged last,
                        // and 0 only for an item flagged last but not first. With three items, the
                        // first two get dp12 and the third gets 0, while a single item gets dp12.
                        // Left and right insets are dp17 and dp18 for every item.
                        dp12
                    } else {
                        0
                    }
                outRect.left = dp17
                outRect.right = dp18
            })
            // First use of scrollController, which builds the controller against this view's
            // ivTop.
            addOnScrollListener(scrollController.holder)
        }
        // 回顶部
        requireBinding().ivTop.applyPressFeedback().setOnClickListener { view ->
            if (DoubleClickUtils.isFastClick()) {
                // Jumps to the top without animation and resets the controller state to match.
                // This runs only when DoubleClickUtils.isFastClick() returns true.
                requireBinding().recyclerView.scrollToPosition(0)
                scrollController.reset()
            }
        }

        // 监听AI实验室工具数据更新
        LiveEventBus.get<Any?>("ai_tools_data_updated")
            .observe(viewLifecycleOwner) {
                // Only the String "success" triggers a reload; any other payload is ignored.
                if (isHostDestroyed()) return@observe
                val updateStatus = it as? String
                if (updateStatus == "success") {
                    // AI实验室工具数据更新成功，刷新UI
                    context?.let { ctx ->
                        reloadToolsFromCache(ctx)
                    }
                }
            }
    }
    /**
     * 刷新Tools数据并更新到UI
     * @param context Context
     */
    private fun reloadToolsFromCache(context: Context) {
        // 加载缓存的tools数据
        val cachedGroups = AiToolsCacheManager.getCachedAiLabGroups(context)
        if (isHostDestroyed()) {
            return
        }
        // Unlike loadToolsFromCache, this neither shows the loader nor falls back to a fetch, so a
        // missing or empty cache leaves the current items untouched.
        if (cachedGroups != null && cachedGroups.isNotEmpty()) {
            LogUtil.info("AiToolsFragment", "Successfully loaded ${cachedGroups.size} AI lab tools from cache for update")
            updateToolsUi(cachedGroups)
        } else {
            LogUtil.warn("AiToolsFragment", "Failed to load AI lab tools from cache for update or list empty")
        }
    }

    /**
     * 处理外部调用跳转页面
     * @param route 路由标识
     */
    fun handleExternalCall(route: String) {
        LogUtil.info("AiToolsFragment", "Service tools called! $route")
        
        // 检查Activity是否仍然存活
        if (isHostDestroyed()) {
            LogUtil.warn("AiToolsFragment", "Invalid external call: Activity destroyed or unsupported route: $route")
            return
        }
        
        // Applies the same checks and dispatch as the "event_home_service_call" observer in
        // initView, for callers that hold a reference to the fragment. The order is: host check
        // first, then the route name, then whether the adapter has any items.
        val supportedRoutes = listOf("Custom_Ai_Video", "AI_Expand", "AI_Enhance", "Ref_to_Image", "Ref_to_Video")
        if (route !in supportedRoutes) {
            // 无效字符串，不执行任何操作
            LogUtil.warn("AiToolsFragment", "Invalid external call: Activity destroyed or unsupported route: $route")
            return
        }
        
        // 数据验证：检查toolsAdapter中是否有数据
        val items = toolsAdapter.items
        // toolsAdapter outlives the view, so this check passes whenever a list was set earlier,
        // even if no view exists at the moment.
        if (items.isEmpty()) {
            // 没有数据，吐司提醒并返回
            context?.let {
                ToastUtil.show(it, getString(StringRes.toolDataUnavailable))
            }
            LogUtil.warn("AiToolsFragment", "External call failed: Tool data not available")
            return
        }

        when (route) {
            "Custom_Ai_Video" -> {
                // Opens the editor route without an entry item and without any ad step, unlike a
                // tap on the same tool.
                navigateWithOptions(
                    ArouterHelper.getRouter().build("/edit/aiphoto_ai_tool_hug"),
                    requireActivity()
                )
            }
            "AI_Enhance" -> {
                LogUtil.info("AiToolsFragment", "Opening AI Enhance tool via external call")
                openTemplateGroup(items, "AI_Enhance", forceNavigate = true)
            }
            "Ref_to_Image" -> {
                val tool = items.firstOrNull { it.groupName == route }
                if(tool == null){
                    LogUtil.warn("AiToolsFragment", "External call failed: template not found for route $route")
                    return
                }
                openRefTool(tool,"Ref_to_Image")
            }
            "Ref_to_Video" -> {
                val tool = items.firstOrNull { it.groupName == route }
                if(tool == null){
                    LogUtil.warn("AiToolsFragment", "External call failed: template not found for route $route")
                    return
                }
                openRefTool(tool,"Ref_to_Video")
            }
            "AI_Expand" -> {
                LogUtil.info("AiToolsFragment", "Opening AI Expand tool via external call")
                openTemplateGroup(items, "AI_Expand", forceNavigate = true)
            }
            else -> {
                // 无效字符串，不执行任何操作
                LogUtil.warn("AiToolsFragment", "Unknown route type in external call: $route")
            }
        }
    }

    /**
     * 供外部更新AI实验室功能组数据的公共方法
     * @param aiLabGroupList 功能组数据列表
     */
    fun updateAiLabGroupsFromList(aiLabGroupList: List<AiLabGroup>) {
        // Without a view, the list is stored for applyPendingTools, replacing any list stored
        // earlier. With a view, it is applied at once and any stored list is dropped.
        if (binding == null) {
            pendingGroups = aiLabGroupList
            return
        }
        pendingGroups = null
        // Empty input shows the empty state instead of going through updateToolsUi, which would
        // only log.
        if (aiLabGroupList.isEmpty()) {
            showEmptyState()
        } else {
            showLoadingState(false)
            updateToolsUi(aiLabGroupList)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentAiToolsBinding.inflate(inflater, container, false)
        return requireBinding().root
    }

    /**
     * initView sets up the list, listeners and observers before any data arrives.
     * applyPendingTools then runs after loadToolsFromCache, so a stored list takes precedence over
     * a synchronous cache load.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AnalyticsTracker.logEvent("tools_show")
        initView()
        loadToolsFromCache()
        applyPendingTools()
    }

    override fun onResume() {
        super.onResume()
        LogUtil.info("AiToolsFragment", "onResume")
        resumed = true
        // Attach callbacks are skipped while paused, so each holder that is currently attached is
        // bound and logged here instead.
        requireBinding().recyclerView.run {
            children.forEach { child ->
                (getChildViewHolder(child) as? TemplateItemViewHolder)?.let { logItemShown(it) }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        resumed = false
        // Recycles every attached holder on pause; the matching bind happens again in onResume.
        requireBinding().recyclerView.run {
            children.forEach { child ->
                (getChildViewHolder(child) as? TemplateItemViewHolder)?.recycle()
            }
        }
    }

    override fun onDestroyView() {
        // Runs before super and before binding is cleared, because requireBinding would throw
        // afterwards. A new scroll controller Lazy is installed so the next view builds its own
        // controller.
        requireBinding().recyclerView.removeOnChildAttachStateChangeListener(childAttachListener)
        resumed = false
        super.onDestroyView()
        binding = null
        scrollControllerLazy = newScrollController()
    }

    /**
     * Without a view, it records an empty pending list, which applyPendingTools turns back into
     * this call once the view exists. With a view, it hides the list, clears the adapter and
     * forces a full refresh; the loader is left as it is.
     */
    fun showEmptyState() {
        if (binding == null) {
            pendingGroups = emptyList()
            return
        }
        requireBinding().recyclerView.visibility = View.INVISIBLE
        toolsAdapter.items = emptyList()
        toolsAdapter.notifyDataSetChanged()
    }
}
