/*
 * Drives the sign-in screen against the ServerStub: the start without an answering server, the
 * update prompt, successful and refused sign-ins, empty-field checks, the remembered password with
 * its eye toggle, and a kept login that signs in by itself. Most tests reach the screen through
 * openSign, so the launcher activity's start-up runs first.
 */
package com.jalderio.autobetting

import android.content.Intent
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.TextView
import com.jalderio.autobetting.persistent.UserPreference
import com.jalderio.autobetting.persistent.UserRepo
import com.jalderio.autobetting.ui.sign.SignActivity
import com.jalderio.autobetting.ui.win_plan.WinPlanActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.server.ServerStub
import java.io.File
import java.net.URI

class SignTest : AppTest() {

    @Test
    fun noAnsweringServerShowsDialogAndDismissingOpensSign() {
        // URL_ARRAY can be written to, so the first entry points at a host that never resolves,
        // and finally restores it because the array outlives the test.
        val configured = BuildConfig.URL_ARRAY[0]
        BuildConfig.URL_ARRAY[0] = "http://nohost.invalid/"
        try {
            val main = launchApp()
            dialogWith("連線服務器失敗").findViewById<View>(R.id.tv_confirm).performClick()
            follow(main, SignActivity::class.java)
            // With no server answering, no base URL is chosen.
            assertEquals("", UserRepo.baseUrl)
        } finally {
            BuildConfig.URL_ARRAY[0] = configured
        }
    }

    @Test
    fun otherServerVersionShowsUpdatePromptWhoseButtonOpensDownload() {
        // Restarts the server on the same port with data naming Android version 2.0.0, which the
        // test expects to differ from the app's own.
        server.stop()
        val data = File.createTempFile("data", ".json")
        data.writeText(dataFile.readText().replace("\"androidVersion\": \"1.0.0\"", "\"androidVersion\": \"2.0.0\""))
        server = ServerStub(data).start(URI(BuildConfig.URL_ARRAY[0]).port)
        // Saved credentials with keep-logged on, so the last assertion can show that the update
        // prompt holds back the automatic sign-in.
        UserRepo.isKeepLogged = true
        UserRepo.account = "demo"
        UserRepo.password = "demo123"

        val sign = openSign()
        dialogWith("发现新版本，请下载更新").findViewById<View>(R.id.bt_update).performClick()
        val download = shadowOf(sign).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, download.action)
        // The download link comes from the server's data.
        assertEquals("http://localhost:8080/download/autobetting.apk", download.dataString)
        settle()
        assertNull("no auto sign-in while an update is due", shadowOf(sign).nextStartedActivity)
    }

    @Test
    fun signInStoresTokenAndProfileAndOpensWinPlan() {
        signIn()
        assertTrue(UserRepo.token.isNotEmpty())
        assertTrue(UserRepo.isKeepLogged)
        // Balance and first program come from the server's data for demo.
        assertEquals(1520.5, UserPreference.getOwnProfile().balance, 0.0)
        assertEquals("fs5fbtpk10", UserRepo.currentProgram.value!!.gameCode)
        // The push key recorded for demo must equal the app's firebase token.
        assertEquals(UserRepo.firebase_token, server.pushKeys["demo"])
    }

    @Test
    fun emptyAccountThenEmptyPasswordToastAndSendNothing() {
        val sign = openSign()
        // Each click is followed by a settle so its toast can be read.
        settle()
        sign.findViewById<View>(R.id.bnt_sign).performClick()
        settle(100)
        assertEquals("帐号不可为空", ShadowToast.getTextOfLatestToast())
        sign.text(R.id.et_account, "demo")
        sign.findViewById<View>(R.id.bnt_sign).performClick()
        settle()
        assertEquals("密码不可为空", ShadowToast.getTextOfLatestToast())
        // No push key recorded and no activity started for either empty field.
        assertTrue(server.pushKeys.isEmpty())
        assertNull(shadowOf(sign).nextStartedActivity)
    }

    @Test
    fun refusedLoginShowsServerMessageAndStays() {
        val sign = openSign()
        sign.text(R.id.et_account, "demo")
        sign.text(R.id.et_password, "wrong")
        sign.findViewById<View>(R.id.bnt_sign).performClick()
        // The server's own refusal message is shown.
        dialogWith("帐号或密码错误")
        assertNull(shadowOf(sign).nextStartedActivity)
        assertEquals("", UserRepo.token)
    }

    @Test
    fun rememberPasswordFillsTheFormAndEyeTogglesThePassword() {
        val sign = openSign()
        val remember = sign.findViewById<TextView>(R.id.tv_remember_pass)
        settle()
        // createdFromResId tells which drawable the left compound drawable was made from.
        assertEquals(R.drawable.ic_check_off, shadowOf(remember.compoundDrawables[0]).createdFromResId)
        remember.performClick()
        settle(100)
        assertEquals(R.drawable.ic_check_on, shadowOf(remember.compoundDrawables[0]).createdFromResId)

        val password = sign.findViewById<TextView>(R.id.et_password)
        // The first eye click shows the password, the second hides it again.
        sign.findViewById<View>(R.id.im_eye).performClick()
        assertTrue(password.transformationMethod is HideReturnsTransformationMethod)
        sign.findViewById<View>(R.id.im_eye).performClick()
        assertTrue(password.transformationMethod is PasswordTransformationMethod)

        sign.text(R.id.et_account, "lucky")
        sign.text(R.id.et_password, "lucky888")
        sign.findViewById<View>(R.id.bnt_sign).performClick()
        follow(sign, WinPlanActivity::class.java)
        // With keep-logged off, the reopened screen is checked for a filled form rather than an
        // automatic sign-in.
        UserRepo.isKeepLogged = false
        val again = openSign()
        assertEquals("lucky", again.textOf(R.id.et_account))
        assertEquals("lucky888", again.textOf(R.id.et_password))
    }

    @Test
    fun keptLoginSignsInByItself() {
        // The login kept by signIn takes the reopened screen straight on to WinPlanActivity.
        signIn()
        val sign = openSign()
        follow(sign, WinPlanActivity::class.java)
        // The account field is not filled with demo on that way through.
        assertFalse(sign.textOf(R.id.et_account) == "demo")
    }
}
