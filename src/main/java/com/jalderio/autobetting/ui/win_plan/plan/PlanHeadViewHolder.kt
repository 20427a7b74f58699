/*
 * Holds the head row of the plan list; its onBind leaves the view unchanged.
 */
package com.jalderio.autobetting.ui.win_plan.plan

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.jalderio.autobetting.R
import com.jalderio.autobetting.model.BetInfoGroup

class PlanHeadViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


    fun onBind(data: BetInfoGroup) {

    }


    companion object {
        /**
         * Inflates item_plan_head with the parent's context and does not attach it to the parent.
         */
        fun newInstance(parent: ViewGroup) =
            PlanHeadViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_plan_head, parent, false)
            )
    }
}
