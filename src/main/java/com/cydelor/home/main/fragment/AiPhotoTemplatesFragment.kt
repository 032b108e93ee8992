package com.cydelor.home.main.fragment

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.viewpager2.widget.ViewPager2
import app.analytics.AnalyticsTracker
import com.cydelor.base.ArouterHelper
import com.cydelor.base.bean.BannerItem
import com.cydelor.base.bean.TemplateGroup
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.bean.ToolGroup
import com.cydelor.base.getDisplayName
import com.cydelor.base.getIdentifier
import com.cydelor.base.manager.TemplateManager
import com.cydelor.base.manager.TemplateSourceManager
import com.cydelor.base.util.ActivityRouter
import com.cydelor.base.view.banner.Banner
import com.cydelor.common.utils.LogUtil
import com.cydelor.home.R
import com.cydelor.home.main.AiToolsCallback
import com.cydelor.home.main.adapter.AiPhotoHomeGroupPagerAdapter
import com.cydelor.home.main.isHostDestroyed
import com.cydelor.home.main.view.AiPhotoBannerAdapter
import com.cydelor.home.main.view.AiPhotoHomeBanner
import com.google.android.material.tabs.TabLayoutMediator
import databinding.AiPhotoTemplatesFragmentBinding
import deeplink.DeepLinkHelper
import kotlin.jvm.internal.Ref

/**
 * The "AI art" tab of the home screen: the template groups from [TemplateSourceManager] as tabs,
 * each with its grid of templates. A deep link is handled first, then the groups are loaded (from
 * the server, or from the cache when the request fails). A template tap opens the detail page; a
 * group's "more" opens the group page.
 */
class AiPhotoTemplatesFragment : Fragment() {

    companion object {
        const val TAG = "AiPhotoTemplatesFragment"
        /** The group whose templates make up the banner instead of a tab. */
        private const val BANNER_GROUP_NAME = "Banner"
    }

    lateinit var binding: AiPhotoTemplatesFragmentBinding
        private set

    private val viewModel by activityViewModels<AiPhotoTemplatesViewModel>()

    private var groups: List<TemplateGroup> = emptyList()
    private var bannerGroup: TemplateGroup? = null
    private var toolGroups: List<ToolGroup>? = null
    private var deeplinkId: String? = null
    private var sourceName: String? = null
    private var selectedTabIndex = 0

    /** Set once a template is opened from a deep link, so its use or close is reported. */
    private val deepLinkOpened = Ref.BooleanRef()

