/*
 * Shows a list of BetInfoGroup rows, with header rows drawn by PlanHeadViewHolder and every other
 * row by PlanContentViewHolder. A row's type picks the view type, the view type picks the holder,
 * and binding hands the row to that holder's onBind.
 */
package com.jalderio.autobetting.ui.win_plan.plan

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.jalderio.autobetting.model.BetInfoGroup
import com.jalderio.autobetting.model.constant.Constant

class PlanAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Nothing in this class calls notifyDataSetChanged, so code that replaces or edits this list
     * must notify the adapter itself.
     */
    var dataList: ArrayList<BetInfoGroup> = arrayListOf()

    /**
     * A type that is neither header nor none falls to RecyclerView's default, which returns 0.
     */
    override fun getItemViewType(position: Int): Int {
        val item = dataList[position]
        return when {
            item.type == Constant.HEAD -> {
                Constant.HEAD
            }
            item.type == Constant.NONE -> {
                Constant.NONE
            }
            else -> super.getItemViewType(position)
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return when (viewType) {
            Constant.HEAD -> {
                PlanHeadViewHolder.newInstance(parent)
            }
            Constant.NONE -> {
                PlanContentViewHolder.newInstance(parent)
            }
            else -> {
                PlanContentViewHolder.newInstance(parent)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = dataList[position]
        // Binding follows the holder class that was created for the row, not the row's type.
        when (holder) {
            is PlanHeadViewHolder -> {
                holder.onBind(item)
            }
            is PlanContentViewHolder -> {
                holder.onBind(item)
            }
        }
    }

    override fun getItemCount(): Int = dataList.size
}
