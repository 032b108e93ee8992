/*
 * Reorders the language choices shown to the user, and only does so when the stored user region is
 * IN. sortLanguagesByRegion copies the list and hands it to adjustLanguageOrder. That method reads
 * two code sets from asset JSON files through lazy loaders and caches them in the object's fields.
 * It then decides which bean goes first: the device language, a newly built bean from
 * createLanguageBean, or English. The loaders have no locking, and the cached sets last for the
 * life of the process.
 */
package com.cydelor.base.util

import android.content.Context
import com.google.gson.Gson
import com.cydelor.base.AppSettings2
import com.cydelor.base.bean.LanguageBean
import com.cydelor.base.bean.LanguageConfig
import com.cydelor.common.utils.LogUtil
import java.util.Locale

/**
 * 语言地区调整辅助类
 * 根据IN地区小语种策略调整语言列表展示
 */
object LanguageRegionHelper {
    
    /** IN地区小语种列表 */
    private var inRegionLanguages: Set<String>? = null
    
    /** 支持的语言列表 */
    private var supportedLanguages: Set<String>? = null
    
    /**
     * 加载IN地区小语种配置
     */
    private fun loadInRegionLanguages(context: Context): Set<String> {
        // The cache is filled on the first call. The fallback set in the catch branch is cached
        // too, so a failed read is never retried while the process lives.
        if (inRegionLanguages != null) {
            return inRegionLanguages!!
        }
        
        return try {
            val jsonString = com.cydelor.common.utils.AssetUtils.readAsset(context, "language/splashInConfig.json")
            val config = Gson().fromJson(jsonString, LanguageConfig::class.java)
            // Each entry's c value is lowercased. A null c becomes an empty string in the set, and
            // a missing lg list gives an empty set.
            inRegionLanguages = config.lg?.map { it.c?.lowercase() ?: "" }?.toSet() ?: emptySet()
            
            LogUtil.i("LanguageRegionHelper", "加载IN地区小语种列表: $inRegionLanguages")
            inRegionLanguages!!
        } catch (e: Exception) {
            LogUtil.e("LanguageRegionHelper", "读取IN地区语言配置失败", e)
            // 默认IN地区小语种
            inRegionLanguages = setOf("bn", "hi", "kn", "mr", "pa", "ta", "te")
            inRegionLanguages!!
        }
    }
    
    /**
     * 加载支持的语言列表
     */
    private fun loadSupportedLanguages(context: Context): Set<String> {
        if (supportedLanguages != null) {
            return supportedLanguages!!
        }
        
        return try {
            val gson = Gson()
            val languages = mutableSetOf<String>()
            
            // 从splashConfig.json加载支持的语言
            val jsonString = com.cydelor.common.utils.AssetUtils.readAsset(context, "language/splashConfig.json")
            val config = gson.fromJson(jsonString, LanguageConfig::class.java)
            // Entries whose c is null are skipped here, unlike the in-region loader, so no empty
            // string enters this set.
            config.lg?.forEach { bean -> bean.c?.let { languages.add(it.lowercase()) } }
            
            supportedLanguages = languages
            LogUtil.i("LanguageRegionHelper", "加载支持的语言列表: $supportedLanguages")
            supportedLanguages!!
        } catch (e: Exception) {
            LogUtil.e("LanguageRegionHelper", "读取语言配置失败", e)
            // 默认支持的语言
            supportedLanguages = setOf("en", "ar", "de", "es", "fr", "in", "ja", "pt", "ru", "zh")
            supportedLanguages!!
        }
    }
    
    /**
     * 处理IN地区语言列表调整
     */
    private fun adjustLanguageOrder(context: Context, list: MutableList<LanguageBean>, defaultLang: String) {
        // Changes list in place and keeps every existing entry, so the list only gains one bean or
        // is reordered. The in-region set is checked before the supported set. A code in both sets
        // therefore follows the in-region rule and is never inserted when it is missing.
        LogUtil.i("LanguageRegionHelper", "处理印度地区语言列表调整")
        
        val inRegionLangs = loadInRegionLanguages(context)
        val supportedLangs = loadSupportedLanguages(context)
        
        LogUtil.i("LanguageRegionHelper", "设备默认语言: $defaultLang")
        LogUtil.i("LanguageRegionHelper", "IN地区小语种列表: $inRegionLangs")
        LogUtil.i("LanguageRegionHelper", "支持的语言列表: $supportedLangs")
        
        // 检查设备默认语言是否在列表中
        val defaultLangInList = list.any { it.c.equals(defaultLang, ignoreCase = true) }
        
        if (defaultLang.lowercase() in inRegionLangs) {
            // 情况2：设备默认语言在IN地区小语种列表中
            LogUtil.i("LanguageRegionHelper", "设备语言在IN小语种列表中")
            // For example, with device language hi and hi at index 3, hi moves to index 0 and the
            // others keep their order. If hi is absent, the list is returned unchanged.
            if (defaultLangInList) {
                val defaultBean = list.find { it.c.equals(defaultLang, ignoreCase = true) }
                if (defaultBean != null) {
                    list.remove(defaultBean)
                    list.add(0, defaultBean)
                    LogUtil.i("LanguageRegionHelper", "设备语言在IN小语种列表中，将其移到列表首位: $defaultLang")
                }
            }
            // 如果不在列表中，保持原列表不变
        } else {
            LogUtil.i("LanguageRegionHelper", "设备语言不在IN小语种列表中")
            // For example, with device fr and no fr entry, createLanguageBean("fr") is inserted at
            // index 0. Only codes in the supported set get this insertion.
            if (defaultLang.lowercase() in supportedLangs) {
                // 情况3：设备默认语言在支持列表，不在小语种列表
                LogUtil.i("LanguageRegionHelper", "设备语言在支持列表中，添加到首位")
                if (defaultLangInList) {
                    val defaultBean = list.find { it.c.equals(defaultLang, ignoreCase = true) }
                    if (defaultBean != null) {
                        list.remove(defaultBean)
                        list.add(0, defaultBean)
                        LogUtil.i("LanguageRegionHelper", "将设备默认语言移到列表首位: $defaultLang")
                    }
                } else {
                    // 将设备默认语言添加到首位
                    val languageBean = createLanguageBean(defaultLang)
                    list.add(0, languageBean)
                    LogUtil.i("LanguageRegionHelper", "添加设备默认语言到列表首位: $defaultLang")
                }
            } else {
                // 情况4：不在以上任何列表中
                LogUtil.i("LanguageRegionHelper", "设备语言不在支持列表中，添加英语到首位")
                // Reached for a device language in neither set, such as a code missing from both
                // JSON files. English is moved to the front, or built and inserted if the list has
                // none.
                val englishInList = list.any { it.c.equals("en", ignoreCase = true) }
                if (englishInList) {
                    val englishBean = list.find { it.c.equals("en", ignoreCase = true) }
                    if (englishBean != null) {
                        list.remove(englishBean)
                        list.add(0, englishBean)
                        LogUtil.i("LanguageRegionHelper", "将英语移到列表首位")
                    }
                } else {
                    // 添加英语到首位
                    val englishBean = createLanguageBean("en")
                    list.add(0, englishBean)
                    LogUtil.i("LanguageRegionHelper", "添加英语到列表首位")
                }
            }
        }
    }
    
