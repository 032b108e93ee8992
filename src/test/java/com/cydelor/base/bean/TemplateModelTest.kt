/*
 * Parses a server template group with Gson, fills in the item's extraObject from its extra string,
 * and checks that the item, including that object, survives a round trip through a Parcel.
 */
package com.cydelor.base.bean

import android.os.Parcel
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TemplateModelTest {
    /**
     * showName and extra are JSON nested inside strings, hence the escaped quotes; Gson reads them
     * as plain strings.
     */
    private val json = """{"groupName":"hot","showName":"{\"en\":\"Hot\"}","resourceList":[
        {"id":7,"resId":1007,"resShowName":"{\"en\":\"Baby\"}","priceType":1,
         "extra":"{\"videoRatio\":\"9:16\",\"fileName\":\"baby.zip\",\"category\":1402,\"resImageNum\":2}"}]}"""

    @Test
    fun aServerGroupParsesWithItsExtraAndSurvivesAParcel() {
        val group = Gson().fromJson(json, TemplateGroup::class.java)
        val item = group.resourceList!![0]
        // Gson does not parse extra on its own, so the object is built here before anything reads
        // it.
        item.extraObject = Gson().fromJson(item.extra, TemplateExtra::class.java)
        // The item has no fileName field of its own in this JSON; the value comes from the extra.
        assertEquals("baby.zip", item.fileName)
        assertEquals(1402, item.extraObject!!.category)
        // priceType is 1 here, and the item reads as not free.
        assertEquals(false, item.isFree)

        val parcel = Parcel.obtain()
        parcel.writeParcelable(item, 0)
        // The read position must be rewound to 0 before the item is read back.
        parcel.setDataPosition(0)
        val copy = parcel.readParcelable<TemplateItem>(TemplateItem::class.java.classLoader)
        parcel.recycle()
        assertEquals(item, copy)
        assertEquals(2, copy!!.extraObject!!.resImageNum)
    }
}
