/*
 * Shows a RecyclerView list of ActionItem rows. onCreateViewHolder inflates item_personal_center,
 * and the holder looks up its four child views once. onBindViewHolder fills those views from the
 * item at that position. The adapter only reads the list, so getItemCount is its size.
 */
package g.channel.union

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import android.view.View

class ActionItemAdapter(private val actionItems: List<ActionItem>)
    : RecyclerView.Adapter<ActionItemAdapter.ActionItemViewHolder>() {

    override fun getItemCount(): Int = actionItems.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActionItemViewHolder {
        return createItemHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: ActionItemViewHolder, position: Int) {
        bindItem(holder, position)
    }

    fun createItemHolder(parent: ViewGroup, viewType: Int) : ActionItemViewHolder {
        // Passing parent with attachToRoot false sizes the row from the parent's layout params and
        // leaves adding the view to RecyclerView.
        val contentView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_personal_center, parent, false)
        return ActionItemViewHolder(contentView)
    }

    fun bindItem(holder: ActionItemViewHolder, position: Int) {
        val actionItem = actionItems[position]
        // text holds a string resource id, which is resolved through the item view's resources.
        holder.titleText.text = holder.itemView.resources.getString(actionItem.text)
        // A notice of 0 means no string resource, so the notice text is cleared.
        if (actionItem.notice != 0) {
            holder.noticeText.text = holder.itemView.resources.getString(actionItem.notice)
        } else {
            holder.noticeText.text = ""
        }
        // showNotice hides or shows both the notice text and the dot, whether or not notice is 0.
        holder.noticeText.visibility = if (actionItem.showNotice) View.VISIBLE else View.GONE
        holder.dotView.visibility = if (actionItem.showNotice) View.VISIBLE else View.GONE

        // No divider below the last item
        holder.dividerView.visibility =
            if (position < actionItems.size - 1) View.VISIBLE else View.GONE
        // Holders are reused, so the listener is replaced on every bind and captures this
        // position's item.
        holder.itemView.setOnClickListener { actionItem.onClick.invoke() }
    }

    class ActionItemViewHolder(view: View)
        : RecyclerView.ViewHolder(view) {

        /**
         * The !! throws during holder creation if the inflated layout lacks this id.
         */
        val titleText: TextView = itemView.findViewById(R.id.tv_text)!!
        val noticeText: TextView = itemView.findViewById(R.id.tv_notice)!!
        val dotView: View = itemView.findViewById(R.id.view_dot)!!
        val dividerView: View = itemView.findViewById(R.id.view_div)!!

    }

}
