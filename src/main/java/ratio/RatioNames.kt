package ratio

import app.editor.effect.ImageRatio

/** The name a ratio is reported and passed on under ("9:16", "1:1", ...). */
fun ImageRatio.toIdentifier(): String = ratio

fun ratioEventValue(ratio: ImageRatio): String = ratio.toIdentifier()

val ImageRatio.eventName: String get() = toIdentifier()
