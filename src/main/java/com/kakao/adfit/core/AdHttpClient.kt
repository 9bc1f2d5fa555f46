/*
 * Supplies one process-wide OkHttp client, built on first use with ten-second timeouts, a disk
 * cache and an interceptor that adds the user agent and cookies, and sends lists of URLs through
 * it in background coroutines. Callers get the single instance through the companion's invoke,
 * which keeps the application context. clientOf and the short-timeout factory given to BitmapCache
 * derive clients from the shared one with newBuilder, so they reuse its cache, interceptor and
 * connection pool. Every request passes through CookieInterceptor, which reads and writes
 * CookieStore around chain.proceed and turns unexpected non-IO exceptions into IOException. When a
 * RequestListener is supplied, CallLogEventListener forwards each OkHttp call event to it as a
 * line of text.
 */
package com.kakao.adfit.core

import android.content.Context
import android.os.SystemClock
import com.kakao.adfit.breadcrumb.Breadcrumb
import com.kakao.adfit.common.matrix.Matrix
import com.kakao.adfit.common.matrix.MatrixEvent
import com.kakao.adfit.common.matrix.MatrixLevel
import com.kakao.adfit.util.CookieStore
import com.kakao.adfit.util.Logger
import com.kakao.adfit.core.UserAgentProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import okhttp3.Cache
import okhttp3.CacheControl
import okhttp3.Call
import okhttp3.Connection
import okhttp3.EventListener
import okhttp3.Handshake
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.util.concurrent.TimeUnit

/**
 * The constructor is private, so instances come only from the companion's invoke, which passes the
 * application context.
 */
internal class AdHttpClient private constructor(context: Context) {

    /**
     * The first read creates the caching client, and later reads return the same instance.
     */
    val client get() = lazyClient

    private val lazyClient get() = clientLazy.value

    /**
     * The factory builds its client from lazyClient, so the bitmap client shares the caching
     * client's disk cache, cookie interceptor and connection pool but uses shorter timeouts and
     * retries.
     */
    private val bitmapCache = BitmapCache(context) { createShortTimeoutClient() }

    private val clientLazy = lazy {
        createCachingClient(context)
    }

