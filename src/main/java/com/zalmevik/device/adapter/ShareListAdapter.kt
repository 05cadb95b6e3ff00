/*
 * RecyclerView adapter that turns each ShareDeviceBean into a row showing the device name, the
 * share date with the other party's email, a status line and the device icon, and it adds an edit
 * mode with per-row checkboxes. The selected state lives on the data items as isSelect, so it
 * survives rebinding. setStatus switches edit mode and selectAll sets every flag; both then rebind
 * all rows. In edit mode, tapping a row or its checkbox flips the item's flag and calls onSelect.
 * Outside edit mode, a row tap passes shareDeviceId to onClick.
 */
package com.zalmevik.device.adapter

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.zalmevik.baseutils.util.colonsToSpaces
import com.zalmevik.baseutils.util.getDeviceIcon
import com.zalmevik.baseutils.util.load
import com.zalmevik.device.R
import com.zalmevik.device.entity.ShareDeviceBean
import com.zalmevik.device.fragment.ShareDeviceListFragment
import com.zalmevik.hismartsdk.aylacloud.util.getBriefStatus
import com.zalmevik.hismartsdk.aylacloud.util.readProperty
import com.zalmevik.hismartsdk.service.device.bean.DeviceNetStatusEnum
import java.text.SimpleDateFormat
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_share_device.view.*
import pers.victor.ext.click
import pers.victor.ext.date
import pers.victor.ext.inflate
import pers.victor.ext.yes

class ShareListAdapter(var data:MutableList<ShareDeviceBean>, var fragment: Fragment, val onClick:(String) -> Unit, private val onSelect:(Unit) -> Unit) : RecyclerView.Adapter<ShareListAdapter.Holder>() {

    class Holder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer

    override fun getItemCount() = data.size
    /**
     * Decides whether checkboxes are shown and whether taps select or open a row; only setStatus
     * changes it.
     */
    private var isEdit:Boolean = false

    /**
     * Changes the flags without calling onSelect, so the caller must update any selection count
     * itself.
     */
    fun selectAll(isAllSelect:Boolean) {
        for (item in data) {
            item.isSelect = isAllSelect
        }
        notifyDataSetChanged()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
            Holder(inflate(R.layout.item_share_device, parent))

    @SuppressLint("NewApi")
    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = data[position]
        holder.containerView.select_share_riv.visibility = isEdit yes { View.VISIBLE } otherwise { View.GONE }
        holder.containerView.select_share_riv.isChecked = item.isSelect
        holder.containerView.share_name_tv.text = item.shareDevice.shareDeviceName
        var date: String
        try {
            // Takes the first 10 characters, expected to be a leading yyyy-MM-dd, and reformats
            // them as MM/dd/yyyy; a shorter string throws here.
            val dateTime = item.shareDevice.createdAt.subSequence(0, 10)
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            val tPoint = sdf.parse(dateTime.toString())
            date = tPoint.time.date("MM/dd/yyyy").toString()
        }catch (e:Exception) {
            date = ""
        }
        // The fragment's type picks the direction: ShareDeviceListFragment shows share_to with the
        // receiver email, and any other fragment fills share_from with the owner email.
        holder.containerView.share_source_tv.text = (fragment is ShareDeviceListFragment) yes {"$date ${fragment.getString(R.string.share_to)} ${item.shareDevice.receiverEmail}"} otherwise {"$date ${String.format(
            fragment.getString(R.string.share_from), item.shareDevice.ownerEmail)}"}
        val devType = item.deviceBean?.devTypeName ?: ""

        // The text is empty when the property map exists but has no keys; a null deviceBean falls
        // through, because null == 0 is false. Refrigerators with a non-empty brief status get "/
        // " turned into line breaks and bold spans; other devices get "/ " replaced by "-".
        holder.containerView.share_status_tv.text =
            if (item.deviceBean?.devicePropList?.keys?.size==0) "" else if (devType.contains("Refrigerator") && item.deviceBean?.getBriefStatus(holder.containerView.share_status_tv.context).orEmpty().isNotEmpty()) {
                val str = item.deviceBean?.getBriefStatus(holder.containerView.share_status_tv.context)?.replace("/ ", "\n") ?: ""
                val span = SpannableStringBuilder(str)
                val split = str.split("\n")
                // Each branch bolds from the first colon of a line to the end of that line, for
                // one to three lines. For example, "A: 1\nB: 2" bolds [1,4) and [6,9).
                if (split.size==1) {
                    val index = str.indexOf(':')
                    span.setSpan(StyleSpan(Typeface.BOLD), index, str.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (split.size==2) {
                    val index = str.indexOf(':')
                    val firstBreak = str.indexOf("\n")
                    span.setSpan(StyleSpan(Typeface.BOLD), index, firstBreak, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    val second = str.indexOf(':', firstBreak + 1)
                    span.setSpan(StyleSpan(Typeface.BOLD), second, str.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (split.size==3) {
                    val index = str.indexOf(':')
                    val firstBreak = str.indexOf("\n")
                    span.setSpan(StyleSpan(Typeface.BOLD), index, firstBreak, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    val secondBreak = str.indexOf("\n", firstBreak + 1)
                    val second = str.indexOf(':', firstBreak + 1)
                    span.setSpan(StyleSpan(Typeface.BOLD), second, secondBreak, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    val last = str.indexOf(':', secondBreak + 1)
                    span.setSpan(StyleSpan(Typeface.BOLD), last, str.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                span
            } else { item.deviceBean?.getBriefStatus(holder.containerView.share_status_tv.context)?.replace("/ ", "-")}

        // Runs after the branch above, so it applies to every status variant.
        holder.containerView.share_status_tv.text = holder.containerView.share_status_tv.text.colonsToSpaces()

        // Unless devTypeCode contains "Smart-2-V", any power_on_off value other than "open" shows
        // turn_off instead. This includes a missing deviceBean.
        if (item.deviceBean?.devTypeCode?.contains("Smart-2-V") != true && item.deviceBean?.readProperty("power_on_off") != "open") {
            holder.containerView.share_status_tv.text = fragment.getString(R.string.turn_off)
        }

        // Checked last, so offline overrides both the turn-off text and the status text.
        if (item.deviceBean?.deviceNetStatus ==  DeviceNetStatusEnum.OFFLINE) {
            holder.containerView.share_status_tv.text = fragment.getString(R.string.offline)
        }

        item.deviceBean?.apply {
            holder.containerView.share_device_riv.load(devTypeName.getDeviceIcon())
        }
        // Sets the checkbox and the flag together so the view and the data stay in step while edit
        // mode is on.
        holder.containerView.select_share_riv.click {
            if (isEdit) {
                holder.containerView.select_share_riv.isChecked = !item.isSelect
                item.isSelect = !item.isSelect
                onSelect(Unit)
            }
        }
        holder.itemView.click {
            if (isEdit) {
                holder.containerView.select_share_riv.isChecked = !item.isSelect
                item.isSelect = !item.isSelect
                onSelect(Unit)
            } else {
                onClick(item.shareDevice.shareDeviceId)
            }
        }

    }


    /**
     * Leaving edit mode clears every selection, so stale flags don't reappear when edit mode is
     * entered again.
     */
    fun setStatus(status:Boolean){
        isEdit = status
        if(!status){
            for (item in data) {
                item.isSelect = false
            }
        }
        notifyDataSetChanged()
    }
}
