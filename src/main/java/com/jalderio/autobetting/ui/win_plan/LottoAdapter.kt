/*
 * Feeds a spinner with items shown as text. getView and getDropDownView both delegate to
 * createView, which inflates spinner_lotto and writes the item into its tv_context TextView.
 */
package com.jalderio.autobetting.ui.win_plan

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.jalderio.autobetting.R

class LottoAdapter<T> : ArrayAdapter<T> {

    /**
     * Passes 0 as the layout resource. createView inflates its own layout, so this value is not
     * used by these overrides.
     */
    constructor(context: Context, mData: List<T>) : this(context, 0, mData)
    constructor(context: Context, resource: Int, mData: List<T>) : super(
        context,
        resource,
        mData
    )

    override fun getView(
        position: Int,
        convertView: View?, parent: ViewGroup
    ): View {
        return createView(position, convertView, parent, false)
    }

    override fun getDropDownView(
        position: Int,
        convertView: View?, parent: ViewGroup
    ): View {
        return createView(position, convertView, parent, true)
    }

    private fun createView(position: Int, convertView: View?, parent: ViewGroup, isDropDown: Boolean): View {
        // A fresh row is inflated on every call and isDropDown is not read, so the closed and
        // dropdown views look the same.
        val view = LayoutInflater.from(context).inflate(R.layout.spinner_lotto, parent, false)
        // Items must be Strings, since getItem's result is cast, and any other T fails here at
        // runtime.
        view.findViewById<TextView>(R.id.tv_context).text = getItem(position) as String
        return view
    }
}