    /**
     * Requests each URL in the background; responses are only reported to the listener.
     */
    fun fetchUrls(
        urls: List<String>,
        uaGenerator: UserAgentData.Generator?,
        actionListener: ActionListener?
    ) {
        // The user agent is generated once per call, so every URL in the batch gets the same
        // value.
        val userAgent = uaGenerator?.invoke()

        // The builder is reused across the loop and only its URL changes, so every request carries
        // no-cache and no-store.
        val requestBuilder = Request.Builder().cacheControl(noCacheControl)

        for (url in urls) {
            try {
                // A URL is rewritten only when UserAgentData.matches accepts it and the generator
                // produced a value. A null generator or a null result leaves every URL unchanged.
                val requestUrl = if (userAgent != null && UserAgentData.matches(url)) {
                    UserAgentData.applyTo(url, userAgent)
                } else {
                    url
                }

                // OkHttp's url(String) throws IllegalArgumentException for a malformed URL. The
                // outer catch reports it, and the loop moves on to the next URL.
                val request = requestBuilder.url(requestUrl).build()
                val requestListener = actionListener?.createRequestListener(requestUrl)

                // Each URL gets a fresh scope that is not stored, so nothing here can cancel the
                // call once it is launched.
                CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
                    try {
                        // execute blocks the IO thread. use closes the response, and its body with
                        // it, whichever branch runs.
                        clientOf(requestListener).newCall(request).execute().use { response ->
                            val code = response.code
                            // Responses with a 2xx code are closed without notice. Other codes,
                            // such as 302 or 404, reach onResponse, and the response is closed
                            // after the callback returns, so the listener must not keep the body.
                            if (code !in 200..299 && requestListener != null) {
                                requestListener.onResponse(response)
                            }
                        }
                    } catch (e: IOException) {
                        // This catches network failures and the IOException that CookieInterceptor
                        // raises for unexpected errors. Other exception types are not caught here.
                        requestListener?.onFailure(e)
                    }
                }
            } catch (e: Exception) {
                // The report is tagged with the original URL, not the rewritten one.
                Matrix.captureException(RuntimeException("Failed to request URL [url = $url]", e))
            }
        }
    }

    /**
     * Without a listener, the shared client is returned. With one, a derived client is built on
     * each call so that its events go only to that listener, while the pool and cache stay shared.
     */
    fun clientOf(
        actionListener: ActionListener.RequestListener?
    ): OkHttpClient {
        return if (actionListener == null) {
            client
        } else {
            client.newBuilder()
                .eventListener(CallLogEventListener(actionListener))
                .build()
        }
    }

    /**
     * All four timeouts are 10 s, and callTimeout bounds the whole call, including redirects and
     * body reading. Connection failures are not retried.
     */
    private fun createCachingClient(context: Context): OkHttpClient {
        return OkHttpClient.Builder()
            .connectTimeout(10000L, TimeUnit.MILLISECONDS)
            .readTimeout(10000L, TimeUnit.MILLISECONDS)
            .writeTimeout(10000L, TimeUnit.MILLISECONDS)
            .callTimeout(10000L, TimeUnit.MILLISECONDS)
            .retryOnConnectionFailure(false)
            .cache(Cache(File(context.cacheDir, "com.kakao.adfit.cache")))
            .addInterceptor(CookieInterceptor(context))
            .build()
    }

    /**
     * This reads lazyClient, so calling it creates the caching client if it does not exist yet.
     */
    private fun createShortTimeoutClient(): OkHttpClient {
        return lazyClient.newBuilder()
            .connectTimeout(5000L, TimeUnit.MILLISECONDS)
            .readTimeout(5000L, TimeUnit.MILLISECONDS)
            .writeTimeout(5000L, TimeUnit.MILLISECONDS)
            .callTimeout(5000L, TimeUnit.MILLISECONDS)
            .retryOnConnectionFailure(true)
            .build()
    }

    /**
     * Adds the user agent and stored cookies to each request and stores cookies from Set-Cookie headers.
     */
    class CookieInterceptor(private val appContext: Context) : Interceptor {
        /**
         * As an application interceptor it runs once per call, ahead of OkHttp's redirect and
         * cache handling. proceed therefore returns the final response, and the timing includes
         * any redirects and cache hits.
         */
        override fun intercept(chain: Interceptor.Chain): Response {
            val originalRequest = chain.request()

            val redirectPlz = originalRequest.url
            val host = redirectPlz.host
            val url = redirectPlz.toString()

            // OkHttp throws on header values containing non-ASCII characters, so the user agent is
            // cleaned first. For example, a value containing "é" is sent with "?" in its place.
            val newRequest = originalRequest.newBuilder()
                .header(
                    "User-Agent",
                    UserAgentProvider.getUserAgent(appContext).replaceNonAscii()
                )

            // A null or blank stored cookie adds no header. header() replaces any Cookie header
            // the caller set.
            CookieStore.getCookie(url)?.takeIf { it.isNotBlank() }?.let { cookie ->
                newRequest.header("Cookie", cookie.replaceNonAscii())
            }

            // Connections to these hosts are not kept alive.
            if (host.endsWith(".mediacategory.com")) {
                // A breadcrumb is added on every request to these hosts, not once per host.
                Matrix.addBreadcrumb(Breadcrumb.create("Added 'Connection: close' for $host", level = MatrixLevel.LOG))
                newRequest.header("Connection", "close")
            }

            val request = newRequest.build()

            // elapsedRealtime is monotonic, so wall-clock changes do not skew the measurement. The
            // timing stops when proceed returns the response, before the body is read.
            val start: Long = SystemClock.elapsedRealtime()
            val response = try {
                chain.proceed(request)
            } catch (e: IOException) {
                // IOExceptions pass through unchanged, so OkHttp and callers handle them as usual.
                throw e
            } catch (e: Exception) {
                MatrixEvent.create(throwable = e)
                    .apply { setExtras(mapOf("url" to url)) }
                    .also { Matrix.captureEvent(it) }

                // Other exceptions are reported with the URL and rethrown as IOException, which
                // the fetchUrls coroutine catches and passes to onFailure.
                throw IOException("An unexpected error occurred while processing the HTTP request.", e)
            }

            val elapsed: Long = SystemClock.elapsedRealtime() - start
            val body = response.body

            // The length is logged as -1 when the body is missing or its length is unknown.
            Logger.debug("HTTP Request [code = ${response.code}][len = ${body?.contentLength() ?: -1L}][elapsed = ${elapsed}ms] $url")

            try {
                val headers = response.headers
                // The loop goes by index, so each Set-Cookie header, including repeated ones, is
                // stored separately. All are stored under the original request URL, even when
                // redirects were followed.
                for (i in 0 until headers.size) {
                    val headerName = headers.name(i)
                    val headerValue = headers.value(i)
                    if (headerName.equals("Set-Cookie", ignoreCase = true)) {
                        CookieStore.setCookie(url, headerValue)
                    }
                }
            } catch (e: Exception) {
                // Cookie storage failures are reported and logged but not rethrown, so the
                // response is still returned.
                MatrixEvent.create(throwable = e)
                    .apply { setExtras(mapOf("url" to url)) }
                    .also { Matrix.captureEvent(it) }

                Logger.error("Failed to set cookie.", e)
            }

            return response
        }
    }

    /**
     * Each forwarded event is a fixed text label. The address, proxy, handshake, protocol, status
     * code or exception is appended where OkHttp supplies it, and the Call object itself is not
     * passed on.
     */
    class CallLogEventListener(private val actionListener: ActionListener.RequestListener) : EventListener() {
        override fun callStart(call: Call) {
            actionListener.onEvent("callStart()")
        }

        override fun dnsStart(call: Call, domainName: String) {
            actionListener.onEvent("dnsStart()")
        }

        override fun dnsEnd(call: Call, domainName: String, inetAddressList: List<InetAddress>) {
            actionListener.onEvent("dnsEnd()")
        }

        override fun proxySelectStart(call: Call, url: HttpUrl) {
            actionListener.onEvent("proxySelectStart()")
        }

        override fun proxySelectEnd(call: Call, url: HttpUrl, proxies: List<Proxy>) {
            actionListener.onEvent("proxySelectEnd()")
        }

        override fun connectStart(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy) {
            actionListener.onEvent("connectStart(): address = $inetSocketAddress, proxy = $proxy")
        }

        override fun secureConnectStart(call: Call) {
            actionListener.onEvent("secureConnectStart()")
        }

        override fun secureConnectEnd(call: Call, handshake: Handshake?) {
            actionListener.onEvent("secureConnectEnd(): handshake = $handshake")
        }

        override fun connectEnd(
            call: Call,
            inetSocketAddress: InetSocketAddress,
            proxy: Proxy,
            protocol: Protocol?
        ) {
            actionListener.onEvent("connectEnd(): protocol = $protocol")
        }

        override fun connectFailed(
            call: Call,
            inetSocketAddress: InetSocketAddress,
            proxy: Proxy,
            protocol: Protocol?,
            ioe: IOException
        ) {
            actionListener.onEvent("connectFailed(): protocol = $protocol, e = $ioe")
        }

        override fun connectionAcquired(call: Call, connection: Connection) {
            actionListener.onEvent("connectionAcquired()")
        }

        override fun connectionReleased(call: Call, connection: Connection) {
            actionListener.onEvent("connectionReleased()")
        }

        override fun requestHeadersStart(call: Call) {
            actionListener.onEvent("requestHeadersStart()")
        }

        override fun requestHeadersEnd(call: Call, request: Request) {
            actionListener.onEvent("requestHeadersEnd()")
        }

        override fun requestBodyEnd(call: Call, byteCount: Long) {
            actionListener.onEvent("requestBodyEnd()")
        }

        override fun requestFailed(call: Call, ioe: IOException) {
            actionListener.onEvent("requestFailed(): e = $ioe")
        }

        override fun responseHeadersStart(call: Call) {
            actionListener.onEvent("responseHeadersStart()")
        }

        override fun responseHeadersEnd(call: Call, response: Response) {
            actionListener.onEvent("responseHeadersEnd(): code = ${response.code}")
        }

        override fun responseBodyStart(call: Call) {
            actionListener.onEvent("responseBodyStart()")
        }

        override fun responseBodyEnd(call: Call, byteCount: Long) {
            actionListener.onEvent("responseBodyEnd()")
        }

        override fun responseFailed(call: Call, ioe: IOException) {
            actionListener.onEvent("responseFailed(): e = $ioe")
        }

        override fun callEnd(call: Call) {
            actionListener.onEvent("callEnd()")
        }

        override fun callFailed(call: Call, ioe: IOException) {
            actionListener.onEvent("callFailed(): e = $ioe")
        }

        override fun cacheHit(call: Call, response: Response) {
            actionListener.onEvent("cacheHit()")
        }

        override fun cacheMiss(call: Call) {
            actionListener.onEvent("cacheMiss()")
        }

        override fun cacheConditionalHit(call: Call, cachedResponse: Response) {
            actionListener.onEvent("cacheConditionalHit()")
        }

        override fun canceled(call: Call) {
            actionListener.onEvent("canceled()")
        }

        override fun satisfactionFailure(call: Call, response: Response) {
            actionListener.onEvent("satisfactionFailure()")
        }
    }

    companion object {
        /**
         * Matches any character outside the printable ASCII range from space to tilde, including
         * tab and newline.
         */
        private val nonAsciiRegex = Regex("[^ -~]")
        val regex get() = nonAsciiRegex

        /**
         * no-cache forces revalidation of any stored copy, and no-store keeps the response out of
         * the disk cache.
         */
        private val noCacheControl = CacheControl.Builder().noCache().noStore().build()
        val noCacheControlValue get() = noCacheControl

        private var instance: AdHttpClient? = null

        /**
         * Each matching character becomes "?", so "Café" becomes "Caf?".
         */
        fun CharSequence.replaceNonAscii() = replace(regex, "?")

        /**
         * Uses double-checked locking on the companion. The first caller's context decides the
         * instance, and later contexts are ignored.
         */
        operator fun invoke(context: Context): AdHttpClient =
            instance ?: synchronized(this) {
                // Only the application context is kept, so the singleton does not retain an
                // Activity.
                instance ?: AdHttpClient(context.applicationContext).also { instance = it }
            }
    }
}