    /**
     * 创建LanguageBean对象
     */
    private fun createLanguageBean(languageCode: String): LanguageBean {
        // Matches on the lowercased code, so mixed-case input still hits a known entry. The
        // arguments are the native name, the English name and the code. Only hi can keep the
        // caller's exact uppercase form HI as its code.
        return when (languageCode.lowercase()) {
            "ar" -> LanguageBean("العربية", "Arabic", "ar")
            "bn" -> LanguageBean("বাংলা", "Bengali", "bn")
            "de" -> LanguageBean("Deutsch", "German", "de")
            "en" -> LanguageBean("English", "English", "en")
            "es" -> LanguageBean("Español", "Spanish", "es")
            "fr" -> LanguageBean("Français", "French", "fr")
            "hi" -> LanguageBean("हिन्दी", "Hindi", if (languageCode == "HI") "HI" else "hi")
            "in" -> LanguageBean("Bahasa Indonesia", "Indonesian", "in")
            "ja" -> LanguageBean("日本語", "Japanese", "ja")
            "kn" -> LanguageBean("ಕನ್ನಡ", "Kannada", "kn")
            "mr" -> LanguageBean("मराठी", "Marathi", "mr")
            "pa" -> LanguageBean("ਪੰਜਾਬੀ", "Punjabi", "pa")
            "pt" -> LanguageBean("Português", "Portuguese", "pt")
            "ru" -> LanguageBean("Русский", "Russian", "ru")
            "ta" -> LanguageBean("தமிழ்", "Tamil", "ta")
            "te" -> LanguageBean("తెలుగు", "Telugu", "te")
            "zh" -> LanguageBean("繁体中文", "Traditional Chinese", "zh")
            else -> {
                // 对于未知的语言代码，使用系统default的英文名称和当前语言名称
                val locale = Locale(languageCode)
                // For codes with no fixed entry, the names come from java.util.Locale. The native
                // name falls back to the English name and then to the raw code, and the English
                // name falls back to the code, so no field is left empty.
                val englishName = locale.getDisplayLanguage(Locale.ENGLISH)
                val currentName =
                    locale.getDisplayLanguage(locale)

                LogUtil.i("LanguageRegionHelper", "创建未知语言代码的LanguageBean: $languageCode, displayName: $englishName")

                LanguageBean(
                    currentName.ifEmpty { englishName.ifEmpty { languageCode } },
                    englishName.ifEmpty { languageCode },
                    languageCode
                )
            }
        }
    }
    
    /**
     * 根据地区和设备语言调整语言列表展示
     * @param context 上下文
     * @param originalLanguages 原始语言列表
     * @return 调整后的语言列表
     */
    fun sortLanguagesByRegion(
        context: Context,
        originalLanguages: List<LanguageBean>
    ): List<LanguageBean> {
        // The region is compared case-insensitively, so "in" also triggers the reorder. For any
        // other region, including null, a plain copy in the original order is returned.
        val userRegion = AppSettings2.settings.getUserRegion(context)
        val deviceLanguage = Locale.getDefault().language
        
        LogUtil.i("LanguageRegionHelper", "用户IP地区: $userRegion")
        LogUtil.i("LanguageRegionHelper", "设备默认语言: $deviceLanguage")
        
        // Copying means the caller's list is never modified by the in-place moves in
        // adjustLanguageOrder.
        val resultList = originalLanguages.toMutableList()
        
        if ("IN".equals(userRegion, ignoreCase = true)) {
            adjustLanguageOrder(context, resultList, deviceLanguage)
        }
        return resultList
    }
}
