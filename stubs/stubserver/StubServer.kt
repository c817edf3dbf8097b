// Stand-in for the app's REST backend, HTTP side: starts the JDK HTTP server on 127.0.0.1, parses
// requests (query string, form-urlencoded body, multipart/form-data with file parts), hands them to
// Backend (Backend.kt: state and endpoints) and writes its answers as JSON with Gson. Files uploaded
// through the API are served back under /uploads/ (uploads/, uploads/users/, uploads/e3lan/).
// Not part of the app: runs alone (main below, see README.md) or in-process from tests.
package stubserver

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** Starts, stops and resets the stand-in. One server per process; its state lives in [backend]. */
object StubServer {
    val backend = Backend()

    /** Prints one line per request when true (the standalone main turns it on). */
    @Volatile
    var log = false

    private var server: HttpServer? = null
    private var pool: ExecutorService? = null
    private val gson: Gson = GsonBuilder().disableHtmlEscaping().create()

    /** Binds 127.0.0.1:[port] (0 = any free port) and returns the bound port; if already running, its port. */
    @Synchronized
    fun start(port: Int = 0): Int {
        server?.let { return it.address.port }
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        val p = Executors.newCachedThreadPool { r -> Thread(r, "stub-server").apply { isDaemon = true } }
        s.executor = p
        s.createContext("/") { ex -> serve(ex) }
        s.start()
        server = s
        pool = p
        return s.address.port
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
        pool?.shutdownNow()
        pool = null
    }

    /** Forgets every user, group, ad, offer, message and uploaded file. */
    fun reset() = backend.reset()

    private fun serve(ex: HttpExchange) {
        try {
            val method = ex.requestMethod.uppercase()
            val path = ex.requestURI.path ?: "/"
            val body = ex.requestBody.readBytes()
            if (log) println("$method ${ex.requestURI}")
            when {
                path.startsWith("/api/") -> serveApi(ex, method, path.removePrefix("/api/").trim('/'), body)
                path.startsWith("/uploads/") && method == "GET" -> {
                    val file = backend.file(path.removePrefix("/uploads/"))
                    if (file == null) send(ex, 404, "text/plain; charset=utf-8", "not found".toByteArray())
                    else send(ex, 200, file.contentType, file.bytes)
                }
                else -> sendJson(ex, 404, mapOf("error" to 1, "message" to "not found: $path"))
            }
        } catch (e: Exception) {
            try {
                sendJson(ex, 500, mapOf("error" to 1, "message" to "server error: $e"))
            } catch (ignored: Exception) {
            }
        } finally {
            ex.close()
        }
    }

    private fun serveApi(ex: HttpExchange, method: String, name: String, body: ByteArray) {
        if (!backend.hasEndpoint(name)) {
            sendJson(ex, 404, mapOf("error" to 1, "message" to "unknown endpoint: $name"))
            return
        }
        if (!backend.hasEndpoint(name, method)) {
            sendJson(ex, 405, mapOf("error" to 1, "message" to "method $method not allowed for $name"))
            return
        }
        val request = try {
            Http.parseRequest(ex.requestURI.rawQuery, ex.requestHeaders.getFirst("Content-Type"), body)
        } catch (e: IllegalArgumentException) {
            sendJson(ex, 400, mapOf("error" to 1, "message" to "bad request: ${e.message}"))
            return
        }
        sendJson(ex, 200, backend.call(name, method, request))
    }

    private fun sendJson(ex: HttpExchange, status: Int, answer: Any) {
        send(ex, status, "application/json; charset=utf-8", gson.toJson(answer).toByteArray(Charsets.UTF_8))
    }

    private fun send(ex: HttpExchange, status: Int, contentType: String, bytes: ByteArray) {
        ex.responseHeaders.set("Content-Type", contentType)
        if (bytes.isEmpty()) {
            ex.sendResponseHeaders(status, -1)
        } else {
            ex.sendResponseHeaders(status, bytes.size.toLong())
            ex.responseBody.write(bytes)
        }
    }
}

