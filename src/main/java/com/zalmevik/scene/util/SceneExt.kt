/*
 * Helpers for the scene-editing screens that read the shared static AddActionActivity.sceneBean
 * and AddActionActivity.mode rather than taking them as arguments, so that state must be set
 * before any call. Label builders turn the scene type, execution cycle and weekday string into
 * localized text. analysisFile parses a device's config-control JSON for one property and appends
 * ActionEntity items, each carrying a value from writeBitWithEnableBit and the property name it
 * targets. isTimerAction decides whether the schedule_ variants of the bit keys are read.
 * getTextContent maps "property.option" keys back to display strings.
 */
package com.zalmevik.scene.util

import android.content.Context
import com.zalmevik.hismartsdk.aylacloud.util.getConfigControl
import com.zalmevik.hismartsdk.aylacloud.util.writeBitWithEnableBit
import com.zalmevik.hismartsdk.service.device.bean.DeviceBean
import com.zalmevik.scene.R
import com.zalmevik.scene.activity.AddActionActivity
import com.zalmevik.scene.entity.ActionEntity
import org.json.JSONObject
import pers.victor.ext.no
import pers.victor.ext.yes

/**
 * Fixed order of the nine automation icons, so a position in this list stands for one icon.
 */
val iconArray = listOf(
    R.drawable.ic_automation_icon_1,
    R.drawable.ic_automation_icon_2,
    R.drawable.ic_automation_icon_3,
    R.drawable.ic_automation_icon_4,
    R.drawable.ic_automation_icon_5,
    R.drawable.ic_automation_icon_6,
    R.drawable.ic_automation_icon_7,
    R.drawable.ic_automation_icon_8,
    R.drawable.ic_automation_icon_9
)

/**
 * Type "1" gives the manual label and "2" the timed label; any other value, including null, gives
 * the device label.
 */
fun getIfMode(context: Context): String {
    return when (AddActionActivity.sceneBean.sceneType) {
        "1" -> {
            context.getString(R.string.manual_execution)
        }
        "2" -> {
            context.getString(R.string.definite_time)
        }
        else -> {
            context.getString(R.string.device)
        }
    }

}

/**
 * Cycle "2" gives the once label and cycle "3" looks up executionDate; any other cycle adds no
 * label. Date strings must match exactly, so "1,7" gives the weekend label but "7,1" or "1,3" adds
 * nothing.
 */
fun getRepeatAndDate(context: Context, append: Boolean = true): String {
    val sb = StringBuilder()
    when (AddActionActivity.sceneBean.executionCycle) {
        "2" -> {
            sb.append(context.getString(R.string.perform_once))
        }
        "3" -> {
            when (AddActionActivity.sceneBean.executionDate) {
                "2,3,4,5,6" -> {
                    sb.append(context.getString(R.string.working_day))
                }
                "1,7" -> {
                    sb.append(context.getString(R.string.weekend))
                }
                "1,2,3,4,5,6,7" -> {
                    sb.append(context.getString(R.string.all_day))
                }
            }
        }
    }
    // Example: cycle "3", date "1,7", time "08:00" gives the weekend label plus "  08:00". With no
    // matching label the result starts with the two spaces.
    if (append) {
        sb.append("  " + AddActionActivity.sceneBean.executionTime)
    }
    return sb.toString()
}

/**
 * True only for a timed scene (type "2") while mode is 1. analysisFile uses this to switch to the
 * schedule_ bit keys.
 */
fun isTimerAction(): Boolean {
    return AddActionActivity.sceneBean.sceneType == "2"
            && AddActionActivity.mode == 1
}

/**
 * The caller's list is filled in place and then returned. A missing property object, bit object or
 * key throws JSONException. If the property has neither options nor attributes, the list comes
 * back unchanged.
 */
