/*
 * Tests the three tabs of WinPlanActivity after a sign-in against the ServerStub: the plan tab's
 * bet rows and auto-betting switch, the modify tab's editable amounts, and the history tab's
 * paging, refresh and result sums. Rows are read by binding them by hand through each fragment's
 * adapter, so rows off screen can be checked too. Stored amounts are read back through the
 * Retrofit service to confirm what the server kept. Most checks wait on toasts or list sizes,
 * because answers arrive on other threads.
 */
package com.jalderio.autobetting

import android.net.ConnectivityManager
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.jalderio.autobetting.model.BetInfoBean
import com.jalderio.autobetting.model.BetInfoGroup
import com.jalderio.autobetting.model.HistoriscalBean
import com.jalderio.autobetting.model.HistoriscalGroup
import com.jalderio.autobetting.model.ProgramBean
import com.jalderio.autobetting.model.SystemBean
import com.jalderio.autobetting.model.requestBodyBean.GameCodeBean
import com.jalderio.autobetting.persistent.UserRepo
import com.jalderio.autobetting.persistent.preference.DataHold
import com.jalderio.autobetting.service.RetrofitService
import com.jalderio.autobetting.ui.win_plan.WinPlanActivity
import com.jalderio.autobetting.ui.win_plan.historiscal.HistoriscalFargment
import com.jalderio.autobetting.ui.win_plan.historiscal.NumberImagesAdapter
import com.jalderio.autobetting.ui.win_plan.modify.ModifyFragment
import com.jalderio.autobetting.ui.win_plan.plan.PlanFragment
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

class TabsTest : AppTest() {

    /**
     * FragmentStateAdapter tags each fragment f plus its item id, which is the position by
     * default.
     */
    private inline fun <reified T : Fragment> WinPlanActivity.page(tab: Int, position: Int): T {
        findViewById<View>(tab).performClick()
        // Waits for the view as well, since the fragment can be added before its view is made.
        waitUntil { supportFragmentManager.findFragmentByTag("f$position")?.view != null }
        return supportFragmentManager.findFragmentByTag("f$position") as T
    }

    /** Binds row [position] of the fragment's list to a new holder, as the list does on screen. */
    private fun Fragment.row(list: Int, position: Int): View {
        // The adapter is cast to a raw holder type so createViewHolder and bindViewHolder accept
        // any holder.
        val recycler = requireView().findViewById<RecyclerView>(list)
        @Suppress("UNCHECKED_CAST")
        val adapter = recycler.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // The holder is never attached to the RecyclerView, so binding it leaves the list on
        // screen unchanged.
        val holder = adapter.createViewHolder(recycler, adapter.getItemViewType(position))
        adapter.bindViewHolder(holder, position)
        return holder.itemView
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun Fragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()

    @Test
    fun planTabShowsBetsAndItsSwitchSendsTheSetting() {
        val winPlan = signIn()
        val plan = winPlan.page<PlanFragment>(R.id.tv_plan, 0)
        // Five list items; bet rows are read from position 1.
        waitUntil { plan.contentAdapter.dataList.size == 5 }
        assertEquals("下注期號: 20261212025", plan.text(R.id.tv_betting_period))
        assertEquals("循环状态: 循环开启", plan.text(R.id.tv_autoBetting))
        // Row 1 holds the first bet: play type, program, period, amount 10.0 and total 30.0.
        val row = plan.row(R.id.rc_content, 1)
        assertEquals(listOf("冠亚和", "冠亚和小", "20261212025", "10.0", "30.0"),
            listOf(R.id.tv_playTypeName, R.id.tv_programName, R.id.tv_period, R.id.tv_amount, R.id.tv_totalAmount).map { row.text(it) })

        val switch = plan.requireView().findViewById<Switch>(R.id.switch1)
        assertTrue(switch.isChecked)
        switch.performClick()
        // The toast marks the server's answer; the status text must follow it.
        waitUntil { ShadowToast.getTextOfLatestToast() == "已关闭循环" }
        assertEquals("循环状态: 循环关闭", plan.text(R.id.tv_autoBetting))
        // Refresh reloads the program info, and the switch then follows the stored setting.
        winPlan.findViewById<View>(R.id.tv_Refresh).performClick()
        waitUntil { UserRepo.commonProgramInfo.value?.programDaySetting?.autoBetting == false }
        assertFalse(switch.isChecked)
    }

    @Test
    fun betStatusGivesTextAndColour() {
        val plan = signIn().page<PlanFragment>(R.id.tv_plan, 0)
        waitUntil { plan.contentAdapter.dataList.size == 5 }
        // A PENDING bet is added as row 5, which the expected list gives empty text and black.
        plan.contentAdapter.dataList.add(BetInfoGroup(0, BetInfoBean("冠亚和", "冠亚和小", "1", 1.0, 1.0, "PENDING")))
        fun colour(id: Int) = ContextCompat.getColor(plan.requireContext(), id)
        val expected = listOf(
            "投注成功" to colour(R.color.colorText05), "投注失败" to colour(R.color.colorRed),
            "主动关闭" to colour(R.color.colorBlack), "本期未投" to colour(R.color.colorBlack), "" to colour(R.color.colorBlack)
        )
        // Rows 1 to 4 carry the statuses from the server's data and row 5 the added one; each
        // needs its text and colour.
        expected.forEachIndexed { index, (text, colour) ->
            val status = plan.row(R.id.rc_content, index + 1).findViewById<TextView>(R.id.tv_betStatus)
            assertEquals(text, status.text.toString())
            assertEquals(colour, status.currentTextColor)
        }
    }

    @Test
    fun switchFlipsBackWhenRefusedOrWithoutDaySetting() {
        val plan = signIn().page<PlanFragment>(R.id.tv_plan, 0)
        val switch = plan.requireView().findViewById<Switch>(R.id.switch1)
        // Day setting 11 from the data, with auto-betting on.
        waitUntil { plan.viewModel.id == 11 && switch.isChecked }
        // An id the server refuses: its message comes back and the switch flips back to on.
        plan.viewModel.id = 999
        switch.performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "方案设定不存在" }
        assertTrue(switch.isChecked)

        // With a null id, the switch must also return to on.
        plan.viewModel.id = null
        switch.performClick()
        settle()
        assertTrue(switch.isChecked)
    }

