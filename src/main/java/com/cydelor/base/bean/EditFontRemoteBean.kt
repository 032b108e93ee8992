/*
 * Describes a downloadable font entry that Gson fills from JSON and Android passes as a Parcel.
 * Download state is asked of the resource component using the English name extracted from the
 * JSON-formatted name. Payment state joins the charge flag with VipManager checks, and equality
 * and hashing also key on that English name.
 */
package com.cydelor.base.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.cydelor.base.manager.VipManager
import com.cydelor.common.utils.AppContextHolder
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.component.res.bean.ResType
import item.DownloadableItem
import json.JsonValueExtractor

class EditFontRemoteBean(
    @SerializedName("name") var name: String?,
    @SerializedName("previewUrl") val previewUrl: String?,
    @SerializedName("downloadUrl") val downloadUrl: String?,
    @SerializedName("charge") private val charge: String?,
    @SerializedName("select") var select: Boolean = false,
    @SerializedName("startDownload") var startDownload: Boolean = false
) : Parcelable, DownloadableItem {

    /**
     * Not written to the parcel, so a copy made through CREATOR starts again at 0.
     */
    override var itemType: Int = 0

    /**
     * Yields false when no English name can be read or no resource component exists, which makes
     * hasDownloaded report true in those cases.
     */
    private fun hasNotDownloaded(): Boolean {
        val enLanguageName = getEnLanguageName() ?: return false
        val url = if (downloadUrl.isNullOrEmpty()) "" else downloadUrl
        val resComponent = ComponentFactory.instance().getResComponent()
        return resComponent?.isUpdateRes(
            AppContextHolder.getContext(), url, ResType.FONT.id,
            enLanguageName
        ) == true
    }

    private fun isCharge(): Boolean {
        // Only the exact string "1" marks the font as free; null or any other value counts as
        // charged.
        return !("1" == charge)
    }

    // The name holds JSON text; this returns its English value.
    fun getEnLanguageName(): String? {
        val jsonValue = "en\":\""
        var nameValue = name ?: return null
        return JsonValueExtractor.getValueFromJsonStr(jsonValue, nameValue)
    }

    fun needCharge(): Boolean {
        return isCharge() && !VipManager.checkIsVip(false) && !VipManager.hasFreeAccess()
    }

    fun hasDownloaded() = hasNotDownloaded().not()

    /**
     * Turns false once the resource component stops reporting an update, even if startDownload is
     * still true.
     */
    fun isDownloading() = startDownload && hasNotDownloaded()

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Field order here must match the constructor arguments read in createFromParcel; booleans
     * travel as 1 or 0.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.name)
        dest.writeString(this.previewUrl)
        dest.writeString(this.downloadUrl)
        dest.writeString(this.charge)
        dest.writeInt(if (this.select) 1 else 0)
        dest.writeInt(if (this.startDownload) 1 else 0)
    }

    override fun equals(other: Any?): Boolean {
        if (other is EditFontRemoteBean){
            val lhs = other
            val name = lhs.getEnLanguageName()
            val name1 = getEnLanguageName()
            // Matches when raw names are equal, when either side's English name equals the other's
            // raw name, or when both English names are present and equal.
            if (this.name == lhs.name || (name1 != null && name1 == lhs.name) || (name != null && this.name == name) || ((name1 != null && name != null) && name1 == name)
            ) {
                return true
            }
        }
        return false
    }

    override fun hashCode(): Int {
        // Hashes the English name, falling back to the raw name, and returns 0 when both are null.
        return (getEnLanguageName() ?: name)?.hashCode() ?: 0
    }

    companion object CREATOR : Parcelable.Creator<EditFontRemoteBean> {
        override fun createFromParcel(parcel: Parcel): EditFontRemoteBean {
            return EditFontRemoteBean(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<EditFontRemoteBean?> {
            return arrayOfNulls(size)
        }
    }
}
