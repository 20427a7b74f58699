/*
 * Points the app at a MockWebServer to check how failures reach the screen: HTTP errors, 403s,
 * body code 500, timeouts, unknown hosts and no network, each ending in a dialog with fixed text.
 * Setting UserRepo.baseUrl before launching SignActivity sends its requests to the mock. Two tests
 * call the Retrofit services directly, one to check cookie and Authorization headers and one to
 * read results from the configured server.
 */
package com.jalderio.autobetting

import android.net.ConnectivityManager
import android.view.View
import com.jalderio.autobetting.persistent.UserRepo
import com.jalderio.autobetting.service.RetrofitService
import com.jalderio.autobetting.ui.sign.SignActivity
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/** Answers that the server stand-in never gives come from a MockWebServer. */
class ErrorsTest : AppTest() {

    /**
     * JUnit makes one test instance per test, so each test gets its own server, shut down by
     * stopMock.
     */
    private val mock = MockWebServer()

    @After
    fun stopMock() {
        mock.shutdown()
    }

    /**
     * The HTTP status stays 200, so only the body's code and message vary.
     */
    private fun answer(code: Int, message: String) = MockResponse().setBody("""{"code":$code,"message":"$message"}""")

    /** Opens the sign-in screen, whose system check is answered by [answers]. */
    private fun signWith(vararg answers: MockResponse): SignActivity {
        // Queued before launch because the sign screen's check goes out as it starts; the mock
        // answers requests in queue order.
        answers.forEach { mock.enqueue(it) }
        UserRepo.baseUrl = mock.url("/").toString()
        return launch(SignActivity.getIntent(RuntimeEnvironment.getApplication())) as SignActivity
    }

    @Test
    fun httpErrorShowsItsBodyAndOneDialogAtATime() {
        val body = """{"code":0,"message":"bad gateway"}"""
        // Two 502s: one for the check on launch, one for the sign-in that follows.
        val sign = signWith(MockResponse().setResponseCode(502).setBody(body), MockResponse().setResponseCode(502).setBody(body))
        // The dialog shows the raw body as its text.
        dialogWith(body)
        sign.text(R.id.et_account, "demo")
        sign.text(R.id.et_password, "demo123")
        sign.findViewById<View>(R.id.bnt_sign).performClick()
        // The second request is the sign-in.
        waitUntil { mock.requestCount == 2 }
        settle()
        // Both requests fail with the same body, yet exactly one showing dialog may hold it.
        assertEquals(1, showingDialogs().count { body in textsOf(it) })
    }

    @Test
    fun forbiddenKeepsTheUserSignedIn() {
        // Set before launch; a 403 whose message is Forbidden must leave it in place.
        UserRepo.token = "token"
        signWith(answer(403, "Forbidden"))
        dialogWith("您没有权限进行该操作")
        assertEquals("token", UserRepo.token)
    }

    @Test
    fun other403ShowsItsMessageThenSignsOut() {
        UserRepo.token = "token"
        val sign = signWith(answer(403, "登录已失效"))
        // Confirming the dialog must restart SignActivity and leave the token an empty string.
        dialogWith("登录已失效").findViewById<View>(R.id.tv_confirm).performClick()
        follow(sign, SignActivity::class.java)
        assertEquals("", UserRepo.token)
    }

    @Test
    fun bodyCode500ShowsTheBulletin() {
        // Body code 500 on an HTTP 200 brings the maintenance text, not the message sent.
        signWith(answer(500, "维护中"))
        dialogWith("系统维护中，请稍后再试")
    }

    @Test
    fun timeoutShowsItsText() {
        // The mock takes the request but never answers, so the client's timeout fires.
        signWith(MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE))
        dialogWith("连线逾时，请稍后再试")
    }

    @Test
    fun unknownHostShowsItsText() {
        // The .invalid domain never resolves, giving the unknown-host case without the mock.
        UserRepo.baseUrl = "http://nohost.invalid/"
        launch(SignActivity.getIntent(RuntimeEnvironment.getApplication()))
        dialogWith("无法连接服务器")
    }

    @Test
    fun noNetworkShowsItsTextAndSignInWaitsForIt() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val network = connectivity.activeNetworkInfo
        // The shadow drops the active network; the original is kept to restore it later.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val sign = signWith()
        dialogWith("当前无网络，请检查网络设置")
        sign.text(R.id.et_account, "demo")
        sign.text(R.id.et_password, "demo123")
        sign.findViewById<View>(R.id.bnt_sign).performClick()
        settle()
        // While offline, no activity is started and no service is made.
        assertNull(shadowOf(sign).nextStartedActivity)
        assertNull(RetrofitService.serveService)

        shadowOf(connectivity).setActiveNetworkInfo(network)
        // Read again after the network returns, the service must now exist.
        assertNotNull("the service is made once the network is back", RetrofitService.serveService)
    }

    @Test
    fun loadingDialogShowsWhileTheRequestRuns() {
        // A one-second delay keeps the request running long enough for the loading dialog to
        // appear and then close.
        signWith(answer(200, "ok").setBodyDelay(1, TimeUnit.SECONDS))
        waitUntil { showingDialogs().isNotEmpty() }
        waitUntil { showingDialogs().isEmpty() }
        // Only the one queued request was sent.
        assertEquals(1, mock.requestCount)
    }

    @Test
    fun sessionCookieIsKeptAndTokenSentAsBearer() {
        UserRepo.baseUrl = mock.url("/").toString()
        // Three answers in order: a session cookie, a 403, then a plain 200.
        mock.enqueue(answer(200, "ok").addHeader("Set-Cookie", "SID=abc; Path=/"))
        mock.enqueue(answer(403, "Forbidden"))
        mock.enqueue(answer(200, "ok"))
        runBlocking {
            // The first call goes out with no token and no stored cookie.
            RetrofitService.serveService(false)!!.logout()
            UserRepo.token = "token"
            RetrofitService.serveService(false)!!.logout()
            RetrofitService.serveService(false)!!.logout()
        }
        val first = mock.takeRequest()
        assertNull(first.getHeader("Authorization"))
        // On the first request the cookie header is the text null rather than absent.
        assertEquals("null", first.getHeader("cookie"))
        val second = mock.takeRequest()
        assertEquals("Bearer token", second.getHeader("Authorization"))
        // The second request carries the token as a Bearer header and the cookie from the first
        // answer.
        assertEquals("SID=abc", second.getHeader("cookie"))
        // After the 403, the third request's cookie header is empty.
        assertEquals("", mock.takeRequest().getHeader("cookie"))
    }

    @Test
    fun noUBaseUrlServiceGivesTheLatestAndTheLast50Results() {
        // Points UserRepo.baseUrl at the configured URL where the ServerStub listens.
        UserRepo.baseUrl = BuildConfig.URL_ARRAY[0]
        val body = """{"gameCode":"fs5fbtk3"}""".toRequestBody("application/json".toMediaType())
        runBlocking {
            // The newest issue of fs5fbtk3 in the server's data.
            assertEquals("20261212012", RetrofitService.noUBaseUrlService.getLatestGame(body).data!!.issueNo)
            val last = RetrofitService.noUBaseUrlService.getLast50(body).data!!
            assertEquals(12, last.size)
            // Issue numbers are compared as strings, which matches numeric order for equal-length
            // numbers such as 20261212012; each pair must put the newer first.
            assertTrue(last.zipWithNext().all { (newer, older) -> newer.issueNo > older.issueNo })
        }
    }
}
