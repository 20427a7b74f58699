package com.jalderio.autobetting.util

import android.net.Uri
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt

object PingUtil {

    /**
     * Pings the host of [url] [count] times, waiting at most [timeout] seconds for each reply.
     * Answers the average round trip in ms (at least 1), or 0 when no reply comes.
     */
    fun getAvgRTT(url: String, count: Int, timeout: Int): Int {
        // A URL without a host, such as a bare path, gives 0 without running ping.
        val host = Uri.parse(url).host ?: return 0
        return try {
            val process = ProcessBuilder("ping", "-c", "$count", "-W", "$timeout", host)
                .redirectErrorStream(true).start()
            val output = process.inputStream.bufferedReader().readText()
            // A timeout or a non-zero exit, as when no reply came, gives 0; count 3 and timeout 2
            // allow (3 + 1) × 2 = 8 s.
            if (!process.waitFor((count + 1L) * timeout, TimeUnit.SECONDS) || process.exitValue() != 0) return 0
            // "rtt min/avg/max/mdev = 0.031/0.045/0.059/0.014 ms"
            val avg = Regex("= [\\d.]+/([\\d.]+)/").find(output)?.groupValues?.get(1)?.toDouble() ?: return 0
            // An average below half a millisecond would round to 0, which already means no reply,
            // so it is raised to 1.
            avg.roundToInt().coerceAtLeast(1)
        } catch (e: Exception) {
            LogUtil.e("PingUtil: $e")
            0
        }
    }
}
