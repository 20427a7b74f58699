/*
 * Lists HistoriscalGroup rows using two view kinds. Rows typed Constant.HEAD get a head holder and
 * every other row gets a content holder. Callers fill dataList and then notify the adapter.
 */
package com.jalderio.autobetting.ui.win_plan.historiscal

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.jalderio.autobetting.model.HistoriscalGroup
import com.jalderio.autobetting.model.constant.Constant

class HistoriscalAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val dataList = ArrayList<HistoriscalGroup>()
    /**
     * Any type other than HEAD is reduced to NONE, so onCreateViewHolder only ever receives these
     * two view types.
     */
    override fun getItemViewType(position: Int): Int {
        return when (dataList[position].type) {
            Constant.HEAD -> {
                Constant.HEAD
            }
            Constant.NONE -> {
                Constant.NONE
            }
            else -> {
                Constant.NONE
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            Constant.HEAD -> HistoriscalHeadViewHolder.newInstance(parent)
            Constant.NONE -> HistoriscalContentViewHolder.newInstance(parent)
            else -> HistoriscalContentViewHolder.newInstance(parent)
        }
    }

    /**
     * These checks match the holder classes built in onCreateViewHolder; a holder of any other
     * class stays unbound.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = dataList[position]
        if (holder is HistoriscalHeadViewHolder) {
            holder.onBind(data)
        } else if (holder is HistoriscalContentViewHolder) {
            holder.onBind(data)
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }
}
