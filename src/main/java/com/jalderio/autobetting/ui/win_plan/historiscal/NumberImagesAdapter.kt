/*
 * Shows a row of drawn numbers in which each NumberGroup's type picks the cell: type 0 becomes a
 * tinted ball with the number, and any other type becomes a text cell with the special string. The
 * ball's tint depends on the current program's game code and, for most codes, on the number
 * itself; for one code it also depends on whether the ball is the last in the row. Assigning
 * dataList rebinds every cell, and each bind reads UserRepo again, so the colors follow the
 * program current at bind time.
 */
package com.jalderio.autobetting.ui.win_plan.historiscal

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
import com.jalderio.autobetting.model.NumberGroup
import com.jalderio.autobetting.model.constant.Constant
import com.jalderio.autobetting.persistent.UserRepo

class NumberImagesAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Inner, so onBind can read the adapter's dataList to tell whether a position is the last one.
     */
    inner class NumberImagesViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {

        fun onBind(number: Int, position: Int) {
            // Pads to two digits: 7 shows as "07", while 123 stays "123".
            itemView.findViewById<TextView>(R.id.tv_nu).text = String.format("%02d", number)
            val bean = UserRepo.currentProgram.value
            val gameCode: String = bean?.gameCode ?: ""

            // Reset to white on every bind, because a recycled holder may still carry the black
            // text set by the fs5fbtbjkl8 branch.
            itemView.findViewById<TextView>(R.id.tv_nu)
                    .setTextColor(ContextCompat.getColor(itemView.context, R.color.colorWhite))

            // The chosen color tints the ball background below; the text color is handled
            // separately.
            val color = when (gameCode) {
                // For these two codes, every ball gets colorNu08 whatever its number or position.
                Constant.fs5fbtk3, Constant.fs5fbt11x5 -> {
                    ContextCompat.getColor(itemView.context, R.color.colorNu08)
                }
                Constant.fs5fbtbjkl8 -> {
                    // Every ball except the last one is drawn white with black text
                    if (dataList == null || position + 1 != dataList?.size) {

                        itemView.findViewById<TextView>(R.id.tv_nu)
                                .setTextColor(ContextCompat.getColor(itemView.context, R.color.colorBlack))
                        ContextCompat.getColor(itemView.context, R.color.colorWhite)
                    } else {
                        // Numbers 1 to 10 map to colorNu01 through colorNu10 in order; any other
                        // value, such as 0 or 11, gives black.
                        when (number) {
                            1 -> {
                                ContextCompat.getColor(itemView.context, R.color.colorNu01)
                            }
                            2 -> {
                                ContextCompat.getColor(itemView.context, R.color.colorNu02)
                            }
                            3 -> {
                                ContextCompat.getColor(itemView.context, R.color.colorNu03)
                            }
                            4 -> {
                                ContextCompat.getColor(itemView.context, R.color.colorNu04)
                            }
                            5 -> {
                                ContextCompat.getColor(itemView.context, R.color.colorNu05)
                            }
                            6 -> {
                                ContextCompat.getColor(itemView.context, R.color.colorNu06)
                            }
                            7 -> {
                                ContextCompat.getColor(itemView.context, R.color.colorNu07)
                            }
                            8 -> {
                                ContextCompat.getColor(itemView.context, R.color.colorNu08)
                            }
                            9 -> {
                                ContextCompat.getColor(itemView.context, R.color.colorNu09)
                            }
                            10 -> {
                                ContextCompat.getColor(itemView.context, R.color.colorNu10)
                            }
                            else -> {
                                ContextCompat.getColor(itemView.context, R.color.colorBlack)
                            }
                        }
                    }
                }
                else -> {
                    // All remaining codes, including the fallback empty code when no program is
                    // set, color every ball by its number with the same 1 to 10 mapping.
                    when (number) {
                        1 -> {
                            ContextCompat.getColor(itemView.context, R.color.colorNu01)
                        }
                        2 -> {
                            ContextCompat.getColor(itemView.context, R.color.colorNu02)
                        }
                        3 -> {
                            ContextCompat.getColor(itemView.context, R.color.colorNu03)
                        }
                        4 -> {
                            ContextCompat.getColor(itemView.context, R.color.colorNu04)
                        }
                        5 -> {
                            ContextCompat.getColor(itemView.context, R.color.colorNu05)
                        }
                        6 -> {
                            ContextCompat.getColor(itemView.context, R.color.colorNu06)
                        }
                        7 -> {
                            ContextCompat.getColor(itemView.context, R.color.colorNu07)
                        }
                        8 -> {
                            ContextCompat.getColor(itemView.context, R.color.colorNu08)
                        }
                        9 -> {
                            ContextCompat.getColor(itemView.context, R.color.colorNu09)
                        }
                        10 -> {
                            ContextCompat.getColor(itemView.context, R.color.colorNu10)
                        }
                        else -> {
                            ContextCompat.getColor(itemView.context, R.color.colorBlack)
                        }
                    }
                }
            }

            // If getDrawable returns null, apply is skipped and the ImageView is given null, which
            // clears any image left by a recycled holder.
            val drawable = ContextCompat.getDrawable(
                    itemView.context,
                    R.drawable.bg_number
            )?.apply {
                // SRC_ATOP paints the color only over the drawable's opaque pixels, so the ball
                // keeps its shape and takes the chosen tint.
                colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                        color,
                        BlendModeCompat.SRC_ATOP
                )
            }

            itemView.findViewById<ImageView>(R.id.ll_bg).setImageDrawable(drawable)
        }

    }

    inner class NumberSpecialViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {

        fun onBind(special: String) {
            // Shows the special string as given, with no padding or coloring.
            itemView.findViewById<TextView>(R.id.tv_special).text = special
        }

    }

    /**
     * Only assigning a new list triggers the full refresh; changing the current list in place does
     * not notify the RecyclerView.
     */
    var dataList: ArrayList<NumberGroup>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Must agree with getItemViewType: 0 inflates the ball layout, and every other value
        // inflates the special layout.
        return when (viewType) {
            0 -> {
                NumberImagesViewHolder(
                        LayoutInflater.from(parent.context)
                                .inflate(R.layout.item_number, parent, false)
                )
            }
            else -> {
                NumberSpecialViewHolder(
                        LayoutInflater.from(parent.context)
                                .inflate(R.layout.item_number_special, parent, false)
                )
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // With no list there is nothing to bind, and the holder is left as it was.
        val item = dataList?.get(position) ?: return
        when (holder) {
            is NumberImagesViewHolder -> {
                // The position is passed along so that the ball holder can compare it with the
                // list size.
                holder.onBind(item.number, position)
            }
            is NumberSpecialViewHolder -> {
                holder.onBind(item.special)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Returns the item's own type field unchanged, so types such as 1 and 2 both map to the
        // special layout.
        val item = dataList?.get(position) ?: return 0
        return item.type
    }

    /**
     * A null list counts as empty, so onBindViewHolder and getItemViewType are not called for it.
     */
    override fun getItemCount(): Int = dataList?.size ?: 0
}
