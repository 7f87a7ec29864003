/*
 * Checks the data layer against Firestore: the channel listener, the one-shot and the live
 * player-config reads, and the row adapter of the mini channel list. Each put waits for the
 * looper, so listener callbacks have run before the asserts.
 */
package com.brirovia.hlsplayer

import android.app.Activity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brirovia.hlsplayer.data.Channel
import com.brirovia.hlsplayer.data.ChannelsRepository
import com.brirovia.hlsplayer.data.ConfigRepository
import com.brirovia.hlsplayer.data.HomeRepository
import com.brirovia.hlsplayer.data.PlayerConfig
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class DataTest : AppTest() {
    @Test
    fun listenChannelsDeliversEveryChangeUntilRemoved() {
        put("channels/a", "name" to "A")
        val got = mutableListOf<List<Channel>>()
        // The error callback rethrows, so any listener error fails the test.
        val reg = ChannelsRepository().listenChannels({ got += it }, { throw it })
        idle()
        // Fields missing from the document are expected as empty strings.
        assertEquals(listOf(Channel("A", "", "")), got.last())
        put("channels/b", "streamUrl" to "s", "logoUrl" to "l")
        assertEquals(listOf(Channel("A"), Channel("", "s", "l")), got.last())
        reg.remove()
        put("channels/c", "name" to "C")
        // Only the two snapshots from before remove() were delivered; the write to channels/c adds
        // none.
        assertEquals(2, got.size)
    }

    @Test
    fun getPlayerConfigReadsOnceWithDefaults() = runBlocking {
        val repo = ConfigRepository(BrandApplication.brandDb)
        // With no document, the defaults come back unchanged.
        assertEquals(PlayerConfig(), repo.getPlayerConfig())
        put("app_config/player", "adEnabled" to true, "adUrl" to "https://example.com/ad.mp4", brand = true)
        // adSkipSeconds is absent here, so the expected value is the default of 10.
        assertEquals(PlayerConfig(adEnabled = true, adSkipSeconds = 10, adUrl = "https://example.com/ad.mp4"), repo.getPlayerConfig())
        put("app_config/player", "adSkipSeconds" to 7L, brand = true)
        // Each call reads afresh, and set replaces the whole document, so only the new seconds
        // value is stored.
        assertEquals(7L, repo.getPlayerConfig().adSkipSeconds)
    }

    @Test
    fun listenPlayerConfigReadsSkipSecondsAsNumberOrTextAndFallsBackForBanner() {
        val got = mutableListOf<PlayerConfig>()
        val reg = HomeRepository().listenPlayerConfig({ got += it }, { throw it })
        // Whole numbers stay as they are, numeric text is parsed, 7.9 is cut to 7, and unreadable
        // text or null falls back to 10.
        for ((raw, seconds) in listOf(15L to 15L, "15" to 15L, 7.9 to 7L, "abc" to 10L, null to 10L)) {
            put("app_config/player", "adSkipSeconds" to raw, "bannerMidBottomUrl" to "m.png", "bannerMidBottomLink" to "l", brand = true)
            assertEquals(seconds, got.last().adSkipSeconds)
        }
        // With no bannerUrl stored, the mid-bottom banner fields fill bannerUrl and bannerLink.
        assertEquals("m.png", got.last().bannerUrl)
        assertEquals("l", got.last().bannerLink)
        reg.remove()
    }

    @Test
    fun miniChannelAdapterBindsRowAndOpensPlayer() {
        // A plain Activity only hosts the list; the adapter needs nothing from MainActivity.
        val activity = launch(Activity::class.java).get()
        val adapter = MiniChannelAdapter(activity, listOf(Channel("K1", "s1"), Channel("K2", "https://example.com/k2.m3u8")))
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
        activity.setContentView(list)
        list.adapter = adapter
        // Measuring and laying out at 480x800 creates the rows without a window being drawn.
        list.measure(0, 0); list.layout(0, 0, 480, 800)
        assertEquals(2, list.childCount)
        val row = list.findViewHolderForAdapterPosition(1) as MiniChannelAdapter.VH
        assertEquals("K2", row.title.text.toString())
        // Tapping the second row should start the player with that channel's title and URL.
        row.itemView.performClick()
        val play = nextStarted()!!
        assertEquals(PlayerActivity::class.java.name, play.component!!.className)
        assertEquals("K2", play.getStringExtra("EXTRA_TITLE"))
        assertEquals("https://example.com/k2.m3u8", play.getStringExtra("EXTRA_URL"))
    }
}
