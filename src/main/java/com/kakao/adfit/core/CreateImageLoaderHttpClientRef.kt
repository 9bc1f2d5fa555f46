/*
 * Wraps an AdHttpClient receiver as a bound, zero-argument function reference that returns an
 * OkHttpClient each time it is called.
 */
package com.kakao.adfit.core

import kotlin.jvm.internal.FunctionReferenceImpl
import okhttp3.OkHttpClient

// Function reference bridging to AdHttpClient.createImageLoaderHttpClient
private class CreateImageLoaderHttpClientRef(receiver: Any) :
    FunctionReferenceImpl(0, receiver, AdHttpClient::class.java, "createImageLoaderHttpClient", "createImageLoaderHttpClient()Lokhttp3/OkHttpClient;", 0),
    (() -> OkHttpClient) {
    /**
     * The receiver is cast on every call, so a receiver that is not an AdHttpClient fails here
     * with ClassCastException.
     */
    override fun invoke(): OkHttpClient = AdHttpClient.clientOf(receiver as AdHttpClient)
}