/** Standalone start: port from system property stub.port (default 8080); blocks until killed. */
fun main(args: Array<String>) {
    val port = (args.firstOrNull() ?: System.getProperty("stub.port") ?: "8080").toInt()
    StubServer.log = true
    val bound = StubServer.start(port)
    println("stub server on http://127.0.0.1:$bound/")
    CountDownLatch(1).await()
}

/** A file part of a multipart request. */
class UploadedFile(val fileName: String, val contentType: String?, val bytes: ByteArray)

/** One API request: text parameters (query, form fields, text parts) and file parts, by name. */
class Request(val params: Map<String, List<String>>, val files: Map<String, List<UploadedFile>>) {
    fun param(name: String): String? = params[name]?.firstOrNull()
    fun files(name: String): List<UploadedFile> = files[name] ?: emptyList()
}

/** Request parsing: query strings, application/x-www-form-urlencoded and multipart/form-data. */
object Http {
    private val gson = Gson()

    fun parseRequest(rawQuery: String?, contentType: String?, body: ByteArray): Request {
        val params = LinkedHashMap<String, MutableList<String>>()
        val files = LinkedHashMap<String, MutableList<UploadedFile>>()
        parseUrlEncoded(rawQuery ?: "", params)
        val type = contentType?.lowercase() ?: ""
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseUrlEncoded(String(body, Charsets.UTF_8), params)
        } else if (type.startsWith("multipart/form-data")) {
            val boundary = headerParams(contentType!!)["boundary"]
                ?: throw IllegalArgumentException("multipart without boundary")
            for (part in parseMultipart(body, boundary)) {
                val disposition = headerParams(part.headers["content-disposition"] ?: "")
                val name = disposition["name"] ?: continue
                val partType = part.headers["content-type"]
                val fileName = disposition["filename"]
                if (fileName != null) {
                    files.getOrPut(name) { ArrayList() }.add(UploadedFile(fileName, partType, part.body))
                } else {
                    params.getOrPut(name) { ArrayList() }.add(partText(part.body, partType))
                }
            }
        }
        return Request(params, files)
    }

    /**
     * Text of a non-file part. Retrofit sends @Part values that are not RequestBody (Int, Float,
     * Double, String) through the Gson converter as application/json, so 30 arrives as 30 and a
     * String would arrive quoted: such a JSON string is unquoted here.
     */
    private fun partText(bytes: ByteArray, contentType: String?): String {
        val text = String(bytes, Charsets.UTF_8)
        val t = text.trim()
        if (contentType != null && contentType.lowercase().startsWith("application/json") &&
            t.length >= 2 && t.startsWith("\"") && t.endsWith("\"")
        ) {
            return try {
                gson.fromJson(t, String::class.java)
            } catch (e: Exception) {
                text
            }
        }
        return text
    }

    private fun parseUrlEncoded(text: String, into: MutableMap<String, MutableList<String>>) {
        if (text.isEmpty()) return
        for (pair in text.split('&')) {
            if (pair.isEmpty()) continue
            val eq = pair.indexOf('=')
            val key = decode(if (eq < 0) pair else pair.substring(0, eq))
            val value = if (eq < 0) "" else decode(pair.substring(eq + 1))
            into.getOrPut(key) { ArrayList() }.add(value)
        }
    }

    private fun decode(s: String): String = try {
        URLDecoder.decode(s, "UTF-8")
    } catch (e: IllegalArgumentException) {
        s
    }

    /**
     * Parameters of a header value such as `form-data; name="image[]"; filename="a.png"` or
     * `multipart/form-data; boundary=xyz`. Keys are lower-cased; quoted values are unquoted
     * (backslash escapes honoured); a semicolon inside quotes does not split.
     */
    fun headerParams(value: String): Map<String, String> {
        val result = LinkedHashMap<String, String>()
        val segments = ArrayList<String>()
        val current = StringBuilder()
        var inQuotes = false
        var i = 0
        while (i < value.length) {
            val c = value[i]
            when {
                c == '\\' && inQuotes && i + 1 < value.length -> {
                    current.append(c).append(value[i + 1]); i++
                }
                c == '"' -> {
                    inQuotes = !inQuotes; current.append(c)
                }
                c == ';' && !inQuotes -> {
                    segments.add(current.toString()); current.setLength(0)
                }
                else -> current.append(c)
            }
            i++
        }
        segments.add(current.toString())
        for (segment in segments.drop(1)) {
            val eq = segment.indexOf('=')
            if (eq < 0) continue
            val key = segment.substring(0, eq).trim().lowercase()
            var v = segment.substring(eq + 1).trim()
            if (v.length >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
                val inner = v.substring(1, v.length - 1)
                val sb = StringBuilder()
                var j = 0
                while (j < inner.length) {
                    if (inner[j] == '\\' && j + 1 < inner.length) j++
                    sb.append(inner[j]); j++
                }
                v = sb.toString()
            }
            result[key] = v
        }
        return result
    }

    class Part(val headers: Map<String, String>, val body: ByteArray)

    /** Splits a multipart/form-data body at its boundary. Part bodies are kept as raw bytes. */
    fun parseMultipart(body: ByteArray, boundary: String): List<Part> {
        val delimiter = ("--$boundary").toByteArray(Charsets.ISO_8859_1)
        val nextDelimiter = ("\r\n--$boundary").toByteArray(Charsets.ISO_8859_1)
        val parts = ArrayList<Part>()
        var pos = indexOf(body, delimiter, 0)
        if (pos < 0) throw IllegalArgumentException("multipart boundary not found")
        pos += delimiter.size
        while (true) {
            if (pos + 1 < body.size && body[pos] == '-'.code.toByte() && body[pos + 1] == '-'.code.toByte()) break
            while (pos < body.size && (body[pos] == ' '.code.toByte() || body[pos] == '\t'.code.toByte())) pos++
            pos = skipLineBreak(body, pos) ?: throw IllegalArgumentException("malformed multipart delimiter")
            val headers = LinkedHashMap<String, String>()
            val contentStart: Int
            if (startsWith(body, pos, CRLF)) {
                contentStart = pos + 2
            } else {
                val headerEnd = indexOf(body, CRLFCRLF, pos)
                if (headerEnd < 0) throw IllegalArgumentException("multipart part headers not terminated")
                for (line in String(body, pos, headerEnd - pos, Charsets.UTF_8).split("\r\n")) {
                    val colon = line.indexOf(':')
                    if (colon > 0) headers[line.substring(0, colon).trim().lowercase()] = line.substring(colon + 1).trim()
                }
                contentStart = headerEnd + 4
            }
            val end = indexOf(body, nextDelimiter, contentStart)
            if (end < 0) throw IllegalArgumentException("multipart closing boundary not found")
            parts.add(Part(headers, body.copyOfRange(contentStart, end)))
            pos = end + nextDelimiter.size
        }
        return parts
    }

    private val CRLF = "\r\n".toByteArray(Charsets.ISO_8859_1)
    private val CRLFCRLF = "\r\n\r\n".toByteArray(Charsets.ISO_8859_1)

    private fun skipLineBreak(b: ByteArray, pos: Int): Int? = when {
        startsWith(b, pos, CRLF) -> pos + 2
        pos < b.size && b[pos] == '\n'.code.toByte() -> pos + 1
        else -> null
    }

    private fun startsWith(b: ByteArray, at: Int, prefix: ByteArray): Boolean {
        if (at < 0 || at + prefix.size > b.size) return false
        for (i in prefix.indices) if (b[at + i] != prefix[i]) return false
        return true
    }

    private fun indexOf(b: ByteArray, needle: ByteArray, from: Int): Int {
        var i = maxOf(from, 0)
        while (i + needle.size <= b.size) {
            if (startsWith(b, i, needle)) return i
            i++
        }
        return -1
    }
}
