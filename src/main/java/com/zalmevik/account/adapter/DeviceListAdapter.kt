/*
 * Binds each DeviceBean to one row of a draggable list, filling in the device name, an icon and a
 * short status line. Refrigerators get a multi-line status with bold values, a fixed-off toggle
 * and an icon chosen from their properties. Other devices get a power toggle whose tap writes the
 * opposite power_on_off value and then triggers a full rebind. Every row's views are found afresh
 * on each bind, so nothing is cached between calls to convert.
 */
package com.zalmevik.account.adapter

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseItemDraggableAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalmevik.account.R
import com.zalmevik.baseutils.util.colonsToSpaces
import com.zalmevik.baseutils.util.getDeviceIcon
import com.zalmevik.baseutils.util.load
import com.zalmevik.hismartsdk.aylacloud.util.getBriefStatus
import com.zalmevik.hismartsdk.aylacloud.util.isWaterFull
import com.zalmevik.hismartsdk.aylacloud.util.readProperty
import com.zalmevik.hismartsdk.aylacloud.util.writeProperty
import com.zalmevik.hismartsdk.service.device.bean.DeviceBean
import pers.victor.ext.click
import pers.victor.ext.gone

/**
 * Rows use item_demo_device, and the list passed in is the backing data that the base adapter
 * reorders when rows are dragged.
 */
class DeviceListAdapter(data: MutableList<DeviceBean>) :
        BaseItemDraggableAdapter<DeviceBean, BaseViewHolder>(R.layout.item_demo_device, data) {
    /**
     * Writes the status text several times in order: the first status, then colon stripping, then
     * any power-off override. The last write wins.
     */
    override fun convert(helper: BaseViewHolder, item: DeviceBean) {
        with(helper.itemView) {
            findViewById<TextView>(R.id.tv_device_name).text = item.devNickName
            findViewById<ImageView>(R.id.iv_device_icon).load(item.devTypeName.getDeviceIcon())
            // A device with no properties shows an empty status.
            findViewById<TextView>(R.id.tv_device_status).text = (if (item.devicePropList.keys.isNotEmpty()) {
                if (item.devTypeName.contains("Refrigerator")) {
                    // Each "/ " separator starts a new line. For example, "A: 1/ B: 2" becomes "A:
                    // 1\nB: 2".
                    var status = item.getBriefStatus(context).replace("/ ", "\n")
                    val ssb = SpannableStringBuilder(status)
                    // Only one to three lines get bold spans; with more lines the text stays
                    // plain. In "A: 1\nB: 2" (length 9) the spans cover [1,4) and [6,9), so each
                    // run runs from a ':' to the end of its line.
                    val split = status.split("\n")
                    // Bold each line from its ':' up to the end of that line
                    if (split.size == 1) {
                        ssb.setSpan(
                                StyleSpan(Typeface.BOLD),
                                status.indexOf(':'),
                                status.length,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                    if (split.size == 2) {
                        ssb.setSpan(
                                StyleSpan(Typeface.BOLD),
                                status.indexOf(':'),
                                status.indexOf("\n"),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        ssb.setSpan(
                                StyleSpan(Typeface.BOLD),
                                status.indexOf(':', status.indexOf("\n") + 1),
                                status.length,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                    // The third span starts at the first ':' after the second newline.
                    if (split.size == 3) {
                        ssb.setSpan(
                                StyleSpan(Typeface.BOLD),
                                status.indexOf(':'),
                                status.indexOf("\n"),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        ssb.setSpan(
                                StyleSpan(Typeface.BOLD),
                                status.indexOf(':', status.indexOf("\n") + 1),
                                status.indexOf("\n", status.indexOf("\n") + 1),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        ssb.setSpan(
                                StyleSpan(Typeface.BOLD),
                                status.indexOf(':', status.indexOf("\n", status.indexOf("\n") + 1) + 1),
                                status.length,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                    // Returning the builder keeps its spans when it is assigned to the TextView.
                    ssb
                } else {
                    item.getBriefStatus(context)
                }
            } else ""
                    )
            // Every ':' becomes a space; the bold spans stay.
            findViewById<TextView>(R.id.tv_device_status).text = findViewById<TextView>(R.id.tv_device_status).text.colonsToSpaces()
            // The refrigerator toggle is hidden and never wired to a click.
            if (item.devTypeName.contains("Refrigerator")) {
                findViewById<TextView>(R.id.iv_device_toggle).gone()
                // A numeric f_power_off of 1 replaces the whole status, spans included, with the
                // close_machine text.
                if (1 == (item.devicePropList["f_power_off"] as? Number)?.toInt()) {
                    findViewById<TextView>(R.id.tv_device_status).text = context.getString(R.string.close_machine)
                }
                // Recounts the status lines from scratch; exactly two lines always selects
                // ic_refrigerator1.
                if ((item.getBriefStatus(context).replace("/ ", "\n").split("\n").size == 2)) {
                    findViewById<ImageView>(R.id.iv_device_icon).load(R.drawable.ic_refrigerator1)
                } else {
                    // A missing or blank t_outlook_type falls back to ic_refrigerator2.
                    val property = item.devicePropList["t_outlook_type"]
                    if (property == null||property.toString().isEmpty()) {
                        findViewById<ImageView>(R.id.iv_device_icon).load(R.drawable.ic_refrigerator2)
                    } else {
                        // Values "1" and "2" share one icon and "3" uses another. Any other value
                        // keeps the icon from getDeviceIcon.
                        when (property.toString()) {
                            "1" -> {
                                findViewById<ImageView>(R.id.iv_device_icon).load(R.drawable.ic_refrigerator2)
                            }
                            "2" -> {
                                findViewById<ImageView>(R.id.iv_device_icon).load(R.drawable.ic_refrigerator2)
                            }
                            "3" -> {
                                findViewById<ImageView>(R.id.iv_device_icon).load(R.drawable.ic_refrigerator3)
                            }
                            else -> {

                            }
                        }

                    }
                }

            } else
                                                                           {
                // Restores full opacity on each bind, because rows are recycled and may carry
                // state from an earlier bind.
                findViewById<TextView>(R.id.iv_device_toggle).setBackgroundResource(R.drawable.sl_power_on_off)
                arrayListOf(
                        findViewById<TextView>(R.id.tv_device_name),
                        findViewById<TextView>(R.id.tv_device_status)
                ).forEach { it.alpha = 1f }

                // The toggle is selected only when power_on_off reads exactly "open".
                findViewById<TextView>(R.id.iv_device_toggle).isSelected = readProperty(item, "power_on_off") == "open"
                // An unselected toggle replaces the status with the turn_off text.
                if (!findViewById<TextView>(R.id.iv_device_toggle).isSelected) {
                    findViewById<TextView>(R.id.tv_device_status).text = context.getString(R.string.turn_off)
                }
                findViewById<TextView>(R.id.iv_device_toggle).click {
                    // A tap does nothing while isWaterFull is true.
                    if (item.isWaterFull()) return@click
                    // Requests the opposite of the toggle's current state: "close" when it is
                    // selected, "open" otherwise.
                    item.writeProperty("power_on_off", if (findViewById<TextView>(R.id.iv_device_toggle).isSelected) "close" else "open", true) {
                        success {
                            when (it) {
                                "close" -> findViewById<TextView>(R.id.iv_device_toggle).isSelected = true
                                "open" -> findViewById<TextView>(R.id.iv_device_toggle).isSelected = false
                            }
                            // Rebinds every row, so the toggle and status are rebuilt by convert.
                            notifyDataSetChanged()
                        }
                        failure {
                        }
                    }
                }
            }
        }
    }

}
