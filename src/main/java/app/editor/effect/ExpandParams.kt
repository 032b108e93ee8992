/*
 * Gathers expand settings through setters, which can be called in any order, and turns them into a
 * JSONObject whose keys depend on the mode. Height and width are always written. Proportion mode
 * adds the ratio, while any other mode adds the four edges as one location string. Each branch
 * also writes its own effect type code and the ordinal of the matching mode.
 */
package app.editor.effect

import com.cydelor.base.bean.ExpandMode
import org.json.JSONObject

private const val FREE_MODE_EFFECT_TYPE = "2432"
private const val PROPORTION_MODE_EFFECT_TYPE = "2433"

class ExpandParams {
    private var height: Int = 0
    private var width: Int = 0
    private var left: Int = 0
    private var top: Int = 0
    private var right: Int = 0
    private var bottom: Int = 0
    private var ratio: Int = 100
    private var mode: ExpandMode = ExpandMode.EXPAND_PROPORTION_MODE

    fun setTop(top: Int) {
        this.top = top
    }

    fun setHeight(height: Int) {
        this.height = height
    }

    fun setRight(right: Int) {
        this.right = right
    }

    fun setMode(mode: ExpandMode) {
        this.mode = mode
    }

    fun setRatio(ratio: Int) {
        this.ratio = ratio
    }

    fun setBottom(bottom: Int) {
        this.bottom = bottom
    }

    fun setLeft(left: Int) {
        this.left = left
    }

    fun setWidth(width: Int) {
        this.width = width
    }

    fun toJson(): JSONObject {
        val json = JSONObject()
        json.put("height", height)
        json.put("width", width)
        if (mode == ExpandMode.EXPAND_PROPORTION_MODE) {
            json.put("ratio", ratio)
            json.put("effectType", PROPORTION_MODE_EFFECT_TYPE)
            json.put("mode", ExpandMode.EXPAND_PROPORTION_MODE.ordinal)
        } else {
            // Edges are joined in left, top, right, bottom order, so 10, 20, 30 and 40 give
            // "10,20,30,40".
            json.put("location", "$left,$top,$right,$bottom")
            json.put("effectType", FREE_MODE_EFFECT_TYPE)
            json.put("mode", ExpandMode.EXPAND_FREE_MODE.ordinal)
        }
        return json
    }
}
