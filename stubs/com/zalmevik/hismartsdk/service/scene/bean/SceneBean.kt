// Stands in for the maker's cloud SDK scene bean: a manual scene or an automation, Parcelable as a screen extra.
package com.zalmevik.hismartsdk.service.scene.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson

/**
 * sceneId "" until saved. sceneType "1" manual, "2" at a time, "3" on a device trigger; status "1" on, "2" off.
 * executionTime "HH:mm", executionCycle "2" once or "3" weekly on executionDate's days ("1,7": Sunday and Saturday).
 */
class SceneBean(
    var sceneId: String = "",
    var sceneName: String = "",
    var sceneType: String = "",
    var status: String = "",
    var sceneIconId: String = "",
    var executionTime: String = "",
    var executionCycle: String = "",
    var executionDate: String = "",
    var cmdList: MutableList<SceneCmdBean> = mutableListOf(),
    var sceneTrigCondition: MutableList<SceneConditionBean> = mutableListOf()
) : Parcelable {

    /** Written as its JSON text. */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(Gson().toJson(this))

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SceneBean> {
            override fun createFromParcel(source: Parcel): SceneBean = Gson().fromJson(source.readString(), SceneBean::class.java)

            override fun newArray(size: Int) = arrayOfNulls<SceneBean>(size)
        }
    }
}
