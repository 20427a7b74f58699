/*
 * Fills one bet-record row from a BetInfoGroup's betInfoData and turns its status code into a
 * localized, colored label. onBind sets the plain text fields first, then calls getBetStatusStr,
 * which recolors tv_betStatus as a side effect and returns the text that onBind then assigns to
 * that same view.
 */
package com.jalderio.autobetting.ui.win_plan.plan

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.jalderio.autobetting.R
import com.jalderio.autobetting.model.BetInfoGroup
import com.jalderio.autobetting.model.constant.Constant

class PlanContentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    companion object {
        /**
         * attachToRoot is false because RecyclerView attaches the inflated view itself.
         */
        fun newInstance(parent: ViewGroup): PlanContentViewHolder {
            return PlanContentViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_plan_content, parent, false)
            )
        }
    }



    fun onBind(betData: BetInfoGroup) {
        val betInfoData = betData.betInfoData
        itemView.findViewById<TextView>(R.id.tv_playTypeName).text = betInfoData?.playTypeName
        itemView.findViewById<TextView>(R.id.tv_programName).text = betInfoData?.programName
        // Calling toString on a nullable value produces the text "null" when betInfoData or the
        // field is missing, rather than an empty string.
        itemView.findViewById<TextView>(R.id.tv_period).text = betInfoData?.period.toString()
        itemView.findViewById<TextView>(R.id.tv_amount).text = betInfoData?.amount.toString()
        itemView.findViewById<TextView>(R.id.tv_totalAmount).text = betInfoData?.totalAmount.toString()
        // The color set inside getBetStatusStr is applied before this text is assigned.
        itemView.findViewById<TextView>(R.id.tv_betStatus).text = getBetStatusStr(betInfoData?.betStatus)
    }

    private fun getBetStatusStr(status: String?): String {
        val tvBetStatus = itemView.findViewById<TextView>(R.id.tv_betStatus)
        // Holders are recycled, so resetting to black first stops a row reused after a bet or deny
        // row from keeping that row's status color.
        tvBetStatus.setTextColor(ContextCompat.getColor(itemView.context, R.color.colorBlack))
        // A null or unknown status gives empty text, and closed or unbet statuses keep the black
        // set above.
        return when (status) {
            Constant.BET -> {
                itemView.findViewById<TextView>(R.id.tv_betStatus)
                    .setTextColor(ContextCompat.getColor(itemView.context, R.color.colorText05))
                itemView.context.getString(R.string.Successful_betting)
            }
            Constant.DENY -> {
                itemView.findViewById<TextView>(R.id.tv_betStatus)
                    .setTextColor(ContextCompat.getColor(itemView.context, R.color.colorRed))
                itemView.context.getString(R.string.Bet_failed)
            }
            Constant.CLOSE -> {
                itemView.context.getString(R.string.Active_shutdown)
            }
            Constant.UNBET -> {
                itemView.context.getString(R.string.Not_voted_in_this_period)
            }
            else -> {
                ""
            }
        }
    }
}
