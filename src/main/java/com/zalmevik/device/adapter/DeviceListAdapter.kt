/*
 * Binds each device in a draggable list to its row, showing name, icon, status text, a water-full
 * warning and a power toggle. convert first sets the item's type code and name from its model
 * string, then builds the status text, with bold value spans for refrigerators. It then overrides
 * text, dimming, toggle visibility and the refrigerator icon according to network status, and
 * finally attaches a click handler that writes the power property. The DeviceBean is changed in
 * place, and the toggle's selected state both chooses the value written and is updated from the
 * write callback.
 */
package com.zalmevik.device.adapter

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import com.chad.library.adapter.base.BaseItemDraggableAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalmevik.baseutils.base.BaseActivity
import com.zalmevik.baseutils.util.colonsToSpaces
import com.zalmevik.baseutils.util.getDeviceIcon
import com.zalmevik.baseutils.util.load
import com.zalmevik.baseutils.util.showToast
import com.zalmevik.device.R
import com.zalmevik.hismartsdk.aylacloud.util.getBriefStatus
import com.zalmevik.hismartsdk.aylacloud.util.isWaterFull
import com.zalmevik.hismartsdk.aylacloud.util.readProperty
import com.zalmevik.hismartsdk.aylacloud.util.writeProperty
import com.zalmevik.hismartsdk.service.device.bean.DeviceBean
import com.zalmevik.hismartsdk.service.device.bean.DeviceNetStatusEnum
import kotlinx.android.synthetic.main.item_device.view.*
import pers.victor.ext.click
import pers.victor.ext.getDp
import pers.victor.ext.gone
import pers.victor.ext.visiable

/**
 * Each row inflates R.layout.item_device, and dragging comes from the base adapter.
 */
class DeviceListAdapter(data: List<DeviceBean>) : BaseItemDraggableAdapter<DeviceBean, BaseViewHolder>(R.layout.item_device, data) {



