/*
 * Loads template data from the server or from JSON cache files in the app's files directory and
 * rebuilds it into the shared lists held by TemplateManager. A server fetch writes the raw
 * response to the server-list cache before building groups, and getCachedGroupBeanList later
 * rebuilds from that file. That file can also be read in an older flat format. Each getCached*
 * reader parses its file on the IO dispatcher inside GlobalScope and calls back on the Main
 * dispatcher; each save*Cache writes the path its reader uses. buildGroupList does the main work:
 * it reloads collected and disliked ids, then replaces TemplateManager's groups and items and adds
 * Recent and LocalStore groups. It reads collection preferences through the context stored by
 * init, so init is expected to run first.
 */
package com.cydelor.base.manager

import android.content.Context
import android.text.TextUtils
import com.google.gson.Gson
import com.cydelor.base.AppSettings2
import com.cydelor.base.bean.AiToolsResponse
import com.cydelor.base.bean.BannerResponse
import com.cydelor.base.bean.CollectData
import com.cydelor.base.bean.DislikeData
import com.cydelor.base.bean.MagicAiResponse
import com.cydelor.base.bean.RecommendTemplateResponse
import com.cydelor.base.bean.TemplateData
import com.cydelor.base.bean.TemplateExtra
import com.cydelor.base.bean.TemplateGroup
import com.cydelor.base.bean.TemplateGroupListBean
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.bean.TemplateResponse
import com.cydelor.base.constance.Const
import com.cydelor.base.net.ServerRequestManager
import com.cydelor.base.utils.AiToolsCacheManager
import com.cydelor.common.utils.AssetUtils
import com.cydelor.common.utils.LogUtil
import com.cydelor.common.utils.PathNameUtils
import com.cydelor.common.utils.SpUtils
import converter.TemplateExtraConverter
import java.util.Collections
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Single shared instance: the constructor is private and the object comes from SingletonHolder
 * through getInstance().
 */
class TemplateSourceManager private constructor() {

    /**
     * Cache file names, each resolved under context.filesDir; a save*Cache method and its
     * getCached* reader use the same name.
     */
    private val serverListFileName = "Cached_Server_List"
    private val recoAlgorithmFileName = "Cached_Server_List_RecoAlgorithm"
    private val homeBannerFileName = "home_banner_cache"
    /**
     * The gender number is appended to this prefix, so each gender has its own file, e.g. gender 1
     * reads and writes "magic_ai_style_cache_gender_1".
     */
    private val magicAiStyleFileNamePrefix = "magic_ai_style_cache_gender_"
    companion object {
        private val INSTANCE = SingletonHolder.getInstance()
        fun getInstance(): TemplateSourceManager = INSTANCE
        /**
         * Set by init and read by buildGroupList when it loads collection preferences.
         */
        private var appContext: Context? = null
        /**
         * Held in the companion, so one list serves every caller; updateHotChargeableTemplates
         * refills it and getHotChargeableTemplate samples it.
         */
        private val hotChargeableTemplates: ArrayList<TemplateItem> = ArrayList()
    }

    fun init(appContext: Context) {
        // Only the application context is kept, so no short-lived context such as an Activity is
        // stored in this static field.
        TemplateSourceManager.appContext = appContext.applicationContext
    }

    private object SingletonHolder {
        private val instance = TemplateSourceManager()
        fun getInstance(): TemplateSourceManager {
            return instance
        }
    }