    /**
     * Blocking read of the server's amounts for fs5fbtpk10, keyed by program id.
     */
    private fun storedAmounts(): Map<Int, Double> = runBlocking {
        RetrofitService.serveService(false)!!.userProgram(GameCodeBean("fs5fbtpk10")).data!!.associate { it.id to it.betAmount }
    }

    @Test
    fun modifyTabListsProgramsByIdAndSubmitsEditedAmounts() {
        val modify = signIn().page<ModifyFragment>(R.id.tv_modify_plan, 1)
        waitUntil { modify.modifyAdapter.dataList.size == 2 }
        // Programs 101 and 102, in that order.
        assertEquals(listOf(101, 102), modify.modifyAdapter.dataList.map { it.modifyBean!!.id })
        val row = modify.row(R.id.rc_content, 0)
        assertEquals("冠亚和小", row.text(R.id.tv_guanya))
        val amount = row.findViewById<EditText>(R.id.tv_fromGold)
        assertTrue(amount.isFocusable)
        // The new amount is taken on IME done: 101 becomes 15.0 while 102 keeps 20.0.
        amount.setText("15")
        amount.onEditorAction(EditorInfo.IME_ACTION_DONE)
        modify.requireView().findViewById<View>(R.id.btn_on).performClick()
        // Each round asks the server again until the submitted amounts are stored.
        waitUntil { storedAmounts() == mapOf(101 to 15.0, 102 to 20.0) }

        // frontEndUserBetAmountRevised set to false through systemMessage makes rows bound
        // afterwards uneditable.
        UserRepo.systemMessage.value = UserRepo.systemMessage.value!!.copy(userSetting = SystemBean.UserSetting(false))
        assertFalse(modify.row(R.id.rc_content, 0).findViewById<EditText>(R.id.tv_fromGold).isFocusable)
    }

