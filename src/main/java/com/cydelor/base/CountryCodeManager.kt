/*
 * Stores the country code and its update time through SpUtils, and picks from multi-language name
 * text the string for the current language. parseLocalizedJson treats the text as a JSON object,
 * tries the exact language key from getLanguage3, then falls back through getLocalizedJsonValue;
 * getLocalizedText instead scans the raw text for a "lang":" marker. The language is the
 * AppSettings2 setting when set, else the default locale's; Chinese is split by country, the
 * system one on the JSON path and the saved code on the manual path.
 */
package com.cydelor.base

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.text.TextUtils
import com.cydelor.common.utils.LogUtil
import com.cydelor.common.utils.SpUtils
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale

/**
 * Country code manager
 */
class CountryCodeManager private constructor(private val context: Context) {
    fun getCountryCode(): String? = SpUtils.get(context, "country_code", "") as String?
    fun getCountryCodeUpdateDate(): Long? = SpUtils.get(context, "county_code_update_date", 0L) as Long?

    fun setCountryCode(countryCode: String?) {
        SpUtils.put(context, "country_code", countryCode)
    }

    fun setCountryCodeUpdateDate(date: Long?) {
        SpUtils.put(context, "county_code_update_date", date)
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        private var sInstance: CountryCodeManager? = null
        /**
         * The first context passed is kept; later calls return the same instance whatever context
         * they pass.
         */
        fun getInstance(appContext: Context): CountryCodeManager? {
            if (sInstance == null) {
                sInstance = CountryCodeManager(appContext)
            }
            return sInstance
        }

        /**
         * 解析本地化文本，先按App设置语言或系统语言匹配，匹配不到再兜底
         * @param localizedTextJson 不同语言的本地化文本，使用json描述
         * @return 对应语言的本地化文本，解析不到时返回原文本
         */
        fun parseLocalizedJson(localizedTextJson: String?): String? {
            var result = ""
            if (!TextUtils.isEmpty(localizedTextJson)) {
                try {
                    val jsonObject = JSONObject(localizedTextJson)
                    val keys = jsonObject.keys()
                    //取Appconfig语言
                    val language = getLanguage3()
                    LogUtil.logD("UtilForLocale", "language = $language")
                    // Only an exact key match counts, e.g. language "zh" does not match key
                    // "zh-TW"; that case is left to the fallback.
                    while (keys.hasNext()) {
                        val key = keys.next()
                        if (TextUtils.equals(language, key)) {
                            result = jsonObject.getString(key)
                            break
                        }
                    }
                    //兜底：中文查国家
                    if (TextUtils.isEmpty(result)) {
                        result = getLocalizedJsonValue(jsonObject, language)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                } catch (e: ClassCastException) {
                    e.printStackTrace()
                }
            }
            // An empty value counts as not found, e.g. {"en":""} with language en returns the
            // whole JSON text.
            return if (!TextUtils.isEmpty(result)) result else localizedTextJson
        }

        /**
         * 获取本地化value，没有对应语言字段时兜底匹配
         *          其中包含国家zh-TW、cn的特殊处理
         */
        private fun getLocalizedJsonValue(
            jsonObject: JSONObject,
            language: String
        ): String {
            var resultStr = ""
            // Example: language "zh", system country TW and keys cn and zh-TW gives the zh-TW
            // value; country HK gets cn, then zh-TW, then en, whichever exists first.
            if (TextUtils.equals(language, "zh")) {
                //取国家语言
                val country = getCountry3()
                LogUtil.logD("UtilForLocale", "country = $country")
                if ("tw".equals(country, ignoreCase = true) && jsonObject.has("zh-TW")) {
                    resultStr = jsonObject["zh-TW"] as String
                } else if ("cn".equals(country, ignoreCase = true) && jsonObject.has("cn")) {
                    resultStr = jsonObject["cn"] as String
                }
                //兜底：依次取cn、zh-TW、en
                if (TextUtils.isEmpty(resultStr)) {
                    if (jsonObject.has("cn")) {
                        resultStr = jsonObject["cn"] as String
                    } else if (jsonObject.has("zh-TW")) {
                        resultStr = jsonObject["zh-TW"] as String
                    } else if (jsonObject.has("en")) {
                        resultStr = jsonObject["en"] as String
                    }
                }
            } else {
                //其他语言兜底
                if (jsonObject.has("en")) {
                    resultStr = jsonObject["en"] as String
                } else if (jsonObject.has("cn")) {
                    resultStr = jsonObject["cn"] as String
                }
            }
            return resultStr
        }

        /**
         * 手动解析name字段，取language标记之后到下一个引号之前的文本
         */
        private fun extractJsonValue(language: String?, nameString: String): String? {
            // Returns the text after the first occurrence of the marker up to the next double
            // quote, e.g. marker en":" in {"en":"Hi","cn":"x"} yields Hi; a missing marker or
            // closing quote gives null.
            val keyIndex = nameString.indexOf(language!!)
            if (keyIndex == -1) {
                return null
            }
            val startIndex = keyIndex + language.length
            if (startIndex > nameString.length) {
                return null
            }
            val restString = nameString.substring(startIndex, nameString.length)
            val index = restString.indexOf("\"")
            return if (index != -1) {
                restString.substring(0, index)
            } else {
                null
            }
        }

        /**
         * 针对本地化字段，优先取App设置语言，没有时取系统语言
         */
        fun getLanguage3(): String {
            // Read before the app setting is checked, but returned only when AppSettings2 holds no
            // language code.
            val appLanguage: String =
                Locale.getDefault().language
            val languageConfig = AppSettings2.getLanguageCode("")
            if (!TextUtils.isEmpty(languageConfig)) {
                return languageConfig
            }
            return appLanguage
        }

        /**
         * 针对本地化字段，按照系统国家获取，取不到时返回空串
         */
        fun getCountry3(): String {
            // Uses the system resources' configuration rather than the app's, so an in-app locale
            // override does not change the country seen here.
            val locale: Locale? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Resources.getSystem().configuration.locales[0]
            } else {
                Resources.getSystem().configuration.locale
            }
            return locale?.country ?: ""
        }

        /**
         * 此方法适用于不能用json解析的本地化文本，按语言手动匹配，zh做国家区分
         */
        fun getLocalizedText(context: Context, nameString: String?): String? {
            if (nameString == null || "".equals(nameString, ignoreCase = true)) return null
            //取Appconfig语言
            val language = getLanguage3()
            //中文按国家码区分cn、tw
            if ("zh".equals(language, ignoreCase = true)) {
                // Any saved code other than TW, including an empty one, picks the cn marker; the
                // cn default applies only when no manager is returned.
                val countryCode = getInstance(context)?.getCountryCode() ?: "cn"
                return if ("TW".equals(countryCode, ignoreCase = true)) {
                    extractJsonValue("tw\":\"", nameString)
                } else {
                    extractJsonValue("cn\":\"", nameString)
                }
            }
            // For other languages the marker is built from the code, e.g. "fr" looks for fr":" in
            // the raw text.
            return extractJsonValue("$language\":\"", nameString)
        }

        /**
         * 保存语言参数
         */
        fun setLanguage(lan: String?) {
            if (lan != null) {
                AppSettings2.setLanguageCode(lan)
            }
        }
    }
}
