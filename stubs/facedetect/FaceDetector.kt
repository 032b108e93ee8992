// Stands in for the face-detect SDK that the gallery's face options ask before a photo is used
// (no such SDK can be had here). It does not find real faces: it counts the separate skin-toned
// regions of the picture, on a coarse grid.
package facedetect

import android.graphics.Bitmap
import android.graphics.Color

object FaceDetector {
    private const val GRID = 32
    /** A region smaller than this many grid cells is not counted. */
    private const val MIN_CELLS = 4

    /** The number of faces found in [bitmap]. */
    @JvmStatic
    fun detect(bitmap: Bitmap): Int {
        val small = Bitmap.createScaledBitmap(bitmap, GRID, GRID, true)
        val skin = BooleanArray(GRID * GRID) { isSkin(small.getPixel(it % GRID, it / GRID)) }
        if (small !== bitmap) small.recycle()
        val seen = BooleanArray(GRID * GRID)
        var faces = 0
        for (start in skin.indices) {
            if (!skin[start] || seen[start]) continue
            var cells = 0
            val stack = ArrayDeque(listOf(start))
            seen[start] = true
            while (stack.isNotEmpty()) {
                val i = stack.removeLast()
                cells++
                val x = i % GRID
                val y = i / GRID
                for ((nx, ny) in listOf(x - 1 to y, x + 1 to y, x to y - 1, x to y + 1)) {
                    val n = ny * GRID + nx
                    if (nx in 0 until GRID && ny in 0 until GRID && skin[n] && !seen[n]) {
                        seen[n] = true
                        stack.addLast(n)
                    }
                }
            }
            if (cells >= MIN_CELLS) faces++
        }
        return faces
    }

    /** The common RGB skin rule (red over green over blue, with enough spread). */
    private fun isSkin(pixel: Int): Boolean {
        val r = Color.red(pixel)
        val g = Color.green(pixel)
        val b = Color.blue(pixel)
        return r > 95 && g > 40 && b > 20 && r > g && r > b && r - minOf(g, b) > 15 && Math.abs(r - g) > 15
    }
}
