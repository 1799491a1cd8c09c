// Part of the in-memory stand-in for the app's backend server (see BackendStandIn.kt).
package ru.talravia.stubs.backend

import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONArray
import org.json.JSONObject

/**
 * One request as the stand-in's handlers read it: the query parameters and the JSON body merged
 * into one field map (body wins), looked up without regard to case, so `userID`, `userId` and
 * `userid` name the same field.
 */
internal class Call(val request: RecordedRequest, val path: String) {
    val method: String = request.method.orEmpty().uppercase()

    /** Path parts captured by a pattern route, e.g. the reel id of `/api/reels/{id}/like`. */
    var params: List<String> = emptyList()

    private val fields = HashMap<String, Any?>()

    /** The JSON body as sent (empty when there is none). */
    val body: JSONObject

    init {
        request.requestUrl?.let { url ->
            for (name in url.queryParameterNames) fields[name.lowercase()] = url.queryParameter(name)
        }
        val text = request.body.clone().readUtf8().trim()
        body = if (text.startsWith("{")) runCatching { JSONObject(text) }.getOrNull() ?: JSONObject() else JSONObject()
        body.keys().forEach { key -> fields[key.lowercase()] = body.opt(key) }
    }

    /** True when the caller sent [name] at all, even as JSON null. */
    fun has(name: String): Boolean = fields.containsKey(name.lowercase())

    /** The raw value of [name] (JSON null as null). */
    fun value(name: String): Any? = fields[name.lowercase()]?.takeIf { it != JSONObject.NULL }

    /** The first of [names] that holds a non-blank value, trimmed; "" when none does. */
    fun str(vararg names: String): String =
        names.firstNotNullOfOrNull { name -> value(name)?.toString()?.trim()?.takeIf { it.isNotEmpty() } }.orEmpty()

    /** Like [str] but answers 400 when every name is blank. */
    fun need(vararg names: String): String = str(*names).ifEmpty { throw HttpError(400, "${names.first()} is required") }

    fun int(name: String, default: Int): Int = when (val value = value(name)) {
        is Number -> value.toInt()
        is String -> value.trim().toIntOrNull() ?: default
        else -> default
    }

    fun long(name: String, default: Long): Long = when (val value = value(name)) {
        is Number -> value.toLong()
        is String -> value.trim().toLongOrNull() ?: default
        else -> default
    }

    fun bool(name: String): Boolean? = when (val value = value(name)) {
        is Boolean -> value
        is Number -> value.toInt() != 0
        is String -> value.trim().lowercase().let { if (it == "true" || it == "1") true else if (it == "false" || it == "0") false else null }
        else -> null
    }

    fun double(name: String): Double? = when (val value = value(name)) {
        is Number -> value.toDouble()
        is String -> value.trim().toDoubleOrNull()
        else -> null
    }?.takeIf { it.isFinite() }

    fun child(name: String): JSONObject? = value(name) as? JSONObject

    /** A JSON array (or comma-separated text) of ids, trimmed, blanks dropped, first occurrence kept. */
    fun list(name: String): List<String> = when (val value = value(name)) {
        is JSONArray -> (0 until value.length()).map { value.optString(it).trim() }
        is String -> value.split(',').map { it.trim() }
        else -> emptyList()
    }.filter { it.isNotEmpty() }.distinct()

    /** The page of [items] named by `pageIndex` and `limit`, with the paging fields the callers read. */
    fun <T> page(items: List<T>, defaultLimit: Int, key: String, render: (T) -> Any?): MockResponse {
        val pageIndex = int("pageIndex", 0).coerceAtLeast(0)
        val limit = int("limit", defaultLimit).coerceIn(1, 500)
        val slice = items.drop(pageIndex * limit).take(limit)
        return ok(
            key to arr(slice.map(render)),
            "pageIndex" to pageIndex,
            "limit" to limit,
            "isLastPageEmpty" to slice.isEmpty(),
        )
    }
}

/** Ends a handler with an HTTP error; the dispatcher answers it as `{ok:false, error, reason}`. */
internal class HttpError(val code: Int, val error: String, val reason: String? = null) : RuntimeException(error)

internal fun check(condition: Boolean, code: Int, error: String, reason: String? = null) {
    if (!condition) throw HttpError(code, error, reason)
}

internal fun obj(vararg pairs: Pair<String, Any?>): JSONObject =
    JSONObject().apply { pairs.forEach { (key, value) -> if (value != null) put(key, value) } }

internal fun arr(items: Iterable<Any?>): JSONArray = JSONArray().apply { items.forEach { if (it != null) put(it) } }

internal fun json(body: JSONObject, code: Int = 200): MockResponse = MockResponse()
    .setResponseCode(code)
    .setHeader("Content-Type", "application/json; charset=utf-8")
    .setBody(body.toString())

/** `{ok: true, ...pairs}`. */
internal fun ok(vararg pairs: Pair<String, Any?>): MockResponse = json(obj(*pairs).put("ok", true))

internal fun fail(code: Int, error: String, reason: String? = null): MockResponse =
    json(obj("ok" to false, "success" to false, "error" to error, "message" to error, "reason" to reason), code)
