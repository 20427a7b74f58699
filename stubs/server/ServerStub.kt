// Stand-in for the app's server, which cannot be had here. It answers every path of ServeService
// and NoBaseUrlService from one data file (stubs/server/data.json): accounts and passwords, login
// tokens and a session cookie, programs, bets and paged game results. Changes last while it runs.
// Every answer is HTTP 200 with the app's ResponseBody shape {code, message, data}.
package stubs.server

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jalderio.autobetting.BuildConfig
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URI
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.ceil

class ServerStub(dataFile: File) {

    private class Data(val system: JsonObject, val accounts: List<Account>, val results: Map<String, List<GameResult>>)

    private class Account(val account: String, val password: String, val balance: Double, val games: List<Game>)

    private class Game(
        val gameCode: String, val programName: String, val daySettingId: Int, var autoBetting: Boolean,
        val latestUserBetIssueNo: String, val winningAmount: Double, val programs: List<Program>,
        val bets: List<JsonObject>
    )

    private class Program(
        val id: Int, var gameCode: String?, val name: String, var betAmount: Double, val betPeriod: Int,
        val thresholdProfit: List<Int>, val thresholdAmount: List<Double>
    )

    private class GameResult(var gameCode: String?, val issueNo: String, val gameResult: List<String>, val openTime: String)

    private class Login(val account: Account, val session: String)

    private class Reply(val code: Int, val message: String, val data: Any? = null)

    private val gson = Gson()
    private val data: Data = gson.fromJson(dataFile.readText(), Data::class.java).apply {
        accounts.forEach { account -> account.games.forEach { game -> game.programs.forEach { it.gameCode = game.gameCode } } }
        results.forEach { (code, list) -> list.forEach { it.gameCode = code } }
    }
    private val logins = ConcurrentHashMap<String, Login>()
    private var server: HttpServer? = null

    /** The push key (authKey) that each account sent with its last login. */
    val pushKeys = ConcurrentHashMap<String, String>()