    fun requestTemplateGroupList(
        appContext: Context,
        onFailed: ((msg: String?) -> Unit)?,
        onConnected: ((templateGroups: List<TemplateGroup>?, response: AiToolsResponse?) -> Unit)?
    ) {
        // On success the full response is saved as JSON first, so getCachedGroupBeanList can
        // rebuild the same groups later without the network.
        ServerRequestManager.getInstance().loadTemplateListData(
            appContext,
            { msg ->
                onFailed?.invoke(msg)
            }, { response ->
                saveServerListCache(appContext, Gson().toJson(response))
                //是否获取到了ai工具的数据
                val hasAiData = !response.data?.aiLabGroupList.isNullOrEmpty()
                // AI tool data counts as present only when aiLabGroupList is non-empty; a response
                // with only toolGroupList takes the else branch and reports null. Both branches
                // rebuild the group list.
                if (hasAiData) {

                    // The AI payload is cached through AiToolsCacheManager; a failed save is only
                    // logged, and onConnected still receives the payload.
                    val newResponse = AiToolsResponse(
                        response.data?.aiLabGroupList,
                        response.data?.toolGroupList
                    )
                    // 保存AI工具数据到本地缓存
                    val saveResult = AiToolsCacheManager.saveCache(appContext, newResponse)
                    LogUtil.debug(
                        "TemplateSourceManager",
                        "AI工具数据缓存保存" + if (saveResult) "成功" else "失败"
                    )
                    // buildGroupList also replaces TemplateManager's shared groups and items, so
                    // other holders of those lists change with this call.
                    onConnected?.invoke(buildGroupList(response), newResponse)
                } else {
                    LogUtil.warn("TemplateSourceManager", "服务器没有返回AI工具数据")
                    onConnected?.invoke(buildGroupList(response), null)
                }

            }
        )
    }

    // 按优先级从高到低排序
    private class TemplateItemPriorityComparator : Comparator<TemplateItem> {
        override fun compare(o1: TemplateItem, o2: TemplateItem): Int {
            // Arguments are swapped to sort in descending order, e.g. priorities 5 and 10 sort as
            // 10 then 5.
            return o2.priority.compareTo(o1.priority)
        }
    }

