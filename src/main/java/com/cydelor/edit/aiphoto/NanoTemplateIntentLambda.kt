/*
 * Writes nanoTemplateExample into a navigation intent under key_intent_nano_template_example.
 */
package com.cydelor.edit.aiphoto

import navigation.NavigationIntentBuilder

import kotlin.jvm.internal.Lambda

/** 向跳转参数写入模板示例 */
internal class NanoTemplateIntentLambda : Lambda<Unit>(1), (NavigationIntentBuilder) -> Unit {
    /**
     * Must be set before invoke runs. If it is left null, null is written under the key.
     */
    var nanoTemplateExample: String? = null

    override fun invoke(builder: NavigationIntentBuilder) {
        builder.withString("key_intent_nano_template_example", nanoTemplateExample)
    }
}
