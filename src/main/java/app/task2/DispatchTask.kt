/*
 * Wraps one of many fixed call shapes in a single Runnable so it can be handed to a thread or
 * executor and run later. The constructor stores four untyped slots and a selector. run() then
 * casts each slot to the type its branch expects, so the caller must fill the slots in exactly
 * that branch's order, or a ClassCastException appears at run time rather than at construction.
 * The branches cover event delivery, named Firebase app initialization, ad loading, calls into
 * several ad SDK helpers, and forwarding WebViewClient callbacks over a Flutter message channel.
 */
package app.task2

import android.content.Context
import android.net.http.SslError
import android.os.Looper
import android.os.Message
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView

import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.inmobi.commons.core.configs.AdConfig
import com.inmobi.media.C8_2
import com.inmobi.media.F5_2
import com.inmobi.media.e7_2
import com.inmobi.media.h_2
import com.inmobi.media.l7_2
import com.inmobi.media.rf
import com.inmobi.media.sf
import com.inmobi.sdk.InMobiSdk
import com.inmobi.sdk.SdkInitializationListener
import com.ironsource.Ha_2
import com.ironsource.L2
import com.ironsource.adapters.ironsource.nativeAd.IronSourceNativeAdAdapter
import com.ironsource.i3_2
import com.ironsource.mediationsdk.ads.nativead.AdapterNativeAdData
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAd
import com.ironsource.mediationsdk.ads.nativead.interfaces.NativeAdSmashListener
import com.ironsource.mediationsdk.adunit.adapter.internal.nativead.AdapterNativeAdViewBinder
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.re
import com.ironsource.te
import com.ironsource.ze
import com.vungle.ads.internal.load.c_2
import com.vungle.ads.internal.load.f_2

import ads.Ad
import ads.BannerAd
import adsdk.AdLoader
import adsdk.BannerSize
import adsdk.CallbackRelay
import bridge.IndexedTask
import channels.MessageChannel
import download.DownloadListener
import eventdata.EventData
import events.EventSource
import firebaseapp.FirebaseConfig
import firebaseapp.FirebaseInstance
import firebasecore.AppOptions
import firebasecore.CorePlugin
import firebasecore.InitializedApp
import holders.Holder
import webview.ReplyHandler
import webview.WebViewClientProxy

import io.flutter.plugins.firebase.core.FlutterFirebasePlugin

import java.io.File

import org.json.JSONObject

/**
 * Runs one of several deferred calls, chosen by [kind], on the four stored arguments.
 */