    /**
     * The rebuilt list reaches successBlock on the Main dispatcher. When nothing can be parsed,
     * TemplateManager's groups are cleared and function gets an error message.
     */
    fun getCachedGroupBeanList(
        context: Context,
        successBlock: (List<TemplateGroup>) -> Unit,
        function: ((String) -> Unit)?
    ) {
        GlobalScope.launch {
            withContext(Dispatchers.IO) {
                val filesDir = context.filesDir
                val serverListFile = "$filesDir/$serverListFileName"
                val jsonString = AssetUtils.readFile(context,serverListFile)
                // Gson returns null for a null or empty string, and a malformed file is caught
                // here, so a missing or bad cache ends up as null.
                val rawTemplateResponse = try {
                    Gson().fromJson<TemplateResponse?>(
                        jsonString,
                        TemplateResponse::class.java
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
                //老版服务器字段，适配老版templateGroupListBean数据源
                if (jsonString != null && jsonString.isNotEmpty()) {
                    val groupList = rawTemplateResponse?.data?.groupList
                    if (groupList.isNullOrEmpty()) {
                        try {
                            val templateGroupListBean = Gson().fromJson(
                                jsonString,
                                TemplateGroupListBean::class.java
                            )
                            val list = java.util.ArrayList<TemplateGroup>()


                            // Entries whose version equals 1010 are dropped before grouping.
                            val filteredTemplates = templateGroupListBean.templateList
                                ?.filter { it.version != 1010L }

                            filteredTemplates?.let { templates ->
                                // 按 groupName 分组
                                val groupMap = templates.groupBy { it.groupName.lowercase(Locale.getDefault()) }

                                for ((groupName, templateBeans) in groupMap) {
                                    if (templateBeans.isNotEmpty()) {
                                        // 将原始数据转换为 TemplateItem
                                        val showGroupName = PathNameUtils.formatName(groupName)
                                        //原始数据按优先级排序
                                        val sortedBeans = templateBeans.sortedByDescending { it.priority }
                                        val templateItems = sortedBeans.map { templateBean ->
                                            val extra = TemplateExtra(
                                                templateBean.videoRatio,
                                                templateBean.fileName,
                                                templateBean.resImageNum,
                                                null,
                                                templateBean.category,
                                                null,
                                                "",
                                                "",
                                                "",
                                                "",
                                                "",
                                                "",
                                                "",
                                                "",
                                                "",
                                                null,
                                                "",
                                                false,
                                                false,
                                                null,
                                                null
                                            )

                                            // Flags are taken from the old fields. subscriptType 2
                                            // sets the first flag to 1, subscriptType 1 sets the
                                            // second, and tipType 0 gives "1" while any other
                                            // value gives "4". For example, subscriptType 2 with
                                            // tipType 3 gives 1, 0, "4". fileName must be numeric:
                                            // toInt() otherwise throws NumberFormatException, the
                                            // outer catch takes it, and no old-format groups are
                                            // built.
                                            TemplateItem(
                                                templateBean.id,
                                                templateBean.fileName.toInt(),
                                                templateBean.version,
                                                templateBean.description,
                                                0,
                                                0,
                                                templateBean.iconUrl,
                                                null,
                                                null,
                                                null,
                                                null,
                                                null,
                                                templateBean.videoResUrl,
                                                if (templateBean.subscriptType == 2) 1 else 0,
                                                if (templateBean.subscriptType == 1) 1 else 0,
                                                if (templateBean.tipType == 0) "1" else "4",
                                                99999,
                                                0,
                                                templateBean.packageUrl,
                                                templateBean.packageSize,
                                                templateBean.category,
                                                templateBean.priority,
                                                TemplateExtraConverter.serialize(extra),
                                                extra,
                                                null,
                                                "",
                                                1,
                                                0,
                                                null,
                                                templateBean.resMediaType,
                                                "",
                                                showGroupName,
                                                firstEffectImg = null,
                                                firstEffectImgDescription = null
                                            )
                                        }


                                        // The group keeps the lowercased key as groupName and the
                                        // formatted name as categoryName.
                                        list.add(
                                            TemplateGroup(
                                                categoryName = showGroupName,
                                                groupName = groupName,
                                                resourceList = ArrayList(templateItems)
                                            )
                                        )
                                    }
                                }
                                // An old-format file parses as a response with no data, so the
                                // data is made here to hold the built list.
                                (rawTemplateResponse?.data ?: TemplateData().also { rawTemplateResponse?.data = it }).groupList = list
                            }

                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                // A null response means the file was missing, empty or unparsable under the new
                // format, and no groups are built.
                if (rawTemplateResponse != null) {
                    withContext(Dispatchers.Main) {
                        successBlock.invoke(buildGroupList(rawTemplateResponse))
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        // Emptied before reporting failure, so groups from an earlier build are
                        // not left in TemplateManager.
                        TemplateManager.templateGroups().clear()
                        function?.invoke("templateGroupListBean is null")
                    }
                }
            }
        }
    }

    /**
     * Result order: LocalStore first if any items are collected, then Recent if recent ids exist,
     * then server groups in server order. Groups of ROOP_GROUP_TYPE and groups left empty are
     * dropped. Collect and dislike ids are reloaded on every call. TemplateManager's groups and
     * items are replaced only when the response has a group list.
     */
    private fun buildGroupList(superBean: TemplateResponse): List<TemplateGroup> {


        val result = mutableListOf<TemplateGroup>()
        // 设置收藏数据
        val collectFilesJsonCache: String = (SpUtils.getValue(
            appContext,
            "collection_file",
            "collection_resids",
            ""
        )) as String
        // Collected ids are reloaded from the "collection_file" preferences JSON; an empty string
        // leaves the set empty.
        TemplateManager.collectResIds().clear()
        if (!TextUtils.isEmpty(collectFilesJsonCache)) {
            val collectData= Gson().fromJson(
                collectFilesJsonCache,
                CollectData::class.java
            )
            if (collectData != null && !collectData.resids.isNullOrEmpty()) {
                TemplateManager.collectResIds().addAll(collectData.resids!!)
            }
        }
        //设置拉黑数据
        val dislikesFilesJsonCache: String = AppSettings2.settings.getDislikeJson() ?: ""
        // Disliked ids are reloaded the same way from the JSON stored in AppSettings2.
        TemplateManager.dislikeResIds().clear()
        if (!TextUtils.isEmpty(dislikesFilesJsonCache)) {
            val dislikesData = Gson().fromJson<DislikeData>(
                dislikesFilesJsonCache,
                DislikeData::class.java
            )
            if (dislikesData != null && !dislikesData.resids.isNullOrEmpty()) {
                TemplateManager.dislikeResIds().addAll(dislikesData.resids!!)
            }
        }
        // 拿到服务器的素材数据
        val templateResource = superBean.data
        // Without a group list the shared groups and items stay as they were, and an empty result
        // is returned.
        if (templateResource?.groupList != null) {
            TemplateManager.templateGroups().clear()
            TemplateManager.templateItems().clear()
            val recentList = ArrayList<TemplateItem>()
            val recentIdSet = TemplateManager.recentResIds()
            // Recent is added to the result before the loop with recentList as its list; the loop
            // fills that same list object afterwards, so the group shows those items.
            if (!recentIdSet.isEmpty()) {
                val groupRecent = TemplateGroup()
                groupRecent.groupName = "Recent"
                groupRecent.showName = "{\"cn\":\"Recent\",\"en\":\"Recent\"}"
                groupRecent.resourceList = recentList
                result.add(groupRecent)
            }
            for (group in superBean.data!!.groupList!!) {
                // Groups of Const.ROOP_GROUP_TYPE are skipped, and their items are not registered
                // in templateItems.
                if (group.groupType == Const.ROOP_GROUP_TYPE) {
                    continue
                }
                var resourceList = group.resourceList
                // 过滤最近使用素材
                if (!recentIdSet.isEmpty()) {
                    // Recent items are moved out of their group into recentList.
                    // group.resourceList is replaced, so the caller's response is changed. For
                    // example, group [1,2,3] with recent ids {2} becomes [1,3], and recentList
                    // becomes [2].
                    val resourceList2 = ArrayList<TemplateItem>()
                    if (resourceList != null) {
                        for (item in resourceList) {
                            if (recentIdSet.contains(item.resId)) {
                                recentList.add(item)
                            } else {
                                resourceList2.add(item)
                            }
                        }
                    }
                    group.resourceList = resourceList2;
                    resourceList = resourceList2
                }
                val list = resourceList
                // A group whose items were all moved to Recent ends up empty and is left out.
                if (list == null || list.isEmpty()) {
                    continue
                }

                // Sorts the group's own list in place, highest priority first.
                Collections.sort(list, TemplateItemPriorityComparator())

                for (resource in list) {
                    // Each item takes its owning group's name, replacing what the server sent.
                    resource.groupName = group.groupName
                    TemplateManager.templateItems().add(resource)
                }
                result.add(group)
            }
            // 过滤最近使用素材，避免出现重复素材
            if (recentList.isNotEmpty()) {
                // Keeps the first item for each resId, since one id can come from several groups,
                // and then reverses. For example, [A(5), B(7), A(5)] becomes [A, B] and then [B,
                // A].
                val filterList = ArrayList<TemplateItem>()
                val idSet = HashSet<Int?>()
                for (resource in recentList) {
                    if (idSet.add(resource.resId)) {
                        resource.groupName = "Recent"
                        filterList.add(resource)
                    }
                }
                recentList.clear()
                filterList.reverse()
                recentList.addAll(filterList)
                // Recent items are registered here because they were taken out of their groups
                // before the group loop added items.
                TemplateManager.templateItems().addAll(filterList)
            }
            // 添加收藏分组
            if (TemplateManager.collectResIds().isNotEmpty()) {
                // For each collected id, the first item with that resId is marked isCollect. A
                // copy is made through a JSON round trip, so setting the copy's groupName to
                // LocalStore leaves the original's groupName unchanged. Ids with no matching item
                // are skipped.
                TemplateManager.collectItems().clear()
                for (id in TemplateManager.collectResIds()) {
                    for (resource in TemplateManager.templateItems()) {
                        if (resource.resId == id) {
                            resource.isCollect = true
                            val copy = Gson().fromJson(Gson().toJson(resource), TemplateItem::class.java)
                            copy.groupName = "LocalStore"
                            TemplateManager.collectItems().add(
                                copy
                            )
                            break;
                        }
                    }
                }
            }
            if (TemplateManager.collectItems().isNotEmpty()) {
                val groupCollect = TemplateGroup()
                groupCollect.groupName = "LocalStore"
                groupCollect.showName = "{\"cn\":\"LocalStore\",\"en\":\"LocalStore\"}"
                // The group gets a reversed copy, so collectItems keeps its order. Ids [3,8] give
                // collectItems [c3,c8], and the group shows [c8,c3] at index 0, ahead of Recent.
                val collectionList = ArrayList(TemplateManager.collectItems())
                collectionList.reverse()
                groupCollect.resourceList = collectionList
                result.add(0, groupCollect)
            }
            // Refills the shared groups list, which was cleared before the loop.
            TemplateManager.templateGroups().addAll(result)
        }

        return result
    }

    /**
     * Parses the home banner cache on IO. A parsed response goes to successBlock on Main;
     * otherwise function is called on Main only when it is given.
     */
    fun getCachedHomeBannerList(
        context: Context,
        successBlock: (BannerResponse) -> Unit,
        function: ((String) -> Unit)?
    ) {
        GlobalScope.launch {
            withContext(Dispatchers.IO) {
                val filesDir = context.filesDir
                val homeBannerFile = "$filesDir/$homeBannerFileName"
                val jsonString = AssetUtils.readFile(context,homeBannerFile)
                val bannerResponse = try {
                    Gson().fromJson<BannerResponse?>(
                        jsonString,
                        BannerResponse::class.java
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
                if (bannerResponse != null) {
                    withContext(Dispatchers.Main) {
                        successBlock.invoke(bannerResponse)
                    }
                } else {
                    function?.let {
                        withContext(Dispatchers.Main) {
                            it.invoke("home banner cache null")
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the style cache for the given gender, as named by magicAiStyleFileNamePrefix, with the
     * same success and failure handling as the banner reader.
     */
    fun getCachedMagicAiStyleList(
        context: Context,
        gender: Int,
        successBlock: (MagicAiResponse) -> Unit,
        function: ((String) -> Unit)?
    ) {
        GlobalScope.launch {
            withContext(Dispatchers.IO) {
                val filesDir = context.filesDir
                val magicAiStyleFile = "$filesDir/$magicAiStyleFileNamePrefix$gender"
                val jsonString = AssetUtils.readFile(context,magicAiStyleFile)
                val magicAiResponse = try {
                    Gson().fromJson<MagicAiResponse?>(
                        jsonString,
                        MagicAiResponse::class.java
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
                if (magicAiResponse != null) {
                    withContext(Dispatchers.Main) {
                        successBlock.invoke(magicAiResponse)
                    }
                } else {
                    function?.let {
                        withContext(Dispatchers.Main) {
                            it.invoke("home banner cache null")
                        }
                    }
                }
            }
        }
    }

    /**
     * The error callback comes first and defaults to null, so callers can pass only the success
     * lambda as a trailing lambda.
     */
    fun getCachedRecoAlgorithmList(
        context: Context,
        function: ((String) -> Unit)? = null,
        function1: (List<TemplateItem>) -> Unit
    ) {
        GlobalScope.launch {
            withContext(Dispatchers.IO) {
                val filesDir = context.filesDir
                val recoAlgorithmFile = "$filesDir/${recoAlgorithmFileName}"
                val jsonString = AssetUtils.readFile(context,recoAlgorithmFile)
                val recommendResponse = try {
                    Gson().fromJson<RecommendTemplateResponse?>(
                        jsonString,
                        RecommendTemplateResponse::class.java
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }

                val list = ArrayList<TemplateItem>()
                if (jsonString != null && jsonString.isNotEmpty()) {
                    val groupList = recommendResponse?.data?.resources
                    if (!groupList.isNullOrEmpty()) {
                        try {
                            var algorithm = ""
                            val response = recommendResponse?.data
                            if (response != null) {
                                // Items are copied from the parsed resources and tagged below with
                                // the response's algorithm name as groupName; a null algorithm
                                // gives "".
                                response.resources?.let { list.addAll(it) }
                                algorithm = response.algorithm ?: ""
                            }


                            val group = TemplateGroup()
                            // Seconds since the epoch truncated to Int, e.g. 1,700,000,000,123 ms
                            // becomes 1,700,000,000.
                            group.createTime = ((System.currentTimeMillis()) / 1000).toInt()
                            group.groupName  = algorithm

                            val idSet: MutableSet<String> = LinkedHashSet()
                            for (resource in list) {
                                resource.groupName = group.groupName
                                idSet.add("${resource.resId}")
                            }


                            // Same marking as in buildGroupList, but it searches only this
                            // recommended list and replaces the shared collectItems with the
                            // matches found here.
                            if (TemplateManager.collectResIds().isNotEmpty()) {
                                TemplateManager.collectItems().clear()
                                for (id in TemplateManager.collectResIds()) {
                                    for (resource in list) {
                                        if (resource.resId == id) {
                                            resource.isCollect = true
                                            val copy = Gson().fromJson(Gson().toJson(resource), TemplateItem::class.java)
                                            copy.groupName = "LocalStore"
                                            TemplateManager.collectItems().add(
                                                copy
                                            )
                                            break;
                                        }
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                withContext(Dispatchers.Main) {

                    // Success is reported only for a non-empty list. A missing file, a parse error
                    // or empty resources all lead to function being called with "null".
                    if (list.isEmpty()){
                        function?.let {
                            it.invoke("null")
                        }
                    }else{
                        function1.invoke(list)
                    }

                }
            }
        }
    }


    /**
     * 获取随机一个付费素材
     */

    fun getHotChargeableTemplate(): TemplateItem? {
        val templateItems = hotChargeableTemplates
        LogUtil.debug("chargeableTemplate","getHotChargeableTemplate size2:"+templateItems.size)
        // Returns null on an empty list, because random() throws NoSuchElementException on an
        // empty collection.
        if (templateItems.isEmpty()){
            return null
        }

        return templateItems.random()
    }


    /**
     * Flattens all groups and drops items that are equal under TemplateItem's equals through
     * toSet. It keeps non-free items with priority above 1000, so priority 1200 is kept and 1000
     * is not. The shared list is replaced in full.
     */
    fun updateHotChargeableTemplates(templateGroup: List<TemplateGroup>){
        hotChargeableTemplates.clear()
        val templateGroupLists = ArrayList<TemplateItem>()
        templateGroup.forEach { group ->
            templateGroupLists.addAll(group.resourceList ?: ArrayList())
        }
        val updateList = ArrayList<TemplateItem>()
        templateGroupLists.toSet().forEach { item ->
            // 热门付费素材
            if (!item.isFree && item.priority > 1000) {
                updateList.add(item)
            }
        }
        hotChargeableTemplates.addAll(updateList)
        LogUtil.logValue("chargeableTemplate",hotChargeableTemplates.size)

        LogUtil.debug("chargeableTemplate","getHotChargeableTemplate size1:"+hotChargeableTemplates.size)

    }

    /**
     * Each save*Cache method writes the string on the calling thread to the path its getCached*
     * reader uses.
     */
    fun saveServerListCache(context: Context, json: String){
        val filesDir = context.filesDir
        val serverListFile = "$filesDir/$serverListFileName"
        AssetUtils.writeFile(json,serverListFile)
    }

    fun saveRecoAlgorithmCache(context: Context, json: String){
        val filesDir = context.filesDir
        val recoAlgorithmFile = "$filesDir/$recoAlgorithmFileName"
        AssetUtils.writeFile(json,recoAlgorithmFile)
    }


    fun saveMagicAiStyleCache(context: Context, json: String,gender: Int){
        val filesDir = context.filesDir
        val magicAiStyleFile = "$filesDir/$magicAiStyleFileNamePrefix$gender"
        AssetUtils.writeFile(json,magicAiStyleFile)
    }

    fun saveHomeBannerCache(context: Context, json: String){
        val filesDir = context.filesDir
        val homeBannerFile = "$filesDir/$homeBannerFileName"
        AssetUtils.writeFile(json,homeBannerFile)
    }


}