    private val pagerAdapter by lazy {
        AiPhotoHomeGroupPagerAdapter(
            object : AiPhotoHomeGroupPagerAdapter.GroupPagerListener {
                override fun isBusy(): Boolean = false
            },
            false,
            { groupIndex, resIndex, _ ->
                groups.getOrNull(groupIndex)?.let { onTemplateItemClick(it, resIndex) }
            },
            { _ -> }
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = AiPhotoTemplatesFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.viewPager.adapter = pagerAdapter
        binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                selectedTabIndex = position
                pagerAdapter.selectTab(position)
            }
        })
        TabLayoutMediator(binding.tabLayout, binding.viewPager) { tab, position ->
            tab.text = groups.getOrNull(position)?.getDisplayName()
        }.attach()
        view.post(MinHeightUpdater(view, binding))
        // The deep link decides the preset group and the source name before the groups load.
        DeepLinkHelper.getLiveData().observe(
            viewLifecycleOwner,
            FunctionObserver(DeepLinkDataHandler(viewLifecycleOwner, this, requireContext()) as kotlin.jvm.functions.Function1<Any?, Unit>)
        )
    }

    override fun onResume() {
        super.onResume()
        pagerAdapter.onResume()
    }

    override fun onPause() {
        super.onPause()
        pagerAdapter.onPause()
    }

    /** Called by DeepLinkDataHandler once the deep link (or its absence) is known. */
    fun onDeepLinkHandled(context: Context) {
        AbTestResultCallback(context, this).invoke(null, null)
    }

    /** Loads the groups from the server; on failure the cached list is shown. */
    fun loadTemplatesOrCacheOf(context: Context) {
        val appContext = context.applicationContext
        val manager = TemplateSourceManager.getInstance()
        manager.requestTemplateGroupList(
            appContext,
            { msg ->
                LogUtil.log(TAG, "template list failed: $msg, using the cache")
                manager.getCachedGroupBeanList(appContext, { cached -> showGroups(cached) }, null)
            },
            { templateGroups, response ->
                showGroups(templateGroups ?: emptyList())
                if (response != null) (activity as? AiToolsCallback)?.onResult(response)
            }
        )
    }

    private fun showGroups(list: List<TemplateGroup>) {
        if (isHostDestroyed() || view == null) return
        bannerGroup = list.firstOrNull { it.groupName == BANNER_GROUP_NAME }
        groups = list.filter { it.groupName != BANNER_GROUP_NAME }
        bannerGroup?.let { group ->
            val banner = binding.header.findViewById<Banner<BannerItem, AiPhotoBannerAdapter>>(R.id.banner)
            banner.visibility = View.VISIBLE
            AiPhotoHomeBanner(banner, viewLifecycleOwner).apply {
                setOnItemClickListener(BannerItemClickHandler(this@AiPhotoTemplatesFragment))
                bindData(group)
            }
        }
        pagerAdapter.groups = groups
        viewModel.releasePendingAction(false)
        val preset = viewModel.appLinkResId
        if (!preset.isNullOrEmpty()) {
            view?.post(PresetGroupSelector(requireView(), this, preset))
        }
    }

    fun getCurrentTemplateGroupsOf(): List<TemplateGroup> = groups

    fun getBannerGroup(): TemplateGroup? = bannerGroup

    fun setSelectedTabIndex(index: Int) {
        selectedTabIndex = index
    }

    fun setDeeplinkId(id: String?) {
        deeplinkId = id
    }

    fun getDeeplinkId(): String? = deeplinkId

    fun setSourceName(name: String?) {
        sourceName = name
    }

    fun getSourceName(): String? = sourceName

    fun onToolGroupsLoaded(groups: List<ToolGroup>) {
        toolGroups = groups
    }

    fun onToolsEmpty() {
        toolGroups = null
    }

    fun trackBannerClickOf(item: TemplateItem?) {
        item ?: return
        AnalyticsTracker.trackEventWithParams("main_banner_click", mapOf("templates" to item.getIdentifier()))
    }

    /** Opens the detail page on the group's templates, starting at [index]. */
    fun onTemplateItemClick(group: TemplateGroup, index: Int) {
        val list = group.resourceList ?: return
        if (index !in list.indices) return
        val host = activity ?: return
        TemplateManager.setTemplateList(ArrayList(list), index)
        val postcard = ArouterHelper.getRouter().build("/home/detail")
            .withInt("detail_height", viewModel.tabIndex)
            .withString("key_mv_from", "")
        ActivityRouter.navigateForResultWithTransition(postcard, host as Activity, 100)
    }

    /** Opens the template in its editor (TemplateUseHandler picks the route). */
    fun useTemplate(template: TemplateItem) {
        val host = activity ?: return
        TemplateUseHandler(deepLinkOpened, this, host).invoke(template)
    }

    /** The group's "more": the group page lists this one group. */
    fun openSecondaryPageOf(group: TemplateGroup) {
        val host = activity ?: return
        ActivityRouter.navigateWithOptions(
            ArouterHelper.getRouter().build("/home/main/secondary").withParcelable("resource", group),
            host
        )
    }

    /** An outside "ai_video" call: opens the first AI video template in its editor. */
    fun startAiVideoService() {
        val template = groups.asSequence().flatMap { (it.resourceList ?: arrayListOf()).asSequence() }
            .firstOrNull { it.groupName == "AI_Video" } ?: return
        useTemplate(template)
    }
}
