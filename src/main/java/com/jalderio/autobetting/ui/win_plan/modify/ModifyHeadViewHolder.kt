/*
 * Builds header rows from the item_modify_head layout.
 */
package com.jalderio.autobetting.ui.win_plan.modify

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.jalderio.autobetting.R
import com.jalderio.autobetting.model.ModifyGroup

class ModifyHeadViewHolder(itemView: View) :
    RecyclerView.ViewHolder(itemView) {
    companion object {
        fun newInstance(parent: ViewGroup): ModifyHeadViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_modify_head, parent, false)
            return ModifyHeadViewHolder(view)
        }
    }

    /**
     * The empty body means the header shows only what its layout holds; the bound data is not
     * used.
     */
    fun onBind(data: ModifyGroup) {

    }

}
