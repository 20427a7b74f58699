/*
 * Inflates the header row of the history list and labels its column by the current program's game
 * code: three listed codes get in_Sum_value, and every other code gets in_Guan_Yahe.
 */
package com.jalderio.autobetting.ui.win_plan.historiscal

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalderio.autobetting.R
import com.jalderio.autobetting.model.HistoriscalGroup
import com.jalderio.autobetting.model.constant.Constant
import com.jalderio.autobetting.persistent.UserRepo

class HistoriscalHeadViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    companion object {
        /**
         * Inflates with attachToRoot false so that the RecyclerView attaches the view itself.
         */
        fun newInstance(parent: ViewGroup): HistoriscalHeadViewHolder {
            return HistoriscalHeadViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_historiscal_head, parent, false)
            )
        }
    }

    fun onBind(data: HistoriscalGroup) {
        // With no current program, onBind returns early, so a recycled header keeps the text it
        // had before.
        val bean = UserRepo.currentProgram.value ?: return
        itemView.findViewById<TextView>(R.id.textView3)
            .run {
                when (bean.gameCode) {
                    Constant.fs5fbtk3, Constant.fs5fbtbjkl8, Constant.fs5fbt11x5 -> {
                        itemView.context.getString(R.string.in_Sum_value)
                    }
                    else -> {
                        itemView.context.getString(R.string.in_Guan_Yahe)
                    }
                }.also {
                    text = it
                }
            }
    }

}
