// Starts the app under Robolectric, its host here: launches the manifest's launcher activity with its
// Application, follows each activity that the app starts, and prints each screen the app shows (the
// activity and the texts on it, and an open dialog's) until nothing changes for a few seconds.
// Run it as the README says; the normal test run leaves it out.
package start

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        var activity = launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        var shown = ""
        var quiet = 0
        // The loop stops after 60 unchanged polls, which is at least 3 seconds of real time at 50
        // ms each.
        while (quiet < 60) {
            // A dialog that was dismissed no longer counts as shown.
            val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
            val screen = "== ${activity.javaClass.simpleName}\n" + texts(activity.window.decorView).joinToString("\n") +
                (dialog?.let { "\n-- dialog\n" + texts(it.window!!.decorView).joinToString("\n") } ?: "")
            if (screen != shown) {
                println(screen)
                shown = screen
                quiet = 0
            } else {
                quiet++
            }
            // Advancing the paused main looper runs the posted and delayed tasks, while the real
            // sleep gives background threads time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(50)
            // Implicit intents, such as browser links, name no class, so they are skipped.
            shadowOf(activity).nextStartedActivity?.takeIf { it.component != null }?.let { activity = launch(it) }
        }
    }

    private fun launch(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        // setup() takes the activity through create, start and resume before its texts are read.
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    private fun texts(view: View): List<String> = when {
        // A hidden group hides all of its children's texts.
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
