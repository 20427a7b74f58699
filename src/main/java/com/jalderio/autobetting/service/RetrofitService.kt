/*
 * Builds Retrofit clients for the backend and reports network state, errors and loading through
 * LiveData that screens can observe. Every OkHttpClient chains the same interceptors: on the way
 * out they check connectivity, add the bearer token, then add the stored session cookie. On the
 * way back the session step reads the body's code to keep or clear the cookie, logging prints the
 * body, and the error step posts non-200 replies. The steps that read the body rebuild the
 * response from the read string, so later steps can read it again, and serveService builds a fresh
 * client on each access while noUBaseUrlService is built once.
 */
package com.jalderio.autobetting.service

import android.content.Context
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.jalderio.autobetting.model.ErrorResponse
import com.jalderio.autobetting.model.SingleLiveEvent
import com.jalderio.autobetting.persistent.UserRepo
import com.jalderio.autobetting.ui.AutoBettingApplication
import com.jalderio.autobetting.util.LogUtil
import com.jalderio.autobetting.util.NetWorkUtil
import okhttp3.Call
import okhttp3.EventListener
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.io.IOException
import java.nio.charset.Charset

object RetrofitService
{
    // Set true when a call starts and false when it ends, but only on clients made with
    // openLoading; the error step also clears it.
    var isLoading : MutableLiveData<Boolean> = MutableLiveData()
    // Receives the no-network error, non-200 replies and body codes 403 and 500; it is posted with
    // postValue because interceptors run off the main thread.
    var error : SingleLiveEvent<ErrorResponse> = SingleLiveEvent()
    // Cleared after every reply that reaches the session step and after any non-200 reply.
    var isSmartRefresh : MutableLiveData<Boolean> = MutableLiveData()
    val gson = GsonBuilder().setLenient().create()

    // Computed on each access, like serveService(openLoading): with no network it posts the error
    // and returns null, and a later access tries again.
    val serveService: ServeService? get() = run {
        if (!NetWorkUtil.isNetworkAvailable()){
            CheckNetWork()
            null
        }else{
            createRetrofit().create(ServeService::class.java)
        }

    }

    // With openLoading true the client gets the EventListener that drives isLoading; each call
    // builds a new Retrofit and OkHttpClient.
    fun serveService(openLoading : Boolean): ServeService? {
        return if (!NetWorkUtil.isNetworkAvailable()){
            CheckNetWork()
            null
        }else{
            createRetrofit(openLoading).create(ServeService::class.java)
        }
    }

    // Scalars is added before Gson, so String and primitive types are read as plain text and all
    // other types go to Gson.
    private fun createRetrofit(openLoading : Boolean = false) = Retrofit.Builder()
        .baseUrl(UserRepo.baseUrl)
        .addConverterFactory(ScalarsConverterFactory.create())
        .addConverterFactory(GsonConverterFactory.create())
        .client(createOkHttpClient(openLoading))
        .build()

    // Built on first access and then reused, so it keeps the base URL UserRepo held at that
    // moment; it is built even without a network, when createOkHttpClient only posts the error.
    val noUBaseUrlService: NoBaseUrlService by lazy { noBaseUrlCreateRetrofit().create(NoBaseUrlService::class.java) }
    private fun noBaseUrlCreateRetrofit() =
        Retrofit.Builder()
            .baseUrl(UserRepo.baseUrl)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .client(createOkHttpClient())
            .build()

    // Posts the no-network error but still returns a client. Interceptors run in the order added
    // for the request and in reverse for the response, so SessionInterceptor sees the reply first
    // and ExceptionInterceptor last.
    private fun createOkHttpClient(openLoading : Boolean = false): OkHttpClient {
        if (!NetWorkUtil.isNetworkAvailable()){
            CheckNetWork()
        }
        return OkHttpClient.Builder().apply {
            addInterceptor(NoConnectionInterceptor())
            addInterceptor(HeaderInterceptor())
            addInterceptor(ExceptionInterceptor())
            addInterceptor(LoggingInterceptor())
            addInterceptor(SessionInterceptor())

            if (openLoading){
                LogUtil.d("服務內部測試: 註冊")
                // callStart and callEnd bracket each call, so isLoading goes true and then false
                // around every request made through this client.
                eventListener(object : EventListener(){
                    override fun callStart(call: Call) {
                        isLoading.postValue(true)
                        super.callStart(call)
                    }

                    override fun callEnd(call: Call) {
                        LogUtil.d("服務內部測試: $call" )
                        isLoading.postValue(false)
                        super.callEnd(call)
                    }
                })
            }else{
                LogUtil.d("服務內部測試: 沒有註冊")
            }

        }.build()
    }

    enum class NetWorkStatus {
        CONNECTED_NETWORK,
        NO_NETWORK,
        TIMEOUT,
        CONNECTED_HOST_EEROR
    }

    class NoConnectionInterceptor : Interceptor {

        /**
         * Only posts the error; the request is still passed on down the chain.
         */
        override fun intercept(chain: Interceptor.Chain): Response {
            val original = chain.request()
            println("CheckNetWork -> 註冊")
            if (!NetWorkUtil.isNetworkAvailable()){
                println("CheckNetWork -> no network.")
                CheckNetWork()
            }
            return chain.proceed(original)
        }
    }

