/*
 * Shows the languages from LanguageListManager.initLanguage() as rows and keeps a single choice in
 * the entries' isSelected flags. Binding colours the selected row blue and shows its RtlImageView.
 * A tap clears every flag except the tapped row's and then rebinds all rows, so the highlight
 * moves to the tapped row. getData returns this same list object, so a caller reads the user's
 * choice from the flags.
 */
package com.zalmevik.hismartinternational.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalmevik.baseutils.Common
import com.zalmevik.baseutils.bean.LanguageEntity
import com.zalmevik.baseutils.util.LanguageListManager
import com.zalmevik.baseutils.view.RtlImageView
import com.zalmevik.hismartinternational.R
import java.util.ArrayList
import pers.victor.ext.findColor
import pers.victor.ext.otherwise
import pers.victor.ext.yes

class MultilingualAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var languageList = LanguageListManager.initLanguage()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LanguageHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        val view = LayoutInflater.from(Common.context).inflate(R.layout.multilingual_item, parent, false)
        return LanguageHolder(view)
    }

    override fun getItemCount(): Int = languageList.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.tv_multilingual_item).text = languageList[position].languageName
        //将选中语言设置不同的高亮显示
        if (languageList[position].isSelected) {
            holder.itemView.findViewById<TextView>(R.id.tv_multilingual_item).setTextColor(findColor(R.color.blue_default))
            holder.itemView.findViewById<RtlImageView>(R.id.rtl_multilingual_item).visibility = View.VISIBLE
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_multilingual_item).setTextColor(findColor(R.color.text_black))
            holder.itemView.findViewById<RtlImageView>(R.id.rtl_multilingual_item).visibility = View.GONE
        }
        //点击事件，给数据集合中选中的item进行相应设置
        holder.itemView.findViewById<LinearLayout>(R.id.ll_container).setOnClickListener {
            // Every flag is rewritten, so exactly one entry is selected after a tap; tapping
            // position 2 of four entries gives false, false, true, false.
            languageList.forEachIndexed { index, languageEntity ->
                //isSelected为true是选中，以蓝色显示
                languageEntity.isSelected = (index == position).yes {true }.otherwise { false }
            }
            // A full refresh is needed because the previously selected row, wherever it is, must
            // lose its highlight; rebinding also refreshes each row's click listener with its
            // current position.
            this@MultilingualAdapter.notifyDataSetChanged()

        }
    }

    class LanguageHolder(view: View) : RecyclerView.ViewHolder(view)

    fun getData(): ArrayList<LanguageEntity> = languageList

}
