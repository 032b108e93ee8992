package converter

import com.cydelor.base.bean.TemplateExtra
import com.google.gson.Gson

/** Turns a template's extra settings into the JSON text kept in TemplateItem.extra, and back. */
object TemplateExtraConverter {

    private val gson = Gson()

    @JvmStatic
    fun serialize(extra: TemplateExtra?): String? = extra?.let { gson.toJson(it) }

    /** Null for null, empty or malformed text. */
    @JvmStatic
    fun deserialize(json: String?): TemplateExtra? {
        if (json.isNullOrEmpty()) return null
        return try {
            gson.fromJson(json, TemplateExtra::class.java)
        } catch (e: Exception) {
            null
        }
    }
}