    @Test
    fun refusedAmountStopsTheSubmitWithItsMessage() {
        val modify = signIn().page<ModifyFragment>(R.id.tv_modify_plan, 1)
        waitUntil { modify.modifyAdapter.dataList.size == 2 }
        // 0.0 for 101 is refused with its message.
        modify.modifyAdapter.dataList[0].modifyBean!!.betAmount = 0.0
        modify.modifyAdapter.dataList[1].modifyBean!!.betAmount = 33.0
        // Nothing is stored, not even 102's 33.0, so both keep 10.0 and 20.0.
        modify.requireView().findViewById<View>(R.id.btn_on).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "投注金额必须大于0" }
        // The amounts on the server are unchanged.
        assertEquals(mapOf(101 to 10.0, 102 to 20.0), storedAmounts())
    }

    @Test
    fun historyTabLoadsPagesUntilTheLastAndReloadsOnRefresh() {
        val winPlan = signIn()
        val history = winPlan.page<HistoriscalFargment>(R.id.tv_historical_info, 2)
        // rows is the adapter's own list, so later size checks see each load.
        val rows = history.historiscalAdapter.dataList
        // The first page holds 10 rows.
        waitUntil { rows.size == 10 }
        settle() // a refresh from before (DataHold.isRefresh keeps its last value) reloads page 1 too
        val row = history.row(R.id.sp_content, 0)
        // Row 0 is the newest issue, whose shown sum is 13.
        assertEquals("期号: 20261212025", row.text(R.id.tv_nu))
        assertEquals("2026-12-12 11:00:00", row.text(R.id.tv_day_time))
        assertEquals("冠亚和: 13", row.text(R.id.tv_gameResult))

        val refreshLayout = history.requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        // A load-more without network gets no page; the refresh after it still replaces the rows.
        val connectivity = winPlan.getSystemService(ConnectivityManager::class.java)
        val network = connectivity.activeNetworkInfo
        // Load-more runs offline; the network returns before the refresh, which must leave 10 rows
        // again.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        refreshLayout.autoLoadMore()
        settle(1000)
        shadowOf(connectivity).setActiveNetworkInfo(network)
        DataHold.isRefresh.postValue(Unit)
        settle(1000)
        assertEquals(10, rows.size)

        // Pages of 10: 20 rows after page two, 25 after page three, the last, which holds 5.
        for (expected in listOf(20, 25)) {
            refreshLayout.autoLoadMore()
            settle(1000)
            // Loading must have ended as well, so the next load-more can start.
            waitUntil { rows.size == expected && !refreshLayout.isLoading }
        }
        // The last page asks for nothing more.
        refreshLayout.autoLoadMore()
        // Load-more on the last page must add nothing.
        settle()
        assertEquals(25, rows.size)
        // The last row is the oldest issue, 20261212001.
        assertEquals("20261212001", rows.last().data!!.issueNo)

        // A refresh goes back to page 1 and its 10 rows.
        DataHold.isRefresh.postValue(Unit)
        waitUntil { rows.size == 10 }
    }

    @Test
    fun historyRowsCountMissingNumbersAsZero() {
        val history = signIn().page<HistoriscalFargment>(R.id.tv_historical_info, 2)
        waitUntil { history.historiscalAdapter.dataList.size == 10 }
        // Swaps the current program and row 0, then reads the sum text the adapter gives for that
        // game.
        fun sumOf(gameCode: String, result: List<String>?): String {
            UserRepo.currentProgram.value = ProgramBean(gameCode, gameCode)
            // A null result list stores a group with no data.
            history.historiscalAdapter.dataList[0] = HistoriscalGroup(0, result?.let { HistoriscalBean(gameCode, "1", it, "") })
            return history.row(R.id.sp_content, 0).text(R.id.tv_gameResult)
        }
        // One number 3 gives 3 and an empty list gives 0; fs5fbtk3 uses its own label and null
        // gives 0; for fs5fbtbjkl8, null and empty give the same text.
        assertEquals("冠亚和: 3", sumOf("fs5fbtpk10", listOf("3")))
        assertEquals("冠亚和: 0", sumOf("fs5fbtpk10", emptyList()))
        assertEquals("和值: 0", sumOf("fs5fbtk3", null))
        assertEquals(sumOf("fs5fbtbjkl8", null), sumOf("fs5fbtbjkl8", emptyList()))
    }

    @Test
    @Config(qualifiers = "h900dp") // room for the rows of both lists
    fun refreshWithoutAnAnswerLeavesNoStaleRows() {
        val winPlan = signIn()
        val plan = winPlan.page<PlanFragment>(R.id.tv_plan, 0)
        waitUntil { plan.contentAdapter.dataList.size == 5 }
        val modify = winPlan.page<ModifyFragment>(R.id.tv_modify_plan, 1)
        waitUntil { modify.modifyAdapter.dataList.size == 2 }
        // Both lists start filled; with nothing answering, the refresh must still clear them
        // rather than keep the old rows.
        server.stop()
        DataHold.isRefresh.postValue(Unit)
        settle()
        // childCount counts rows laid out on screen, not items in the list.
        fun Fragment.rowsShown() = requireView().findViewById<RecyclerView>(R.id.rc_content).childCount
        assertEquals(0, modify.rowsShown())
        // Back to the plan tab so its list lays out again before counting.
        winPlan.page<PlanFragment>(R.id.tv_plan, 0)
        settle(100)
        assertEquals(0, plan.rowsShown())
    }

    @Test
    fun kuaiLe8RowsReadAsASum() {
        val winPlan = signIn()
        val history = winPlan.page<HistoriscalFargment>(R.id.tv_historical_info, 2)
        // Item 2 of the spinner selects fs5fbtbjkl8, the game the wait below looks for.
        winPlan.findViewById<Spinner>(R.id.tv_lottery_sort).setSelection(2)
        waitUntil { history.historiscalAdapter.dataList.firstOrNull()?.data?.gameCode == "fs5fbtbjkl8" }
        val result = history.historiscalAdapter.dataList[0].data!!.gameResult
        val row = history.row(R.id.sp_content, 0)
        // The sum text is the last number of the result.
        assertEquals("和值: ${result.last()}", row.text(R.id.tv_gameResult))
        val balls = (row.findViewById<RecyclerView>(R.id.rc_images).adapter as NumberImagesAdapter).dataList!!
        // Balls read as first + second + third = fourth: type 0 gives the number, other types
        // their sign.
        assertEquals(listOf(result[0], "+", result[1], "+", result[2], "=", result[3]),
            balls.map { if (it.type == 0) it.number.toString() else it.special })
    }
}
