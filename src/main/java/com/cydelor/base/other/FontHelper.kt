package com.cydelor.base.other

import android.graphics.Typeface
import java.io.File

/** Loads the font files a template depends on ahead of its editor, once each. */
object FontHelper {
    private val fonts = HashMap<String, Typeface>()

    /** [deps] are the template's dependency paths, relative to [dir] ("" for absolute paths). */
    @JvmStatic
    fun preloadFonts(deps: List<String>?, dir: String) {
        deps?.forEach { dep ->
            val file = if (dir.isEmpty()) File(dep) else File(dir, dep)
            val isFont = file.name.endsWith(".ttf", true) || file.name.endsWith(".otf", true)
            if (isFont && file.isFile && !fonts.containsKey(file.path)) {
                synchronized(fonts) { fonts[file.path] = Typeface.createFromFile(file) }
            }
        }
    }
}