class DispatchTask(
    val target: Any?,
    val arg1: Any?,
    val arg2: Any?,
    val arg3: Any?,
    val kind: Int) : Runnable {

    /**
     * Secondary constructor for kind 4 stores its values out of order: context goes to target,
     * holder to arg1, id to arg2 and owner to arg3. That is exactly the slot layout the kind 4
     * branch reads back, so changing either side means changing the other.
     */
    constructor(context: Context, id: String, owner: com.vungle.ads.internal.o_2, holder: Holder) :
            this(context, holder, id, owner, 4)

    /**
     * Each branch casts its slots without checks, so a null or a wrong type throws here, on
     * whatever thread runs the task, not where the task was built.
     */
    override fun run() {
        // Selectors are matched exactly, and any value outside 0 to 17, including negatives, falls
        // to the final LevelPlayNativeAd branch.
        when (kind) {
            // Kind 0 takes only the index from the event source in target; the listener in arg1
            // receives it with arg2 as the event target and arg3 as the event data.
            0 -> {
                val index = (target as EventSource).index
                val data = arg3 as EventData
                (arg1 as EventListener).onEvent(index, arg2 as EventTarget, data)
            }
            // Kind 1 builds and registers a named Firebase app and completes the
            // TaskCompletionSource in arg3 once, either with the initialized app or with the first
            // exception met.
            1 -> {
                val options = arg1 as AppOptions
                val result = arg3 as TaskCompletionSource<InitializedApp>
                // CorePlugin.authDomains is a map keyed by app name that every kind 1 task writes
                // to, so concurrent tasks share it.
                val cached = CorePlugin.authDomains
                val plugin = target as CorePlugin

                var config: FirebaseConfig
                var authDomain: String?

                try {
                    // checkNotEmpty throws IllegalArgumentException for a null or empty value; the
                    // outer catch turns that into a failed result before any app is created.
                    val apiKey = Preconditions.checkNotEmpty(options.apiKey, "ApiKey must be set.")
                    val appId = Preconditions.checkNotEmpty(options.appId, "ApplicationId must be set.")
                    val databaseUrl = options.databaseUrl
                    val senderId = options.messagingSenderId
                    val projectId = options.projectId
                    val storageBucket = options.storageBucket
                    val trackingId = options.trackingId
                    config = FirebaseConfig(appId, apiKey, databaseUrl, trackingId, senderId, storageBucket, projectId)

                    // Looper.prepare throws if the current thread already has a looper, and that
                    // exception is swallowed. On a thread without one it attaches a new looper;
                    // either way the branch carries on.
                    try {
                        Looper.prepare()
                    } catch (_: Exception) {
                    }

                    authDomain = options.authDomain
                } catch (err: Exception) {
                    result.setException(err)
                    return
                }

                val name = arg2 as String
                try {
                    // The auth domain is stored under the app name before initialization, and only
                    // when the options supply one; a null leaves any earlier entry for that name
                    // untouched.
                    authDomain?.let { cached[name] = it }

                    val app = FirebaseInstance.initialize(config, plugin.context, name)

                    // A second TaskCompletionSource goes to an IndexedTask on the shared cached
                    // pool, and Tasks.await blocks this thread until that task finishes.
                    // Tasks.await throws on the main thread or when the inner task fails, and the
                    // catch passes either error to result.setException.
                    val pending = TaskCompletionSource<Any>()
                    FlutterFirebasePlugin.cachedThreadPool.execute(
                        IndexedTask(plugin, app, pending, 13))
                    // The inner task's result is cast to InitializedApp; a result of any other
                    // type also ends in setException through the catch.
                    result.setResult(Tasks.await(pending.task) as InitializedApp)
                } catch (err: Exception) {
                    result.setException(err)
                    return
                }
            }
            // Kinds 2 to 7 forward the four slots unchanged into static helpers, casting each to
            // the helper's parameter type; in kind 2, arg3 may be null.
            2 -> Ha_2.b(
                    target as Ha_2,
                    arg1 as L2,
                    arg2 as i3_2,
                    arg3 as Long?)
            3 -> ze.b(
                                target as re,
                                arg1 as Context,
                                arg2 as te,
                            arg3 as Context)
            // The holder is read from arg1 last because the secondary constructor placed it there.
            4 -> com.vungle.ads.internal.o_2.a(
                                target as Context,
                                arg2 as String,
                                arg3 as com.vungle.ads.internal.o_2,
                            arg1 as Holder)
            5 -> c_2.b.a(
                                target as File,
                                arg1 as c_2.b,
                                arg2 as com.vungle.ads.internal.downloader.i_2,
                            arg3 as c_2)
            6 -> f_2.a.b(
                                target as File,
                                arg1 as File,
                                arg2 as DownloadListener,
                            arg3 as File)
            7 -> f_2.a.a(
                                target as com.vungle.ads.internal.downloader.a_2,
                                arg1 as com.vungle.ads.internal.downloader.i_2,
                                arg2 as DownloadListener,
                            arg3 as File)
            // Kind 8 loads an ad for the location in arg2, with an optional payload from arg3,
            // through the loader's request handler.
            8 -> {
                val ad = target as Ad
                val loader = arg1 as AdLoader
                val location = arg2 as String
                val isBanner = ad is BannerAd
                val payload = arg3 as String?
                val handler = loader.requestHandler
                // A banner also passes a BannerSize built from the ad itself as the container view
                // plus its width and height, so a BannerAd must also be a ViewGroup or the cast
                // fails. For example, a 320 by 50 banner sends its own view with 320 and 50, while
                // every other ad passes null.
                if (isBanner) {
                    val banner = ad as BannerAd
                    handler.load(
                        location,
                        loader,
                        payload,
                        BannerSize(
                            ad as ViewGroup,
                            banner.getBannerWidth(),
                            banner.getBannerHeight()))
                } else {
                    handler.load(location, loader, payload, null)
                }
            }
            // Kinds 9 to 12 forward a WebViewClient callback to the Flutter side and differ only
            // in channel name, payload types and reply handler.
            9 -> {
                val callback = com.wortise.ads.extensions.a_2(13)
                val proxy = target as WebViewClientProxy
                val api = proxy.api
                val webView = arg1 as WebView
                val message = arg2 as Message
                val resend = arg3 as Message

                val registrar = api.registrar
                // If the proxy is not registered in the instance manager, nothing is sent; the
                // error code and message go to a_2.C instead.
                if (!registrar.instanceManager.containsInstance(proxy)) com.google.android.gms.common.api.internal.a_2.C(
                    "missing-instance-error",
                    "Callback to `WebViewClient.onFormResubmission` failed because native instance was not in the instance manager.",
                    ""
                ) else {
                    val codec = registrar.codec()
                    // A new MessageChannel is built for each call on the registrar's messenger and
                    // codec, and the channel name selects which receiving handler gets the
                    // message.
                    val channel = MessageChannel(
                        registrar.messenger,
                        "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onFormResubmission",
                        codec,
                        null)
                    // The list is positional: the proxy first, then the web view and the two
                    // callback values in this order, each encoded by the registrar's codec.
                    channel.send(
                        listOf(proxy, webView, message, resend),
                        ReplyHandler(
                            callback,
                            3
                        )
                    )
                }
            }
            10 -> {
                val callback = com.wortise.ads.extensions.a_2(13)
                val proxy = target as WebViewClientProxy
                val api = proxy.api
                val webView = arg1 as WebView
                val sslErrorHandler = arg2 as SslErrorHandler
                val sslError = arg3 as SslError

                val registrar = api.registrar
                // Same registration guard and channel pattern as kind 9, here carrying the SSL
                // error handler and the error itself.
                if (!registrar.instanceManager.containsInstance(proxy)) com.google.android.gms.common.api.internal.a_2.C(
                    "missing-instance-error",
                    "Callback to `WebViewClient.onReceivedSslError` failed because native instance was not in the instance manager.",
                    ""
                ) else {
                    val codec = registrar.codec()
                    val channel = MessageChannel(
                        registrar.messenger,
                        "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedSslError",
                        codec,
                        null)
                    channel.send(
                        listOf(proxy, webView, sslErrorHandler, sslError),
                        ReplyHandler(
                            callback,
                            4
                        )
                    )
                }
            }
            11 -> {
                val callback = com.wortise.ads.extensions.a_2(13)
                val proxy = target as WebViewClientProxy
                val api = proxy.api
                val webView = arg1 as WebView
                val request = arg2 as WebResourceRequest
                val error = arg3 as WebResourceError

                val registrar = api.registrar
                // Same guard as kind 9, here sending the failed request and its WebResourceError.
                if (!registrar.instanceManager.containsInstance(proxy)) com.google.android.gms.common.api.internal.a_2.C(
                    "missing-instance-error",
                    "Callback to `WebViewClient.onReceivedRequestError` failed because native instance was not in the instance manager.",
                    ""
                ) else {
                    val codec = registrar.codec()
                    val channel = MessageChannel(
                        registrar.messenger,
                        "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedRequestError",
                        codec,
                        null)
                    channel.send(
                        listOf(proxy, webView, request, error),
                        ReplyHandler(
                            callback,
                            0
                        )
                    )
                }
            }
            12 -> {
                val callback = com.wortise.ads.extensions.a_2(13)
                val proxy = target as WebViewClientProxy
                val api = proxy.api
                val webView = arg1 as WebView
                val request = arg2 as WebResourceRequest
                val resp = arg3 as WebResourceResponse

                val registrar = api.registrar
                // Same guard as kind 9, here sending the request and the HTTP error response.
                if (!registrar.instanceManager.containsInstance(proxy)) com.google.android.gms.common.api.internal.a_2.C(
                    "missing-instance-error",
                    "Callback to `WebViewClient.onReceivedHttpError` failed because native instance was not in the instance manager.",
                    ""
                ) else {
                    val codec = registrar.codec()
                    val channel = MessageChannel(
                        registrar.messenger,
                        "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedHttpError",
                        codec,
                        null)
                    // Unlike kinds 9 to 11, the reply goes to a CallbackRelay rather than a
                    // ReplyHandler.
                    channel.send(
                        listOf(proxy, webView, request, resp),
                        CallbackRelay(
                            callback,
                            23
                        )
                    )
                }
            }
            // Kind 13 passes the string in target as the first argument, followed by the C8_2
            // instance, the JSON object and the text.
            13 -> {
                val json = arg2 as JSONObject
                val text = arg3 as String
                C8_2.a(target as String, arg1 as C8_2, json, text)
            }
            14 -> {
                // Kind 14 forwards the l7_2 instance, context, string and e7_2 value in slot
                // order.
                l7_2.a(target as l7_2, arg1 as Context,
                    arg2 as String, arg3 as e7_2)
            }
            15 -> {
                // Kind 15 forwards the h_2 value with the ad config, sf and F5_2 values in slot
                // order.
                val iConfig = target as h_2
                rf.b(iConfig, arg1 as AdConfig,
                    arg2 as sf, arg3 as F5_2)
            }
            16 -> {
                // Kind 16 passes the context, initialization listener, string and JSON object to
                // InMobiSdk.a in slot order.
                InMobiSdk.a(target as Context,
                    arg1 as SdkInitializationListener,
                    arg2 as String,
                    arg3 as JSONObject)
            }
            17 -> {
                // Kind 17 passes the adapter instance from target as the first argument of the
                // adapter's static a, followed by the ad parameters, the listener and the string
                // value.
                val adaptedInstance = target as IronSourceNativeAdAdapter
                val adParamsJson = arg1 as JSONObject
                val listener = arg2 as NativeAdSmashListener
                val value = arg3 as String
                IronSourceNativeAdAdapter.a(
                    adaptedInstance,
                    adParamsJson,
                    listener,
                    value)
            }
            else -> LevelPlayNativeAd.b(
                target as LevelPlayNativeAd,
                arg1 as AdapterNativeAdData,
                arg2 as AdapterNativeAdViewBinder,
                arg3 as AdInfo)
        }
    }
}
