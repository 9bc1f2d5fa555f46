/*
 * Holds four URL lists taken from the params: three one-shot sources (session, image, prefetch)
 * and a reusable dataSource. The context constructors subscribe each one-shot source that still
 * has URLs, so that a later dispatch or post on it makes AdHttpClient fetch those URLs. A
 * ResettableDataSource runs its listeners once, then closes and drops its items. Before fetching,
 * sendPending also empties a resettable source's items, so its URLs go out at most once.
 */
package com.kakao.adfit.core

import android.content.Context

import com.kakao.adfit.exposure.Disposable
import com.kakao.adfit.exposure.TimeProvider

import java.util.concurrent.CopyOnWriteArrayList

class AdDataCache {

    val sessionStore = ResettableDataSource()
    val imageStore = ResettableDataSource()
    val prefetchStore = ResettableDataSource()
    val dataSource = DataSource()

    constructor()

    /**
     * Delegating to the params constructor fills the items first, which is required because
     * observeIfPending skips sources whose items are empty; the prefetch source is observed
     * without a response collector.
     */
    constructor(context: Context, params: UserAgentProvider, responseCollector: RequestCallbacks) : this(params) {
        val appContext = context.applicationContext
        observeIfPending(sessionStore, appContext, responseCollector)
        observeIfPending(imageStore, appContext, responseCollector)
        observeIfPending(prefetchStore, appContext)
        dataSource.items = params.dataUrls
    }

    constructor(context: Context, adBanner: AdBanner, responseCollector: RequestCallbacks) : this(
        context,
        adBanner.params,
        responseCollector
    )

    constructor(params: UserAgentProvider) : this() {
        sessionStore.items = params.sessionUrls
        imageStore.items = params.imageUrls
        prefetchStore.items = params.prefetchUrls
        dataSource.items = params.dataUrls
    }

    open class DataSource {
        /**
         * A null list marks the source closed: dispatch then does nothing, subscribe returns
         * Disposable.empty(), and items refuse any non-empty list.
         */
        private var listeners: CopyOnWriteArrayList<(RequestOptions.Event) -> Unit>? =
            CopyOnWriteArrayList()

        var lastUpdated = 0L
            private set

        // Once closed, a non-empty list is no longer accepted.
        var items: List<String> = emptyList()
            set(value) {
                if (value.isNotEmpty() && isClosed) return
                field = value
            }

        val isClosed: Boolean
            get() = listeners == null

        val isLoaded: Boolean
            get() = lastUpdated != 0L

        private fun addListener(listener: (RequestOptions.Event) -> Unit): Boolean {
            val currentListeners = listeners ?: return false
            currentListeners.add(listener)
            return true
        }

        open fun dispatch(value: RequestOptions.Event) {
            val currentListeners = listeners ?: return
            // The timestamp is set only while the source is open, so isLoaded becomes true on the
            // first dispatch to an open source.
            lastUpdated = TimeProvider.clock.millis()
            currentListeners.forEach { listener ->
                listener.invoke(value)
            }
        }

        open fun clear() {
            listeners = null
        }

        fun post(action: () -> Unit) {
            val cacheValue = RequestOptions.Event(action)
            dispatch(cacheValue)
        }

        fun subscribe(listener: (RequestOptions.Event) -> Unit): Disposable {
            return if (addListener(listener)) {
                // Nulling the reference on dispose makes repeated dispose calls do nothing and
                // lets the disposable release this source.
                var source: DataSource? = this
                object : Disposable {
                    override fun dispose() {
                        source?.listeners?.remove(listener)
                        source = null
                    }
                }
            } else {
                Disposable.empty()
            }
        }
    }

    // Dispatches once, then closes itself and drops its items.
    class ResettableDataSource : DataSource() {
        override fun clear() {
            super.clear()
            // Closing first does not block this assignment, since the setter only rejects
            // non-empty lists on a closed source.
            items = emptyList()
        }

        override fun dispatch(value: RequestOptions.Event) {
            // Listeners run before clear(), so a subscribed listener still sees the items during
            // this dispatch.
            super.dispatch(value)
            clear()
        }
    }

    companion object {
        fun observeIfPending(
            dataSource: DataSource,
            context: Context,
            responseCollector: RequestCallbacks? = null
        ) {
            if (!dataSource.isClosed && dataSource.items.isNotEmpty()) {
                dataSource.subscribe { cacheValue ->
                    sendPending(dataSource, context, responseCollector, cacheValue)
                }
            }
        }

        private fun sendPending(
            dataSource: DataSource,
            context: Context,
            responseCollector: RequestCallbacks?,
            cacheValue: RequestOptions.Event
        ) {
            // For a resettable source with items [a, b], both URLs are captured here and the
            // source holds an empty list before the fetch starts.
            val urls = dataSource.items.takeIf { it.isNotEmpty() } ?: return
            if (dataSource is ResettableDataSource) {
                dataSource.items = emptyList()
            }
            val client = AdHttpClient(context)
            client.fetchUrls(urls, cacheValue, responseCollector)
        }
    }
}
