/*
 * Binds one row of past results: the issue label, the open time, a result line worked out from the
 * current program's gameCode, and a nested grid of number items. gameCode is read from UserRepo on
 * every bind. The grid's adapter and column count are set up only until a bind with results has
 * set imagesAdapter.dataList, so a recycled holder keeps that first layout. The grid items are
 * rebuilt on every bind and cleared when there are no results.
 */
package com.jalderio.autobetting.ui.win_plan.historiscal

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jalderio.autobetting.R
import com.jalderio.autobetting.model.HistoriscalGroup
import com.jalderio.autobetting.model.NumberGroup
import com.jalderio.autobetting.model.constant.Constant
import com.jalderio.autobetting.persistent.UserRepo

class HistoriscalContentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * One images adapter per holder, created on first use and reused each time the holder is bound
     * again.
     */
    val imagesAdapter by lazy {
        NumberImagesAdapter()
    }

    fun onBind(data: HistoriscalGroup) {


        itemView.findViewById<TextView>(R.id.tv_nu).text =
            itemView.context.getString(R.string.Issue) + data.data?.issueNo;
        itemView.findViewById<TextView>(R.id.tv_day_time).text = (data.data?.openTime);
        // When there is no current program, the empty code falls through to the else branch below.
        val gameCode =
            UserRepo.currentProgram.value?.gameCode ?: "";
        when (gameCode) {
            // The last result entry is shown unchanged after the sum label; it is the same value
            // the grid below puts after "=".
            Constant.fs5fbtbjkl8 -> {
                itemView.findViewById<TextView>(R.id.tv_gameResult).text =
                    itemView.context.getString(R.string.in_Sum_value) + data.data?.gameResult?.lastOrNull();
            }
            // Adds every entry, so ["3","4","6"] shows 13.
            Constant.fs5fbtk3,Constant.fs5fbt11x5 -> {
                var sum = 0
                // Missing data or results give 0. Every entry must parse as Int.
                data.data?.gameResult?.forEach {
                    sum += it.toInt();
                }
                itemView.findViewById<TextView>(R.id.tv_gameResult).text =
                    itemView.context.getString(R.string.in_Sum_value) + sum;
            };
            else -> {
                // Only the first two entries are added, and a missing one counts as 0:
                // ["2","7","5"] gives 9 and ["4"] gives 4.
                val result =
                    (data.data?.gameResult?.getOrNull(0)?.toInt() ?: 0) + (data.data?.gameResult?.getOrNull(1)
                        ?.toInt() ?: 0);
                itemView.findViewById<TextView>(R.id.tv_gameResult).text =
                    itemView.context.getString(R.string.in_Guan_Yahe) + result;
            }
        }
        // The image adapter and its span count are attached only while imagesAdapter.dataList is
        // null.
        if (imagesAdapter.dataList == null) {
            itemView.findViewById<RecyclerView>(R.id.rc_images).adapter = imagesAdapter;

            // Fewer than 8 results fit on one row with a column each, at least one. Eight or more
            // wrap at 10 columns.
            val fitsOneRow = (data.data?.gameResult?.size ?: 1) < 8
            val layoutManager = if (fitsOneRow) {
                // For fs5fbtbjkl8, n numbers plus the n-1 signs between them need 2n-1 columns, so
                // 5 results give 9 columns.
                if (Constant.fs5fbtbjkl8 == gameCode) {
                    GridLayoutManager(itemView.findViewById<RecyclerView>(R.id.rc_images).context,
                        ((data.data?.gameResult?.size ?: 1) + (data.data?.gameResult?.size ?: 1) - 1).coerceAtLeast(1)
                    )
                } else {
                    GridLayoutManager(itemView.findViewById<RecyclerView>(R.id.rc_images).context,
                        (data.data?.gameResult?.size ?: 1).coerceAtLeast(1)
                    )

                }
            } else {
                GridLayoutManager(itemView.findViewById<RecyclerView>(R.id.rc_images).context, 10)
            }
            itemView.findViewById<RecyclerView>(R.id.rc_images).layoutManager = layoutManager
            // Keeps the inner grid out of nested scrolling so it does not scroll apart from the
            // outer list.
            itemView.findViewById<RecyclerView>(R.id.rc_images).isNestedScrollingEnabled = false;
        }

        if (!data.data?.gameResult.isNullOrEmpty()) {
            val list = ArrayList<NumberGroup>();
            if (gameCode.equals(Constant.fs5fbtbjkl8)) {
                // numbers joined by "+", the last one (the sum) preceded by "="
                data.data?.gameResult?.forEachIndexed { index, item ->
                    list.add(NumberGroup(0, item.toInt(), ""));
                    // Signs are items of kind 1 with value 0. With [a,b,c,d] the lastIndex is 3,
                    // giving a + b + c = d. Two entries give a = b, and a single entry gets no
                    // sign.
                    if ((index + 1) == (data.data.gameResult.lastIndex)) {
                        list.add(NumberGroup(1, 0, "="));
                    } else if ((index + 1) != (data.data.gameResult.size)) {
                        list.add(NumberGroup(1, 0, "+"));
                    }
                }
            } else {
                data.data?.gameResult?.forEachIndexed { index, item ->
                    list.add(NumberGroup(0, item.toInt(), ""));
                }
            }
            imagesAdapter.dataList = list;
        } else {
            // Empty or missing results clear the numbers left from an earlier row; if dataList is
            // still null, nothing is cleared and only a redraw is requested.
            imagesAdapter.dataList?.clear()
            imagesAdapter.notifyDataSetChanged();
        }
    }

    companion object {
        /**
         * Inflates without attaching to the parent, because RecyclerView attaches the item view
         * itself.
         */
        fun newInstance(parent: ViewGroup): HistoriscalContentViewHolder {

            return HistoriscalContentViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_historcal_content, parent, false)
            );
        }
    }

}
