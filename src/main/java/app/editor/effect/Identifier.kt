/*
 * Turns each colon in a ratio name into an underscore, so "9:16" becomes "9_16".
 */
package app.editor.effect

val ImageRatio.identifier: String
    get() {
        return ratio.replace(":", "_")
    }
