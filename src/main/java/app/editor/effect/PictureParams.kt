/*
 * Holds an output height and width set by callers, both 0 until set. It serializes them together
 * with two fixed string values under the oldPicture and effectType keys.
 */
package app.editor.effect

import org.json.JSONObject

private const val EFFECT_TYPE = "2402"
private const val OLD_PICTURE = "1"

class PictureParams {
    private var height: Int = 0
    private var width: Int = 0
    private val oldPicture: String = OLD_PICTURE
    private val effectType: String = EFFECT_TYPE

    fun setHeight(height: Int) {
        this.height = height
    }

    fun setWidth(width: Int) {
        this.width = width
    }

    fun toJson(): JSONObject {
        val json = JSONObject()
        json.put("height", height)
        json.put("width", width)
        json.put("oldPicture", oldPicture)
        json.put("effectType", effectType)
        return json
    }
}
