/*
 * Shows search suggestions as a list in which the first occurrence of the current keyword is
 * coloured red. setData replaces the keyword and the rows together, while clear empties the rows
 * only. Each row's click hands its position and text to the callback given at construction.
 */
package com.bytedance.ralrino.module.drawer.api.search

import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import g.channel.union.R

typealias OnItemClick = (Int, String) -> Unit

class SearchSuggestionAdapter(val onItemClick: OnItemClick) :
    RecyclerView.Adapter<SearchSuggestionAdapter.ViewHolder>() {
    private val mSuggestions = ArrayList<String>()
    private var mKeyword = ""

    fun setData(keyword: String, suggestions: List<String>) {
        mKeyword = keyword
        mSuggestions.clear()
        mSuggestions.addAll(suggestions)
        notifyDataSetChanged()
    }

    /**
     * The keyword is kept; the next setData replaces it.
     */
    fun clear() {
        mSuggestions.clear()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return mSuggestions.size
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.union_drawer_layout_search_suggest_item, viewGroup, false)
        )
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        if (position >= mSuggestions.size) return
        val suggest = mSuggestions[position]
        val context = viewHolder.itemView.context
        // The position is the one at bind time; notifyDataSetChanged rebinds the rows whenever the
        // list changes.
        viewHolder.itemView.setOnClickListener {
            onItemClick.invoke(position, suggest)
        }
        viewHolder.itemView.findViewById<TextView>(R.id.tv_suggestion)!!.apply {
            // Highlight the first occurrence of the keyword
            val ss = SpannableString(suggest)
            // Matching is case-sensitive; e.g. keyword "ab" in "cab" gives index 1 and colours
            // characters 1 up to 3 exclusive. An empty keyword gives index 0 and an empty span.
            val keywordIndex = suggest.indexOf(mKeyword)
            if (keywordIndex >= 0) {
                ss.setSpan(
                    ForegroundColorSpan(context.resources.getColor(R.color.union_drawer_color_red)),
                    keywordIndex,
                    keywordIndex + mKeyword.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            text = ss
        }
        // Both branches are needed because holders are recycled, so a row once bound as the last
        // one would otherwise keep its divider hidden.
        if (position == mSuggestions.size - 1) {
            viewHolder.itemView.findViewById<View>(R.id.divider)!!.visibility = View.GONE
        } else {
            viewHolder.itemView.findViewById<View>(R.id.divider)!!.visibility = View.VISIBLE
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
