/*
 * Runs the player screen against a local HTTP server that serves a 20-second WAV as the ad and a
 * one-segment HLS playlist as the stream. Each test writes the ad settings to the brand
 * app_config/player document. The server starts before each test, stops after it, and records the
 * path and three headers of every request. Timing checks go through waitFor, which sleeps and
 * advances the main looper's clock together.
 */
package com.brirovia.hlsplayer

import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.view.View
import android.widget.ImageButton
import androidx.core.view.children
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.material.appbar.MaterialToolbar
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Collections
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class PlayerTest : AppTest() {
    private lateinit var server: HttpServer
    /** Path and the User-Agent, Referer and Origin headers of each request the server saw. */
    private val requests = Collections.synchronizedList(mutableListOf<List<String?>>())
    private val base get() = "http://127.0.0.1:${server.address.port}"

    @Before
    fun serve() {
        // Port 0 lets the system pick a free port, which base reads back from the server's
        // address.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            val h = ex.requestHeaders
            // Recorded before the response, so every request is seen, including those that get a
            // 404.
            requests += listOf(ex.requestURI.path, h.getFirst("User-Agent"), h.getFirst("Referer"), h.getFirst("Origin"))
            val body = when {
                ex.requestURI.path.endsWith(".wav") -> wav(20)
                // One 2-second segment, seg0.ts, which the server itself answers with 404.
                ex.requestURI.path.endsWith(".m3u8") -> "#EXTM3U\n#EXT-X-TARGETDURATION:2\n#EXTINF:2,\nseg0.ts\n".toByteArray()
                else -> null
            }
            // A length of -1 sends no body, so the 404 has an empty response.
            if (body == null) ex.sendResponseHeaders(404, -1) else ex.sendResponseHeaders(200, body.size.toLong())
            body?.let(ex.responseBody::write)
            ex.close()
        }
        server.start()
    }

    @After
    fun stopServer() = server.stop(0)

    /** An 8 kHz A-law mono WAV: no renderer here decodes it, so the player's own clock times the ad. */
    private fun wav(seconds: Int) = ByteBuffer.allocate(44 + 8000 * seconds).order(ByteOrder.LITTLE_ENDIAN).apply {
        // A 44-byte header: 8000 samples of 1 byte each per second, so 20 seconds give 160000 data
        // bytes and a RIFF size of 36 + 160000.
        put("RIFF".toByteArray()); putInt(36 + 8000 * seconds); put("WAVEfmt ".toByteArray()); putInt(16)
        putShort(6); putShort(1); putInt(8000); putInt(8000); putShort(1); putShort(8)
        put("data".toByteArray()); putInt(8000 * seconds)
    }.array()

    private fun play(vararg extras: Pair<String, String>): PlayerActivity {
        val intent = Intent(app, PlayerActivity::class.java)
        extras.forEach { (k, v) -> intent.putExtra(k, v) }
        return launch(PlayerActivity::class.java, intent).get()
    }

    /**
     * The view's player is cast to ExoPlayer to reach its playlist and current index.
     */
    private val PlayerActivity.exo get() = findViewById<PlayerView>(R.id.playerView).player as ExoPlayer
    private fun PlayerActivity.items() = (0 until exo.mediaItemCount).map { exo.getMediaItemAt(it).localConfiguration!!.uri.toString() }
    private fun PlayerActivity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    /** The skip button counts down from when the ad became ready, then offers the skip after [seconds]. */
    private fun PlayerActivity.skipOfferedAfter(seconds: Long) {
        // Checks 300 ms either side of the limit; for 3 seconds, the countdown text still shows at
        // 2700 ms and the skip label is there by 3300 ms.
        val start = SystemClock.uptimeMillis()
        waitFor { SystemClock.uptimeMillis() - start >= seconds * 1000 - 300 }
        assertTrue(text(R.id.skipButton).startsWith("Reklamı atlamak için "))
        waitFor { SystemClock.uptimeMillis() - start >= seconds * 1000 + 300 }
        assertEquals("Reklamı atla", text(R.id.skipButton))
    }

    @Test
    fun adPlaysFirstSkipCountsDownThenSeeksToStreamAndBannerFollows() {
        // adSkipSeconds is given as text here.
        put("app_config/player", "adEnabled" to true, "adUrl" to "$base/ad.wav", "adSkipSeconds" to "3",
            "adClickUrl" to "https://example.org/ad", "bannerUrl" to "file:///banner.png", "bannerLink" to "https://example.org/b", brand = true)
        val a = play("EXTRA_URL" to "$base/live.m3u8", "EXTRA_TITLE" to "Kanal 1")
        assertEquals("Kanal 1", a.findViewById<MaterialToolbar>(R.id.topBarPlayer).title)
        // Ad and stream sit in one playlist, the ad first.
        assertEquals(listOf("$base/ad.wav", "$base/live.m3u8"), a.items())
        waitFor { a.shown(R.id.skipContainer) }
        assertTrue(a.shown(R.id.adClickLayer) && !a.shown(R.id.bannerContainer))
        a.findViewById<View>(R.id.adClickLayer).performClick()
        assertEquals(Uri.parse("https://example.org/ad"), nextStarted()!!.data)
        // A skip during the countdown is ignored, so the player stays on item 0.
        a.findViewById<View>(R.id.skipButton).performClick()
        assertEquals(0, a.exo.currentMediaItemIndex)

        a.skipOfferedAfter(3)
        a.findViewById<View>(R.id.skipButton).performClick()
        // Once the skip is offered, it moves to the stream at index 1, hides the ad controls and
        // shows the banner.
        assertEquals(1, a.exo.currentMediaItemIndex)
        assertTrue(!a.shown(R.id.skipContainer) && !a.shown(R.id.adClickLayer) && a.shown(R.id.bannerContainer))
        a.findViewById<View>(R.id.bannerMidBottom).performClick()
        assertEquals(Uri.parse("https://example.org/b"), nextStarted()!!.data)
        // Closing hides the banner, and showMidBottomBanner brings it back.
        a.findViewById<View>(R.id.bannerClose).performClick()
        waitFor { !a.shown(R.id.bannerContainer) }
        a.showMidBottomBanner()
        assertTrue(a.shown(R.id.bannerContainer))

        waitFor { requests.any { it[0] == "/live.m3u8" } }
        // Both the ad and the stream request must carry the same fixed User-Agent, Referer and
        // Origin.
        val headers = listOf("Mozilla/5.0 (Android) ExoPlayer", "https://twitter.com/", "https://twitter.com")
        assertEquals(headers, requests.first { it[0] == "/ad.wav" }.drop(1))
        assertEquals(headers, requests.first { it[0] == "/live.m3u8" }.drop(1))
    }

    @Test
    fun preRollExtraOverridesAdUrlAndZeroSecondsSkipsAtOnce() {
        put("app_config/player", "adEnabled" to true, "adUrl" to "$base/other.wav", "adSkipSeconds" to 0L, brand = true)
        // The pre-roll extra wins over the configured adUrl.
        val a = play("EXTRA_URL" to "$base/live.m3u8", "EXTRA_PRE_ROLL_URL" to "$base/ad.wav")
        assertEquals(listOf("$base/ad.wav", "$base/live.m3u8"), a.items())
        waitFor { a.shown(R.id.skipContainer) }
        // Zero seconds offers the skip at once; with no adClickUrl, the click layer stays hidden.
        assertEquals("Reklamı atla", a.text(R.id.skipButton))
        assertTrue(!a.shown(R.id.adClickLayer))
    }

    @Test
    fun unreadableSkipSecondsWaitsTen() {
        // Unreadable text falls back to the 10-second wait.
        put("app_config/player", "adEnabled" to true, "adUrl" to "$base/ad.wav", "adSkipSeconds" to "yakında", brand = true)
        val a = play("EXTRA_URL" to "$base/live.m3u8")
        waitFor { a.shown(R.id.skipContainer) }
        a.skipOfferedAfter(10)
    }

    @Test
    fun withoutAdStreamPlaysAloneWithMidBottomBannerAndBackLeaves() {
        put("app_config/player", "adEnabled" to false, "adUrl" to "$base/ad.wav", "bannerMidBottomUrl" to "file:///mid.png",
            "bannerUrl" to "file:///other.png", brand = true)
        val a = play("EXTRA_URL" to "$base/live.m3u8")
        assertEquals("Yayın", a.findViewById<MaterialToolbar>(R.id.topBarPlayer).title)
        // With ads off, the playlist holds only the stream.
        assertEquals(listOf("$base/live.m3u8"), a.items())
        assertTrue(a.shown(R.id.bannerContainer) && !a.shown(R.id.skipContainer))
        // Reaching the segment request shows that the stream actually plays.
        waitFor { requests.any { it[0] == "/seg0.ts" } }
        val toolbar = a.findViewById<MaterialToolbar>(R.id.topBarPlayer)
        // The toolbar's navigation button is its first ImageButton child.
        toolbar.children.first { it is ImageButton }.performClick()
        assertTrue(a.isFinishing)
    }

    @Test
    fun missingUrlToastsAndFinishes() {
        // No extras at all: a toast is expected and the screen finishes.
        val a = play()
        assertEquals("EXTRA_URL boş.", ShadowToast.getTextOfLatestToast())
        assertTrue(a.isFinishing)
    }
}