    class HeaderInterceptor : Interceptor
    {
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response
        {
            val original = chain.request()

            // Request customization: add request headers
            val requestBuilder = original.newBuilder()
            // A null or empty token sends no Authorization header, so calls made before login go
            // out without it.
            if (UserRepo.token.isNullOrEmpty().not()) //token != ''
                requestBuilder.addHeader("Authorization", "Bearer " + UserRepo.token)

            val request = requestBuilder.build()
            return chain.proceed(request)
        }
    }

    class ExceptionInterceptor : Interceptor {

        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            val response = chain.proceed(request)
            // Only status 200 counts as success here; any other code, including other 2xx codes,
            // posts an error.
            if (response.code != 200) {
                LogUtil.i("ExceptionInterceptor -> 錯誤代碼 " + response.code)
                LogUtil.i("ExceptionInterceptor -> 錯誤內容 " + response.body.toString())

                try {
                    // The whole body is loaded into the source's buffer and a clone of that buffer
                    // is read, so the body stays unread for the caller.
                    val jsonString = response.body?.source()?.apply {
                        request(Long.MAX_VALUE) // Buffer the entire body.
                    }?.buffer?.clone()?.readString(Charset.forName("UTF-8")).toString()
                    // A body that Gson can't parse throws here and falls to the catch, which posts
                    // code 1000 instead of the raw text.
                    Gson().fromJson(jsonString, com.jalderio.autobetting.model.ResponseBody::class.java)
                    error.postValue(ErrorResponse(response.code ,jsonString, true))
                    isLoading.postValue(false)
                    isSmartRefresh.postValue(false)
                } catch (e: Exception) {
                    e.stackTrace
                    error.postValue(ErrorResponse(1000,"Unknown Error" ))
                    isLoading.postValue(false)
                    isSmartRefresh.postValue(false)
                }
            }
            return response
        }
    }

    class SessionInterceptor : Interceptor {

        companion object {
            const val SESSION = "Session"
        }

        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            // The cookie header carries the stored session, or the text "null" when none has been
            // saved.
            var response = chain.proceed(
                chain.request()
                    .newBuilder()
                    .addHeader("cookie", getSession())
                    .build())

            isSmartRefresh.postValue(false)

            // string() consumes the body, so the reply is rebuilt from bodyString with the same
            // media type before it is returned.
            val bodyString = response.body?.string() ?: ""

            val mediaType = response.body?.contentType()
            try {
                // An empty or non-JSON body throws here or on reading its code, is only logged,
                // and leaves the stored session as it was.
                val responseBody = Gson().fromJson(bodyString, com.jalderio.autobetting.model.ResponseBody::class.java)

                // The business code in the body decides whether the session is kept
                when(responseBody.code){
                    // Both 403 and 500 clear the stored session by saving an empty string; 500
                    // also passes false as the error's third value.
                    403->{
                        error.postValue(ErrorResponse(responseBody.code, responseBody.message ?: "No messages"))
                        saveSessionToPreferences("")
                    }
                    500->{
                        error.postValue(ErrorResponse(responseBody.code, responseBody.message ?: "No messages", false))
                        saveSessionToPreferences("")
                    }
                    else->{
                        saveSession(response)
                    }
                }
            }catch (e:Exception){
                Log.d("OkHttp", String.format("string Exception : %s", e))
            }

            return response.newBuilder()
                .body(bodyString.toResponseBody(mediaType))
                .build()
        }

        private fun getSession() = AutoBettingApplication.instance.getSharedPreferences(SESSION, Context.MODE_PRIVATE).getString(SESSION, "null") ?: "null"

        private fun saveSession(response: Response) {
            val originalHeaders: List<String?> = response.headers.values("Set-Cookie")
            if (originalHeaders.isEmpty()) {
                return
            }

            val cookie = originalHeaders[0]
            // Only the first Set-Cookie header is kept, cut at its first semicolon: "SID=abc;
            // Path=/" stores "SID=abc".
            val session = cookie!!.substringBefore(";")
            saveSessionToPreferences(session)
        }

        private fun saveSessionToPreferences(session: String?) {
            val shared = AutoBettingApplication.instance.getSharedPreferences(SESSION, Context.MODE_PRIVATE)
            val editor = shared.edit()
            editor.putString(SESSION, session)
            // apply writes to disk in the background but updates memory at once, so the next
            // getSession already reads the new value.
            editor.apply()
        }
    }

    class LoggingInterceptor : Interceptor {

        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()

            val t1 = System.nanoTime()
            Log.d(
                "OkHttp", String.format(
                    "Sending request %s on %s%n%s",
                    request.url, chain.connection(), request.headers.newBuilder().removeAll("Authorization").build()
                )
            )

            val response = chain.proceed(request)

            val t2 = System.nanoTime()
            Log.d(
                "OkHttp", String.format(
                    "Received response for %s in %.1fms%n%s",
                    response.request.url, (t2 - t1) / 1e6, response.headers.newBuilder().removeAll("Set-Cookie").build()
                )
            )

            // Reading the body for the log consumes it, so the response is rebuilt from the string
            // as in SessionInterceptor.
            val bodyString = response.body?.string() ?: ""
            val mediaType = response.body?.contentType()
            Log.d("OkHttp", bodyString)
            return response.newBuilder()
                .body(bodyString.toResponseBody(mediaType))
                .build()
        }
    }

    // Posts an error with code 0; called from every place here that finds the network missing.
    internal fun CheckNetWork() {
        error.postValue(ErrorResponse(0, "当前无网路"))
    }



}
