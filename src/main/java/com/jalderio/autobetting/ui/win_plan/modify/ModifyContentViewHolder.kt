/*
 * Binds one ModifyBean to a row layout that has an editable bet amount field and read-only period
 * and threshold texts. Whether the amount field can be edited comes from the current
 * UserRepo.systemMessage. The fragment rebinds rows when that message changes. A confirmed numeric
 * entry is passed back to the adapter with the row position.
 */
package com.jalderio.autobetting.ui.win_plan.modify

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.jalderio.autobetting.R
import com.jalderio.autobetting.model.ModifyGroup
import com.jalderio.autobetting.persistent.UserRepo

import kotlinx.android.synthetic.main.item_modify_content.view.*

class ModifyContentViewHolder(itemView: View) :
    RecyclerView.ViewHolder(itemView) {

    fun onBind(modGroup: ModifyGroup, position: Int, listener: (Double, Int) -> Unit) {
        val value = UserRepo.systemMessage.value
        val userSetting = value?.userSetting
        // When the message or its userSetting is missing, editing defaults to allowed; otherwise
        // the frontEndUserBetAmountRevised flag decides.
        val isEditable = if (value == null || userSetting == null) true else userSetting.frontEndUserBetAmountRevised
        val modifyBean = modGroup.modifyBean
        // Focus flags and background are set in both branches because recycled holders keep the
        // state of their previous row.
        if (isEditable) {
            itemView.tv_fromGold.isFocusable = true
            itemView.tv_fromGold.isFocusableInTouchMode = true
            itemView.tv_fromGold.background = ContextCompat.getDrawable(itemView.context, R.drawable.bg_ed_frame)
        } else {
            itemView.tv_fromGold.isFocusable = false
            itemView.tv_fromGold.isFocusableInTouchMode = false
            itemView.tv_fromGold.background = ContextCompat.getDrawable(itemView.context, R.drawable.bg_text_gray)
        }
        // Text that does not parse as a double, such as "" or "12a", is ignored. Returning false
        // leaves the editor action to its default handling.
        itemView.tv_fromGold.setOnEditorActionListener { _, _, _ ->
            itemView.tv_fromGold.clearFocus()
            itemView.tv_fromGold.text.toString().toDoubleOrNull()?.let { listener.invoke(it, position) }
            false
        }

        itemView.tv_guanya.text = modifyBean?.name
        // A null bean or amount shows the text "null", because toString is called on the nullable
        // value.
        itemView.tv_fromGold.setText(modifyBean?.betAmount.toString())
        itemView.tv_betPeriod.text = modifyBean?.betPeriod.toString()
        // Indices 0 to 2 are read, so a non-null thresholdProfit list needs at least three
        // entries.
        itemView.tv_thresholdProfit01.text = modifyBean?.thresholdProfit?.get(0).toString()
        itemView.tv_thresholdProfit02.text = modifyBean?.thresholdProfit?.get(1).toString()
        itemView.tv_thresholdProfit03.text = modifyBean?.thresholdProfit?.get(2).toString()

        // Only entries 1 and 2 of thresholdAmount are shown, so a non-null list needs at least
        // three entries.
        itemView.tv_thresholdAmount01.text = modifyBean?.thresholdAmount?.get(1).toString()
        itemView.tv_thresholdAmount02.text = modifyBean?.thresholdAmount?.get(2).toString()
    }

    companion object {
        fun newInstance(parent: ViewGroup): ModifyContentViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_modify_content, parent, false)
            return ModifyContentViewHolder(view)
        }
    }
}
