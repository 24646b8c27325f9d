/*
 * DispatchTask holds four values and a kind, and run() forwards the values to the call that the
 * kind selects. The SDK stub classes record their latest call in a static `last`, so each check
 * compares that record with the values passed in, in order. The four-argument constructor, which
 * takes no kind, is checked as kind 4.
 */
package app.task2

import ads.Ad
import ads.BannerAd
import adsdk.AdLoader
import android.widget.FrameLayout
import com.inmobi.commons.core.configs.AdConfig
import com.inmobi.media.*
import com.inmobi.sdk.InMobiSdk
import com.inmobi.sdk.SdkInitializationListener
import com.ironsource.*
import com.ironsource.adapters.ironsource.nativeAd.IronSourceNativeAdAdapter
import com.ironsource.mediationsdk.ads.nativead.AdapterNativeAdData
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAd
import com.ironsource.mediationsdk.ads.nativead.interfaces.NativeAdSmashListener
import com.ironsource.mediationsdk.adunit.adapter.internal.nativead.AdapterNativeAdViewBinder
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.vungle.ads.internal.downloader.a_2
import com.vungle.ads.internal.downloader.i_2
import com.vungle.ads.internal.load.c_2
import com.vungle.ads.internal.load.f_2
import com.vungle.ads.internal.o_2
import download.DownloadListener
import eventdata.EventData
import events.EventSource
import holders.Holder
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DispatchTaskTest {
    private val ctx = RuntimeEnvironment.getApplication()

    /**
     * Kind 0 delivers the event data to the target together with the source's index 3.
     */
    @Test fun kind0DeliversEventWithSourceIndex() {
        val target = EventTarget()
        val data = EventData("tap", mapOf("x" to 1))
        DispatchTask(EventSource(3), EventListener(), target, data, 0).run()
        assertEquals(listOf(3 to data), target.received)
    }

    /**
     * Kind 8 loads the ad at its location. A banner adds a size carrying the view, 320 and 50; any
     * other ad gets a null size.
     */
    @Test fun kind8LoadsBannerWithSizeOtherAdsWithout() {
        val calls = mutableListOf<List<Any?>>()
        val loader = AdLoader { loc, l, payload, size -> calls += listOf(loc, l, payload, size?.view, size?.width, size?.height) }
        val banner = object : FrameLayout(ctx), BannerAd {
            override fun getBannerWidth() = 320
            override fun getBannerHeight() = 50
        }
        DispatchTask(banner, loader, "top", "p", 8).run()
        DispatchTask(object : Ad {}, loader, "feed", null, 8).run()
        assertEquals(listOf(listOf("top", loader, "p", banner, 320, 50), listOf("feed", loader, null, null, null, null)), calls)
    }

    @Test fun sdkKindsPassTheirValuesInOrder() {
        // Runs one kind and expects the stub to have seen the four arguments in the same order;
        // some kinds record on a different class than the first argument's.
        fun check(kind: Int, args: List<Any?>, last: () -> List<Any?>?) {
            DispatchTask(args[0], args[1], args[2], args[3], kind).run()
            assertEquals("kind $kind", args, last())
        }
        val f = File("f")
        val dl = object : DownloadListener {}
        check(2, listOf(Ha_2(), L2(), i3_2(), 5L)) { Ha_2.last }
        check(3, listOf(re(), ctx, te(), ctx)) { ze.last }
        check(5, listOf(f, c_2.b(), i_2(), c_2())) { c_2.b.last }
        check(6, listOf(f, File("a"), dl, File("b"))) { f_2.a.last }
        check(7, listOf(a_2(), i_2(), dl, f)) { f_2.a.last }
        check(13, listOf("id", C8_2(), JSONObject(), "t")) { C8_2.last }
        check(14, listOf(l7_2(), ctx, "s", e7_2())) { l7_2.last }
        check(15, listOf(h_2(), AdConfig(), sf(), F5_2())) { rf.last }
        check(16, listOf(ctx, object : SdkInitializationListener {}, "acct", JSONObject())) { InMobiSdk.last }
        check(17, listOf(IronSourceNativeAdAdapter(), JSONObject(), object : NativeAdSmashListener {}, "v")) { IronSourceNativeAdAdapter.last }
        check(18, listOf(LevelPlayNativeAd(), AdapterNativeAdData(), AdapterNativeAdViewBinder(), AdInfo())) { LevelPlayNativeAd.last }
        val owner = o_2()
        val holder = Holder(null)
        // No kind is given; the expectation is the kind 4 call on o_2.
        DispatchTask(ctx, "id", owner, holder).run()
        assertEquals("kind 4", listOf(ctx, "id", owner, holder), o_2.last)
    }
}
