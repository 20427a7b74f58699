/*
 * Drives the signed-in main screen from signIn() through its header, game spinner, sum label,
 * links, dialogs, back key and tabs. Each test reads results both from the views and from
 * UserRepo's live values, so clicks are checked by what they change in shared app state and not
 * only on screen.
 */
package com.jalderio.autobetting

import android.content.Intent
import android.graphics.BlendModeColorFilter
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.jalderio.autobetting.model.LotterInfoBean
import com.jalderio.autobetting.persistent.UserRepo
import com.jalderio.autobetting.ui.sign.SignActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class WinPlanTest : AppTest() {

    @Test
    fun headShowsDrawBalanceAndProfitAndSpinnerSwitchesProgram() {
        val winPlan = signIn()
        // The header fills in asynchronously, so the balls and texts are read only once the issue
        // number shows the expected draw.
        waitUntil { winPlan.textOf(R.id.tv_lotto_nu).endsWith("20261212025") }
        assertEquals(listOf(9, 4, 2, 5, 8, 1, 10, 7, 3, 6), winPlan.nuAdapter.dataList)
        // The ball colours are read below through getChildAt, which returns only children that the
        // RecyclerView has already laid out.
        settle(100)
        val balls = winPlan.findViewById<RecyclerView>(R.id.rc_draw_number)
        // The cast assumes each ball's background tint was set as a BlendModeColorFilter; a filter
        // of any other kind would throw ClassCastException here.
        fun tint(index: Int) = (balls.getChildAt(index).findViewById<ImageView>(R.id.ll_bg).drawable
            .colorFilter as BlendModeColorFilter).color
        assertNotEquals("each number keeps its own colour", tint(0), tint(1))
        // For fs5fbtpk10 the sum adds only the first two balls of the list above: 9 + 4 = 13.
        assertEquals("冠亚和: 13", winPlan.textOf(R.id.tv_lotto_sum))
        assertEquals("账户余额: 1520.5", winPlan.textOf(R.id.tv_income))
        assertEquals("今日盈亏: 128.5", winPlan.textOf(R.id.tv_income02))
        assertEquals("您好 demo", winPlan.textOf(R.id.tv_userName))

        val spinner = winPlan.findViewById<Spinner>(R.id.tv_lottery_sort)
        assertEquals(listOf("极速赛车", "极速快三", "北京快乐8"), winPlan.spinnerData)
        // Index 1 is the second spinner entry, 极速快三, which is expected to switch currentProgram to
        // fs5fbtk3 and reload that game's program info.
        spinner.setSelection(1)
        waitUntil { UserRepo.currentProgram.value?.gameCode == "fs5fbtk3" }
        waitUntil { UserRepo.commonProgramInfo.value?.programDaySetting?.id == 12 }

        // Refresh starts over from the first program.
        winPlan.findViewById<View>(R.id.tv_Refresh).performClick()
        waitUntil { UserRepo.currentProgram.value?.gameCode == "fs5fbtpk10" }
    }

    @Test
    fun sumFollowsTheGameCode() {
        val winPlan = signIn()
        // Setting lotterInfoData directly skips the network, and the label is read on the very
        // next line, so its observer must update the text synchronously.
        fun sumOf(gameCode: String, balls: List<String>?): String {
            winPlan.viewModel.lotterInfoData.value = LotterInfoBean(gameCode, "1", balls)
            return winPlan.textOf(R.id.tv_lotto_sum)
        }
        assertEquals("和值: 6", sumOf("fs5fbtk3", listOf("1", "2", "3")))
        assertEquals("和值: 15", sumOf("fs5fbt11x5", listOf("1", "2", "3", "4", "5")))
        // The expected 15 is not the total of all four numbers, which is 30, so this game sums
        // only part of the list.
        assertEquals("和值: 15", sumOf("fs5fbtbjkl8", listOf("3", "5", "7", "15")))
        // The third number is ignored: 3 + 8 = 11.
        assertEquals("冠亚和: 11", sumOf("fs5fbtpk10", listOf("3", "8", "1")))
        // Missing numbers count as 0; an empty list reads as a missing one.
        assertEquals("冠亚和: 3", sumOf("fs5fbtpk10", listOf("3")))
        assertEquals("和值: 0", sumOf("fs5fbtk3", null))
        // Only equality is asserted here, so the exact label for this game stays open.
        assertEquals(sumOf("fs5fbtbjkl8", null), sumOf("fs5fbtbjkl8", emptyList()))
    }

    @Test
    fun webLinkHelpAndBack() {
        val winPlan = signIn()
        winPlan.findViewById<View>(R.id.ll_web).performClick()
        // nextStartedActivity removes the intent it returns, which lets the assertNull after the
        // second click see only activities started since then.
        val web = shadowOf(winPlan).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, web.action)
        assertEquals("http://localhost:8080/", web.dataString)

        // The !! assumes the system message has already loaded; clearing hostUrl should turn the
        // click into a toast instead of a browser intent.
        UserRepo.systemMessage.value = UserRepo.systemMessage.value!!.copy(hostUrl = null)
        winPlan.findViewById<View>(R.id.ll_web).performClick()
        settle(100)
        assertEquals("网站没有url", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(winPlan).nextStartedActivity)

        winPlan.findViewById<View>(R.id.ll_help).performClick()
        val help = dialogWith("自动投注：选择方案后开启循环，系统会按方案每期自动下注。")
        help.findViewById<View>(R.id.tv_down).performClick()
        assertFalse(help.isShowing)

        // Returning true means the key was consumed: the first back press only shows the toast and
        // leaves the screen open.
        assertTrue(winPlan.onKeyDown(KeyEvent.KEYCODE_BACK, null))
        settle(100)
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(winPlan.isFinishing)
    }

    @Test
    fun signOutAsksThenLogsOutAndStopsAutoSignIn() {
        val winPlan = signIn()
        winPlan.findViewById<View>(R.id.ll_sign_out).performClick()
        val cancelled = dialogWith("确定要登出吗？")
        cancelled.findViewById<View>(R.id.tv_cancel).performClick()
        assertFalse(cancelled.isShowing)
        // Cancelling must neither log out nor navigate away.
        assertNull(shadowOf(winPlan).nextStartedActivity)

        winPlan.findViewById<View>(R.id.ll_sign_out).performClick()
        dialogWith("确定要登出吗？").findViewById<View>(R.id.tv_confirm).performClick()
        val sign = follow(winPlan, SignActivity::class.java)
        // Confirming clears the token and turns off keep-logged-in, so the sign screen checked
        // below must not start another screen by itself.
        assertEquals("", UserRepo.token)
        assertFalse(UserRepo.isKeepLogged)
        settle()
        assertNull(shadowOf(sign).nextStartedActivity)
    }

    @Test
    fun tabsSwitchThePager() {
        val winPlan = signIn()
        val pager = winPlan.findViewById<ViewPager2>(R.id.vp_content)
        val plan = winPlan.findViewById<TextView>(R.id.tv_plan)
        val modify = winPlan.findViewById<TextView>(R.id.tv_modify_plan)
        val history = winPlan.findViewById<TextView>(R.id.tv_historical_info)
        // Tabs map to pager pages 0, 1 and 2. This click order visits every tab and returns to
        // page 0, checking that each click also deselects the tab that was active before.
        modify.performClick()
        assertEquals(1, pager.currentItem)
        assertTrue(modify.isSelected && !plan.isSelected)
        history.performClick()
        assertEquals(2, pager.currentItem)
        assertTrue(history.isSelected && !modify.isSelected)
        plan.performClick()
        assertEquals(0, pager.currentItem)
        assertTrue(plan.isSelected && !history.isSelected)
    }
}
