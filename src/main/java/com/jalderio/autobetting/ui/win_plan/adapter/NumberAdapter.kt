/*
 * Shows a list of integers as two-digit labels over a background image tinted by value. The
 * RecyclerView reads dataList directly through getItemCount and onBindViewHolder, and nothing here
 * calls a notify method, so code that changes or replaces the list must refresh the adapter
 * itself.
 */
package com.jalderio.autobetting.ui.win_plan.adapter

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.recyclerview.widget.RecyclerView

import com.jalderio.autobetting.R

class NumberAdapter : RecyclerView.Adapter<NumberAdapter.NumberViewHolder>() {

    var dataList = ArrayList<Int>()


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NumberViewHolder {
        return NumberViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_number, parent, false)
        )
    }

    override fun onBindViewHolder(holder: NumberViewHolder, position: Int) {
        holder.onBind(dataList[position])
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    inner  class NumberViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun onBind(data: Int) {
            // Pads to two digits, so 7 shows "07" and 12 stays "12".
            itemView.findViewById<TextView>(R.id.tv_nu).text = String.format("%02d", data)
            // Values 1 to 10 each get their own colour; any other value, including 0 and anything
            // above 10, reuses colorNu10.
            var color = when (data) {
                1 -> ContextCompat.getColor(itemView.context, R.color.colorNu01)
                2 -> ContextCompat.getColor(itemView.context, R.color.colorNu02)
                3 -> ContextCompat.getColor(itemView.context, R.color.colorNu03)
                4 -> ContextCompat.getColor(itemView.context, R.color.colorNu04)
                5 -> ContextCompat.getColor(itemView.context, R.color.colorNu05)
                6 -> ContextCompat.getColor(itemView.context, R.color.colorNu06)
                7 -> ContextCompat.getColor(itemView.context, R.color.colorNu07)
                8 -> ContextCompat.getColor(itemView.context, R.color.colorNu08)
                9 -> ContextCompat.getColor(itemView.context, R.color.colorNu09)
                10 -> ContextCompat.getColor(itemView.context, R.color.colorNu10)
                else -> ContextCompat.getColor(itemView.context, R.color.colorNu10)
            }
            val drawable: Drawable? =
                ContextCompat.getDrawable(itemView.context, R.drawable.bg_number)

            // SRC_ATOP keeps the drawable's shape and alpha and paints its visible pixels in the
            // chosen colour; a null drawable skips the tint and leaves the image empty.
            drawable?.colorFilter = BlendModeColorFilterCompat
                .createBlendModeColorFilterCompat(color, BlendModeCompat.SRC_ATOP);

            itemView.findViewById<ImageView>(R.id.ll_bg).setImageDrawable(drawable);
        };
    }


}
