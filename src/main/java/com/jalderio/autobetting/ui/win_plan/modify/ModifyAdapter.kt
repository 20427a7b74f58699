/*
 * Shows a list of ModifyGroup rows as either a header row or an editable content row, chosen by
 * each item's type. The owner fills dataList and calls a notify method. Bet amounts typed into a
 * content row are written back into the matching dataList element, so the list itself carries the
 * user's edits.
 */
package com.jalderio.autobetting.ui.win_plan.modify

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.jalderio.autobetting.model.ModifyGroup
import com.jalderio.autobetting.model.constant.Constant

class ModifyAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The fragment clears and refills this list in place and sends it upstream, so it must keep
     * the same instance.
     */
    var dataList = ArrayList<ModifyGroup>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Only Constant.HEAD gets a header holder; NONE, the default type and any other value all
        // get a content holder.
        return when (viewType) {
            Constant.HEAD -> {
                ModifyHeadViewHolder.newInstance(parent)
            }
            else -> {
                ModifyContentViewHolder.newInstance(parent)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when (dataList[position].type) {
            Constant.HEAD -> {
                Constant.HEAD
            }
            Constant.NONE -> {
                Constant.NONE
            }
            else -> {
                // Any type other than HEAD or NONE falls back to the RecyclerView default view
                // type.
                super.getItemViewType(position)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemData = dataList[position]
        when (holder) {
            is ModifyHeadViewHolder -> {
                holder.onBind(itemData)
            }
            is ModifyContentViewHolder -> {
                // The callback writes into the element at the position captured when the row was
                // bound; if that element's modifyBean is null, the amount is dropped.
                holder.onBind(itemData, position) { amount, index ->
                    dataList[index].modifyBean?.betAmount = amount
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }
}