    /**
     * Rows are recycled, so alpha, visibility and maxWidth are set on both sides of every branch;
     * the toggle's visibility is finally decided in the network-status block.
     */
    override fun convert(helper: BaseViewHolder, item: DeviceBean) {
        with(helper.itemView) {
            // The checks are substring matches tried in order, so a model such as "Smart-12" also
            // takes the first branch. A model matching none keeps its existing type code and name.
            if (item.devModel.contains("Smart-1")) {
                item.devTypeCode = "Smart-1"
                item.devTypeName = "AirConditioner"
            }else if(item.devModel.contains("Smart-56")){
                item.devTypeCode = "Smart-56"
                item.devTypeName = "MobileAirConditioner"
            } else if (item.devModel.contains("Smart-21")) {
                item.devTypeCode = "Smart-21"
                item.devTypeName = "Dehumidifier"
            }
            // Prints the whole property map to standard output on every bind.
            println("devId = "+item.devicePropList)

            tv_device_name.text = item.devNickName
            // For refrigerators this icon is replaced later by one of the ic_refrigerator
            // drawables.
            iv_device_icon.load(getDeviceIcon(item.devTypeName))


            /**
             * 除湿机 水满提示
             */
            if (isWaterFull(item)) {
                tv_device_warning.visiable()
            } else {
                tv_device_warning.gone()
            }

            // Non-refrigerator names are capped at 160dp, and Int.MAX_VALUE removes the cap; both
            // must be set because the view may be reused.
            tv_device_name.maxWidth = if (!item.devTypeName.contains("Refrigerator")) 160.getDp() else Int.MAX_VALUE

            // A device that has reported no properties gets an empty status.
            tv_device_status.text =
                if (item.devicePropList.keys.size != 0) {
                    if (item.devTypeName.contains("Refrigerator")) {
                        // Each "/ " separator becomes a line break, so "A: 4/ B: -18" turns into
                        // two lines, "A: 4" and "B: -18".
                        val status = getBriefStatus(item, context).replace("/ ", "\n")
                        // An empty brief status hides the toggle and shows no text.
                        if (status == "") {
                            iv_device_toggle.gone()
                            ""
                        } else {
                            // Bolds each line from its first colon to the line's end; on "A: 4"
                            // that is ": 4". Only one to three lines get spans, and four or more
                            // stay plain.
                            val span = SpannableStringBuilder(status)
                            val split = status.split("\n")
                            if (split.size == 1) {
                                span.setSpan(
                                    StyleSpan(Typeface.BOLD),
                                    status.indexOf(':'),
                                    status.length,
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                                )
                            }

                            if (split.size == 2) {
                                span.setSpan(
                                    StyleSpan(Typeface.BOLD),
                                    status.indexOf(':'),
                                    status.indexOf("\n"),
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                                )
                                // The second line's span starts at the first colon after the
                                // newline and runs to the end of the text.
                                span.setSpan(
                                    StyleSpan(Typeface.BOLD),
                                    status.indexOf(':', status.indexOf("\n") + 1),
                                    status.length,
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                                )
                            }

                            if (split.size == 3) {
                                span.setSpan(
                                    StyleSpan(Typeface.BOLD),
                                    status.indexOf(':'),
                                    status.indexOf("\n"),
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                                )
                                // The second line ends at the second newline, found by searching
                                // past the first one.
                                span.setSpan(
                                    StyleSpan(Typeface.BOLD),
                                    status.indexOf(':', status.indexOf("\n") + 1),
                                    status.indexOf("\n", status.indexOf("\n") + 1),
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                                )
                                // The third line's span starts at the first colon after the second
                                // newline.
                                span.setSpan(
                                    StyleSpan(Typeface.BOLD),
                                    status.indexOf(
                                        ':',
                                        status.indexOf("\n", status.indexOf("\n") + 1) + 1
                                    ),
                                    status.length,

                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                                )
                            }

                            /**
                             * 冰箱上一半下一半显示
                             */

                            span
                        }
                    } else {
                        // Other device types show the brief status unstyled.
                        getBriefStatus(item, context)
                    }
                } else {
                    ""
                }
            // This runs before the network-status block, so the offline, closed and turned-off
            // texts set below are not passed through colonsToSpaces.
            tv_device_status.text =
                    tv_device_status.text.colonsToSpaces()

            // Every status other than OFFLINE takes the online path.
            when (item.deviceNetStatus) {
                DeviceNetStatusEnum.OFFLINE -> {
                    iv_device_toggle.isSelected = false
                    tv_device_warning.gone()
                    arrayListOf(tv_device_name, tv_device_status, iv_device_toggle).forEach {
                        // Offline rows are dimmed to 30% opacity; the online branch restores 1f
                        // for recycled views.
                        it.alpha = 0.3f
                    }
                    // The offline text replaces whatever status was built above.
                    tv_device_status.text = context.getString(R.string.offline)
                    iv_device_toggle.visiable()
                    if (item.devTypeName.contains("Refrigerator")) {
                        iv_device_toggle.gone()
                        // A two-line brief status selects ic_refrigerator1. Otherwise
                        // t_outlook_type decides: "3" gives ic_refrigerator3, and anything else
                        // gives ic_refrigerator2, including a missing key, which toString turns
                        // into "null".
                        if (getBriefStatus(
                                item,
                                context
                            ).replace("/ ", "\n").split("\n").size == 2
                        ) {
                            iv_device_icon.load(R.drawable.ic_refrigerator1)
                        } else {
                            when (item.devicePropList["t_outlook_type"].toString()) {
                                "1" -> {
                                    iv_device_icon.load(R.drawable.ic_refrigerator2)
                                }
                                "2" -> {
                                    iv_device_icon.load(R.drawable.ic_refrigerator2)
                                }
                                "3" -> {
                                    iv_device_icon.load(R.drawable.ic_refrigerator3)
                                }
                                else -> {
                                    iv_device_icon.load(R.drawable.ic_refrigerator2)
                                }
                            }
                        }


                    }
                }
                else -> {
                    arrayListOf(tv_device_name, tv_device_status, iv_device_toggle).forEach {
                        it.alpha = 1f
                    }
                    if (item.devTypeName.contains("Refrigerator")) {
                        iv_device_toggle.gone()
                        // The closed text is shown only when f_power_off is stored as an Int equal
                        // to 1; a String "1" or a Long does not match.
                        if (item.devicePropList["f_power_off"] is Int && 1 == (item.devicePropList["f_power_off"] as Int)) {
                            tv_device_status.text = context.getString(R.string.close_machine)
                        }
                        if (getBriefStatus(
                                item,
                                context
                            ).replace("/ ", "\n").split("\n").size == 2
                        ) {
                            // This icon choice repeats the offline branch and must be kept the
                            // same.
                            iv_device_icon.load(R.drawable.ic_refrigerator1)
                        } else {
                            when (item.devicePropList["t_outlook_type"].toString()) {
                                "1" -> {
                                    iv_device_icon.load(R.drawable.ic_refrigerator2)
                                }
                                "2" -> {
                                    iv_device_icon.load(R.drawable.ic_refrigerator2)
                                }
                                "3" -> {
                                    iv_device_icon.load(R.drawable.ic_refrigerator3)
                                }
                                else -> {
                                    iv_device_icon.load(R.drawable.ic_refrigerator2)
                                }
                            }
                        }


                    } else {
                        iv_device_toggle.visiable()
                        // The toggle is selected only when power_on_off reads exactly "open".
                        iv_device_toggle.isSelected = readProperty(item, "power_on_off") == "open"
                        if (!iv_device_toggle.isSelected) {
                            // The turned-off text replaces the status only when the toggle is not
                            // selected.
                            tv_device_status.text = context.getString(R.string.turn_off)
                        }

                    }
                }
            }
            /**
             * 开关机
             */
            iv_device_toggle.click {
                // While the water-full warning applies, taps are ignored with no feedback; an
                // offline device instead shows a toast.
                if (isWaterFull(item)) return@click

                if (item.deviceNetStatus == DeviceNetStatusEnum.OFFLINE) {
                    showToast(mContext.getString(R.string.device_is_offline))
                    return@click
                }
                (context as BaseActivity<*>).showLoadingDialog()
                // The value sent is chosen from the toggle's selected state at the moment of the
                // click: "close" when selected, "open" when not.
                writeProperty(
                    item,
                    "power_on_off",
                    if (iv_device_toggle.isSelected) "close" else "open"
                ) {
                    // The loading dialog is dismissed on both success and failure, but the toggle
                    // changes only on success, according to the string the callback receives.
                    it.success {
                        (context as BaseActivity<*>).dismissLoadingDialog()
                        when (it) {
                            "close" -> iv_device_toggle.isSelected = true
                            "open" -> iv_device_toggle.isSelected = false
                        }
                    }

                    it.failure {
                        (context as BaseActivity<*>).dismissLoadingDialog()
                    }
                }
            }
        }
    }
}
