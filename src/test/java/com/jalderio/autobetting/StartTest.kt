/*
 * Checks that the manifest's launcher is MainActivity under AutoBettingApplication, that it moves
 * on to SignActivity, and that by then the first configured URL, whose server answers, is the base
 * URL and a push token is set.
 */
package com.jalderio.autobetting

import com.jalderio.autobetting.persistent.UserRepo
import com.jalderio.autobetting.ui.AutoBettingApplication
import com.jalderio.autobetting.ui.main.MainActivity
import com.jalderio.autobetting.ui.sign.SignActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class StartTest : AppTest() {

    @Test
    fun appStartsFromManifestAndPicksTheAnsweringServer() {
        val main = launchApp()
        assertTrue(main is MainActivity)
        assertTrue(main.application is AutoBettingApplication)
        follow(main, SignActivity::class.java)
        assertEquals(BuildConfig.URL_ARRAY[0], UserRepo.baseUrl)
        assertTrue(UserRepo.firebase_token.isNotEmpty())
    }
}