    fun start(port: Int): ServerStub {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
            createContext("/") { exchange -> handle(exchange) }
            start()
        }
        return this
    }

    fun stop() {
        server?.stop(0)
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trimStart('/')
        val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val reply = try {
            val body = if (text.isBlank()) JsonObject() else JsonParser.parseString(text).asJsonObject
            answer(path, body, exchange)
        } catch (e: RuntimeException) {
            Reply(400, "请求格式错误")
        }
        val bytes = gson.toJson(reply).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun answer(path: String, body: JsonObject, exchange: HttpExchange): Reply {
        if (path.startsWith("game-result/")) return gameResults(path, body)
        if (path == "frontend/login") return login(body, exchange)
        // The app reads the system settings before it signs in.
        if (path == "frontend/system-config/get") return Reply(200, "success", data.system)
        if (path != LOGOUT && path !in routes) return Reply(404, "找不到 $path")
        val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        val login = logins[token] ?: return Reply(403, "登录已失效，请重新登录")
        if (cookieSession(exchange) != login.session) return Reply(403, "会话已失效，请重新登录")
        if (path == LOGOUT) {
            logins.remove(token)
            return Reply(200, "已登出")
        }
        return routes.getValue(path)(login.account, body)
    }

    private val routes: Map<String, (Account, JsonObject) -> Reply> = mapOf(
        "frontend/user-info/get" to { account, _ ->
            val programList = account.games.map { mapOf("gameCode" to it.gameCode, "programName" to it.programName) }
            Reply(200, "success", mapOf("balance" to account.balance, "programList" to programList))
        },
        "frontend/user-program/get" to { account, body ->
            Reply(200, "success", account.games.filter { it.gameCode == body.string("gameCode") }.flatMap { it.programs })
        },
        "frontend/user-program/update" to { account, body ->
            val program = account.games.flatMap { it.programs }.find { it.id == body.get("id")?.asInt }
            val amount = body.get("betAmount")?.asDouble ?: 0.0
            when {
                program == null -> Reply(400, "方案不存在")
                amount <= 0 -> Reply(400, "投注金额必须大于0")
                else -> {
                    program.betAmount = amount
                    Reply(200, "修改成功")
                }
            }
        },
        "frontend/user-program/day-setting/update" to { account, body ->
            val game = account.games.find { it.daySettingId.toString() == body.string("id") }
            if (game == null) {
                Reply(400, "方案设定不存在")
            } else {
                game.autoBetting = body.get("enable")?.asBoolean ?: false
                Reply(200, if (game.autoBetting) "已开启循环" else "已关闭循环")
            }
        },
        "frontend/user-program/bet-info/get" to { account, body ->
            val game = account.games.find { it.gameCode == body.string("gameCode") }
            if (game == null) {
                Reply(400, "没有该游戏的方案")
            } else {
                Reply(200, "success", mapOf(
                    "betInfo" to game.bets,
                    "programDaySetting" to mapOf("id" to game.daySettingId, "autoBetting" to game.autoBetting),
                    "latestUserBetIssueNo" to game.latestUserBetIssueNo,
                    "winningAmount" to game.winningAmount
                ))
            }
        },
        "frontend/game-result/get" to { _, body ->
            val results = resultsOf(body.string("gameCode"))
            if (body.get("pageSize")?.asInt == -1) {
                Reply(200, "success", results.firstOrNull())
            } else {
                val index = (body.get("pageIndex")?.asInt ?: 1).coerceAtLeast(1)
                val page = results.drop((index - 1) * PAGE_SIZE).take(PAGE_SIZE)
                val totalPages = ceil(results.size / PAGE_SIZE.toDouble()).toInt()
                Reply(200, "success", mapOf("content" to page, "totalPages" to totalPages, "number" to index - 1))
            }
        }
    )

    private fun login(body: JsonObject, exchange: HttpExchange): Reply {
        val account = data.accounts.find { it.account == body.string("account") }
        if (account == null || account.password != body.string("password")) return Reply(401, "帐号或密码错误")
        val token = UUID.randomUUID().toString()
        val session = UUID.randomUUID().toString()
        logins[token] = Login(account, session)
        body.string("authKey")?.let { pushKeys[account.account] = it }
        exchange.responseHeaders.add("Set-Cookie", "$SESSION_COOKIE=$session; Path=/; HttpOnly")
        return Reply(200, "登录成功", token)
    }

    private fun gameResults(path: String, body: JsonObject): Reply {
        val results = resultsOf(body.string("gameCode"))
        return when (path) {
            "game-result/latest-game-result/get" -> Reply(200, "success", results.firstOrNull())
            "game-result/last-50-result/get" -> Reply(200, "success", results.take(50))
            else -> Reply(404, "找不到 $path")
        }
    }

    /** The game's results, newest first. */
    private fun resultsOf(gameCode: String?) = data.results[gameCode].orEmpty().sortedByDescending { it.issueNo }

    private fun cookieSession(exchange: HttpExchange): String? =
        exchange.requestHeaders["Cookie"].orEmpty().flatMap { it.split(";") }
            .map { it.trim() }.find { it.startsWith("$SESSION_COOKIE=") }?.substringAfter("=")

    private fun JsonObject.string(name: String): String? = get(name)?.takeIf { !it.isJsonNull }?.asString

    companion object {
        const val PAGE_SIZE = 10
        const val SESSION_COOKIE = "SESSION"
        private const val LOGOUT = "frontend/logout"
    }
}

/** Starts the stand-in on the port of BuildConfig.URL_ARRAY's first URL, or on the port given. */
fun main(args: Array<String>) {
    val port = args.getOrNull(0)?.toInt() ?: URI(BuildConfig.URL_ARRAY[0]).port.takeIf { it > 0 } ?: 80
    ServerStub(File(args.getOrNull(1) ?: "stubs/server/data.json")).start(port)
    println("Server stand-in listening on http://localhost:$port/")
}
