/*
 * Shows three tab pages in a ViewPager2, one per TabItem entry. The entry count sets the page
 * count, and each entry's label is the tab title that getItemName returns for a position.
 */
package com.jalderio.autobetting.ui.win_plan.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.jalderio.autobetting.ui.win_plan.historiscal.HistoriscalFargment
import com.jalderio.autobetting.ui.win_plan.modify.ModifyFragment
import com.jalderio.autobetting.ui.win_plan.plan.PlanFragment

class ContentAdapter(fragmentManager: FragmentManager, lifecycle: Lifecycle) :
    FragmentStateAdapter(fragmentManager, lifecycle) {

    enum class TabItem(val value: String) {
        PLAN("选择计划"), MODIFY("修改方案"), HISTORISCAL("历史资讯")
    }

    var dataList = TabItem.values()

    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * Each position builds a new page, so positions must stay in the same order as the TabItem
     * entries; any position past 2 gets a blank Fragment.
     */
    override fun createFragment(position: Int): Fragment {
        return when (position) {
            0 -> PlanFragment()
            1-> ModifyFragment()
            2 -> HistoriscalFargment()
            else -> Fragment()
        }
    }

    fun getItemName(pos: Int): String {
        return dataList[pos].value
    }
}
