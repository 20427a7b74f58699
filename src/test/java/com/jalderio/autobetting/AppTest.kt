/*
 * Base for the app's Robolectric tests. Before each test it starts a ServerStub on the configured
 * port and resets the static state that Robolectric keeps across tests. After each test it stops
 * the WinPlan timers, winds down every launched activity and stops the server. In between,
 * subclasses drive screens with launch and follow, find dialogs by their text, and use waitUntil
 * and settle to give the main looper time while requests run on other threads.
 */
package com.jalderio.autobetting

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.LiveData
import com.jalderio.autobetting.persistent.UserPreference
import com.jalderio.autobetting.persistent.UserRepo
import com.jalderio.autobetting.persistent.preference.DataHold
import com.jalderio.autobetting.service.RetrofitService
import com.jalderio.autobetting.ui.sign.SignActivity
import com.jalderio.autobetting.ui.win_plan.WinPlanActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import stubs.server.ServerStub
import java.io.File
import java.net.URI
import java.time.Duration

/**
 * Runs the app under Robolectric against the server stand-in, started in-process on the port of
 * BuildConfig.URL_ARRAY for each test.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    /**
     * Tests may replace it with a server on other data; stopServer stops whichever instance it
     * holds last.
     */
    lateinit var server: ServerStub

    /**
     * Open so a subclass can serve other data; read anew when each test starts.
     */
    open val dataFile = File("stubs/server/data.json")

    @Before
    fun startServer() {
        // Listens on the port of the first configured URL, so the app reaches it without other
        // settings.
        server = ServerStub(dataFile).start(URI(BuildConfig.URL_ARRAY[0]).port)
        // Static state lives as long as Robolectric's sandbox, across tests.
        UserPreference.instance.edit().clear().commit()
        UserRepo.currentProgram.value = null
        UserRepo.systemMessage.value = null
        UserRepo.baseUrl = ""
        // Robolectric clears the main looper between tests; a LiveData whose posted value was
        // cleared that way would take no more posts. What is still queued runs first.
        shadowOf(Looper.getMainLooper()).idle()
        // postValue queues a dispatch only while mPendingData equals NOT_SET, so setting it back
        // reopens each listed LiveData to new posts.
        val pending = LiveData::class.java.getDeclaredField("mPendingData").apply { isAccessible = true }
        val notSet = LiveData::class.java.getDeclaredField("NOT_SET").apply { isAccessible = true }.get(null)
        listOf(RetrofitService.isLoading, RetrofitService.isSmartRefresh, RetrofitService.error, DataHold.isRefresh,
            DataHold.isUpApk, UserRepo.currentProgram, UserRepo.systemMessage, UserRepo.commonProgramInfo
        ).forEach { pending.set(it, notSet) }
    }

    private val started = mutableListOf<ActivityController<out Activity>>()

    @After
    fun stopServer() {
        // Timers are stopped first so they queue no new work while the looper runs out.
        started.map { it.get() }.filterIsInstance<WinPlanActivity>().forEach { it.viewModel.stopTimer() }
        // Gives requests already sent 300 ms to finish before the activities go away.
        settle(300)
        // Each activity goes through pause, stop and destroy, in launch order.
        started.forEach { it.pause().stop().destroy() }
        server.stop()
    }

    /** Runs the main looper, clock moving, until [condition] holds. */
    fun waitUntil(condition: () -> Boolean) {
        // Wall-clock limit of 15 s; each round moves the looper's clock 20 ms and sleeps 10 ms so
        // network threads can answer.
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "condition not met in time" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
        // Runs whatever the last round left queued at the current time.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Lets requests under way finish. */
    fun settle(millis: Long = 600) {
        // With no condition, it runs for the full time; the looper's clock moves 20 ms per round
        // while real time moves at least 10 ms, so the fake clock runs ahead.
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
    }

    /** Launches the manifest's launcher activity, as the system does. */
    fun launchApp(): Activity {
        val context = RuntimeEnvironment.getApplication()
        // The !! fails the test if the manifest declares no launcher activity.
        return launch(context.packageManager.getLaunchIntentForPackage(context.packageName)!!)
    }

    fun launch(intent: android.content.Intent): Activity {
        // The class comes from the intent's component, so the intent must be explicit.
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        // setup() runs create, start, post-create, resume and visible; the controller is kept for
        // stopServer.
        return Robolectric.buildActivity(type, intent).also { started += it }.setup().get()
    }

    /** Waits for [from] to start an activity of [type], and launches it. */
    fun <T : Activity> follow(from: Activity, type: Class<T>): T {
        var intent: android.content.Intent? = null
        waitUntil {
            // nextStartedActivity also takes the intent off the queue, so each started activity
            // can be followed once.
            intent = shadowOf(from).nextStartedActivity
            intent != null
        }
        // Fails unless the started activity is exactly of [type].
        assertEquals(type.name, intent!!.component!!.className)
        return type.cast(launch(intent!!))!!
    }

    fun openSign(): SignActivity = follow(launchApp(), SignActivity::class.java)

    /**
     * Ends on WinPlanActivity after a settle, so its first requests have had time to answer.
     */
    fun signIn(account: String = "demo", password: String = "demo123"): WinPlanActivity {
        val sign = openSign()
        sign.text(R.id.et_account, account)
        sign.text(R.id.et_password, password)
        sign.findViewById<View>(R.id.bnt_sign).performClick()
        val winPlan = follow(sign, WinPlanActivity::class.java)
        settle()
        return winPlan
    }

    fun Activity.text(id: Int, value: String) = findViewById<TextView>(id).setText(value)

    fun Activity.textOf(id: Int): String = findViewById<TextView>(id).text.toString()

    /** Waits for a showing dialog whose texts include [text]. */
    fun dialogWith(text: String): Dialog {
        var found: Dialog? = null
        waitUntil {
            // lastOrNull picks the newest match while older dialogs with the same text are still
            // shown.
            found = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && text in textsOf(it) }
            found != null
        }
        return found!!
    }

    fun textsOf(dialog: Dialog): List<String> = allTexts(dialog.window!!.decorView)

    fun showingDialogs(): List<Dialog> = ShadowDialog.getShownDialogs().filter { it.isShowing }

    /**
     * Collects TextView texts depth-first; subclasses such as Button and EditText count, and other
     * leaf views give nothing.
     */
    fun allTexts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { allTexts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