fun analysisFile(
    list: ArrayList<ActionEntity>,
    device: DeviceBean,
    property: String
): ArrayList<ActionEntity> {

    val configControl = device.getConfigControl()
    val json = JSONObject(configControl).getJSONObject(property)
    val scheduleBitIndex = if (isTimerAction()) "schedule_bitIndex" else "bitIndex"
    val scheduleBitNumber = if (isTimerAction()) "schedule_bitNumber" else "bitNumber"
    val schedule_function = if (isTimerAction()) "schedule_function" else "function"

    if (json.has("options")) {
        val options = json.getJSONArray("options")
        val bitData = json.getJSONObject("bit")
        val function = bitData.getString(schedule_function)

        val bitIndex = bitData.getInt(scheduleBitIndex)
        val bitNumber = bitData.getInt(scheduleBitNumber)
        for (i in 0 until options.length()) {
            val data = options.getJSONObject(i)
            // The function key names another top-level config object. Its "property" field is the
            // target name, and it is the same for every option.
            val value = (JSONObject(configControl).getJSONObject(function))
                .getString("property")

            // The bit index, bit count and 0 are the same for all options; only the option's value
            // changes.
            val editValue =
                writeBitWithEnableBit(
                    bitIndex, bitNumber, 0,
                    data.getInt("value")
                )

                // Options named "mute" produce no entity.
                if (data["name"]=="mute"){
                  //去掉 静音
                }else{
                    val entity: ActionEntity;
                    // When the config has a top-level infinite_wind_speed entry, the superLow and
                    // superHigh options are also skipped.
                    if (JSONObject(configControl).has("infinite_wind_speed") and
                        ((data["name"]=="superLow") || (data["name"]=="superHigh"))){

                    }else{
                        entity = ActionEntity(data["name"].toString(), false, editValue, value)
                        list.add(entity)
                    }
                }

        }
    } else if (json.has("attributes")) {
        val attributes = json.getJSONObject("attributes")
        val bitData = json.getJSONObject("bit")
        val function = bitData.getString(schedule_function)
        val bitIndex = bitData.getInt(scheduleBitIndex)
        val bitNumber = bitData.getInt(scheduleBitNumber)
        val value = (JSONObject(configControl).getJSONObject(function))
            .getString("property")

        val cloud = attributes.getJSONObject("value_0")
        val editValue = writeBitWithEnableBit(bitIndex,bitNumber,0,
            cloud.getInt("value"))
        val entity = ActionEntity(cloud["name"].toString(),false,editValue,value)
        list.add(entity)

        val local = attributes.getJSONObject("value_1")
        val editValue1 = writeBitWithEnableBit(bitIndex,bitNumber,0,
            local.getInt("value"))
        val entity1 = ActionEntity(local["name"].toString(),false,editValue1,value)
        list.add(entity1)
    }
    return list
}


/**
 * Known "property.option" keys return fixed strings. Other names keep their text after the matched
 * prefix is replaced, and a name matching no prefix is returned unchanged.
 */
fun getTextContent(context: Context, name: String, tag: Boolean = false): String {
    when (name) {
        "mode.auto" -> {
            return context.getString(R.string.auto)
        }
        "mode.wind" -> {
            return context.getString(R.string.Wind)
        }
        "wind_speed.low" -> {
            return context.getString(R.string.lowWind)
        }
        "mode.heating" -> {
            return context.getString(R.string.heating)
        }
        "wind_speed.superLow" -> {
            return context.getString(R.string.super_low)
        }
        "wind_speed.middle" -> {
            return context.getString(R.string.middleWind)
        }
        "wind_speed.superHigh" -> {
            return context.getString(R.string.super_high)
        }
        "mode.rapid" -> {
            return context.getString(R.string.Rapid)
        }
        "wind_speed.middleLow" -> {
            return context.getString(R.string.middleLowWind)
        }
        "mode.dehumidify" -> {
            return context.getString(R.string.dehumidification)
        }
        "mode.automaticity" -> {
            return context.getString(R.string.Automaticity)
        }
        "wind_speed.auto"->{
            return context.getString(R.string.autoWind)
        }
        "wind_speed.high" -> {
            return context.getString(R.string.highWind)
        }
        "wind_speed.mute" -> {
            return context.getString(R.string.muteWind)
        }
        "wind_speed.middleHigh" -> {
            return context.getString(R.string.middleHighWind)
        }
        "mode.standard" -> {
            return context.getString(R.string.Standard)
        }
        "power_on_off.open" -> {
            return context.getString(R.string.open_machine)
        }
        "power_on_off.close" -> {
            return context.getString(R.string.close_machine)
        }
        "mode.refrigeration" -> {
            return context.getString(R.string.refrigeration)
        }
        else -> {
            var value = name
            when {
                // This check must come before the plain "temperature" branch.
                // "temperature_measure.26" also starts with "temperature" but does not contain
                // "temperature.", so that branch would leave the name unchanged.
                name.startsWith("temperature_measure") -> {
                    // With tag set, the prefix is swapped for the localized label; otherwise it is
                    // dropped. For example, "temperature.26" gives the temperature label plus
                    // "26", or just "26".
                    val s = tag.yes { context.getString(R.string.temperature) }
                        .no { "" }
                    // replace swaps every occurrence of the prefix text, not only the leading one.
                    value = value.replace("temperature_measure.", s)
                }
                name.startsWith("temperature") -> {
                    val s = tag.yes { context.getString(R.string.temperature) }
                        .no { "" }
                    value = value.replace("temperature.", s)
                }
                name.startsWith("set_humidity") -> {
                    val s = tag.yes { context.getString(R.string.humidity) }
                        .no { "" }
                    value = value.replace("set_humidity.", s)
                }
                name.startsWith("humidity") -> {
                    val s = tag.yes { context.getString(R.string.humidity) }
                        .no { "" }
                    value = value.replace("humidity.", s)
                }
            }
            return value
        }
    }
}
