/*
 * Drives the home screen against Firestore documents. It covers the hero block and its watch
 * button, the brand banners, the featured grid with its fallback to channels, the TV item of the
 * bottom bar, notification links in the intent, and what start-up creates, asks and logs. Each
 * change is written with put() while the screen stays open, because the screen is expected to
 * follow the documents live.
 */
package com.brirovia.hlsplayer

import android.Manifest
import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import androidx.core.view.children
import androidx.gridlayout.widget.GridLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class HomeTest : AppTest() {
    /** Home with notifications already allowed, so no permission request comes between the screens it opens. */
    private fun home(intent: Intent? = null): org.robolectric.android.controller.ActivityController<MainActivity> {
        // The permission must be granted before launch, or the request would come between the
        // screens under test.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        return launch(MainActivity::class.java, intent)
    }

    private fun MainActivity.cards() = findViewById<GridLayout>(R.id.gridMini).children.toList()

    private fun View.name() = findViewById<android.widget.TextView>(R.id.tvName).text.toString()

    @Test
    fun heroShowsDocumentWatchOpensPlayerAndRedrawsOnChange() {
        // With isLive false, the live badge is expected to stay hidden.
        put("home/hero", "title" to "Derbi", "subtitle" to "Bu akşam", "streamUrl" to "https://example.com/d.m3u8", "isLive" to false)
        val a = home().get()
        assertEquals("Derbi", a.text(R.id.heroTitle))
        assertEquals("Bu akşam", a.text(R.id.heroSubtitle))
        assertEquals(View.GONE, a.findViewById<View>(R.id.heroLiveBadge).visibility)
        a.findViewById<View>(R.id.heroWatchBtn).performClick()
        val play = nextStarted()!!
        assertEquals(PlayerActivity::class.java.name, play.component!!.className)
        assertEquals("Derbi", play.getStringExtra("EXTRA_TITLE"))
        assertEquals("https://example.com/d.m3u8", play.getStringExtra("EXTRA_URL"))

        // put replaces the whole document, so streamUrl and isLive are gone: the badge shows again
        // and the watch button starts nothing.
        put("home/hero", "title" to "Final")
        assertEquals("Final", a.text(R.id.heroTitle))
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.heroLiveBadge).visibility)
        a.findViewById<View>(R.id.heroWatchBtn).performClick()
        assertNull(nextStarted())
    }

    @Test
    fun bannersShowWhenSetOpenLinkOrImageAndHideWhenBlank() {
        // Banners come from the brand project. The top one has a link and the bottom one only an
        // image, so a tap on the bottom is expected to open the image URL itself.
        put("home/banners", "bannerTopUrl" to "file:///banners/top.gif", "bannerTopLink" to "https://example.org/promo",
            "bannerBottomUrl" to "file:///banners/bottom.png", brand = true)
        val a = home().get()
        val top = a.findViewById<View>(R.id.bannerBelowHero)
        val bottom = a.findViewById<View>(R.id.bannerBelowDiscount)
        assertEquals(View.VISIBLE, top.visibility)
        assertEquals(View.VISIBLE, bottom.visibility)
        top.performClick()
        assertEquals(Uri.parse("https://example.org/promo"), nextStarted()!!.data)
        bottom.performClick()
        assertEquals(Uri.parse("file:///banners/bottom.png"), nextStarted()!!.data)

        // Once the top fields are gone, the top banner hides while the bottom one stays.
        put("home/banners", "bannerBottomUrl" to "file:///banners/bottom.png", brand = true)
        assertEquals(View.GONE, top.visibility)
        assertEquals(View.VISIBLE, bottom.visibility)
    }

    @Test
    fun miniGridShowsFeaturedInOrderCappedAndFallsBackToChannels() {
        // f1 to f8 get orders 8 down to 1, so F8 sorts first; the nameless document's order 0 puts
        // it ahead of them all. With the limit of six, only F8 to F4 remain once it is skipped.
        for (i in 1..8) put("featured_channels/f$i", "name" to "F$i", "order" to (9 - i).toLong(), "streamUrl" to "https://example.com/$i.m3u8")
        put("featured_channels/nameless", "order" to 0L)
        val a = home().get()
        // grid_max_items (6) caps the query; the nameless document takes a place and is skipped.
        assertEquals(listOf("F8", "F7", "F6", "F5", "F4"), a.cards().map { it.name() })
        assertNotNull(a.cards()[0].findViewById<ImageView>(R.id.imgCover).drawable)
        a.cards()[0].performClick()
        val play = nextStarted()!!
        assertEquals("F8", play.getStringExtra("EXTRA_TITLE"))
        assertEquals("https://example.com/8.m3u8", play.getStringExtra("EXTRA_URL"))

        put("channels/b", "name" to "Kanal B", "order" to 2L)
        put("channels/a", "name" to "Kanal A", "order" to 1L)
        // doc() also registers these paths for cleanup, and the deletes are flushed by the idle()
        // that follows.
        for (i in 1..8) doc("featured_channels/f$i").delete()
        doc("featured_channels/nameless").delete()
        idle()
        // With no featured documents left, the grid shows channels ordered by their order field.
        assertEquals(listOf("Kanal A", "Kanal B"), a.cards().map { it.name() })
        // Once featured channels are back, a change in channels no longer replaces them.
        put("featured_channels/f1", "name" to "F1", "order" to 1L)
        put("channels/c", "name" to "Kanal C", "order" to 3L)
        assertEquals(listOf("F1"), a.cards().map { it.name() })
    }

    @Test
    fun tvItemOpensTvScreenAndClosesHome() {
        val a = home().get()
        // Choosing the TV item is expected to start the TV screen and finish home.
        a.findViewById<BottomNavigationView>(R.id.bottomBar).selectedItemId = R.id.nav_tv
        assertEquals(TvChannelsActivity::class.java.name, nextStarted()!!.component!!.className)
        assertTrue(a.isFinishing)
    }

    @Test
    fun notificationTapOpensUrlBeforeDeepLinkAndMatchOnNewIntent() {
        // The intent carries both a url and a deepLink, and the url is expected to win as an
        // ACTION_VIEW.
        val screen = home(Intent(app, MainActivity::class.java).putExtra("url", "https://example.org/n").putExtra("deepLink", "arma://match/1"))
        val view = nextStarted()!!
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(Uri.parse("https://example.org/n"), view.data)
        // Recreating the screen with the same intent must not open the link a second time.
        screen.recreate()
        idle()
        assertNull(nextStarted())

        // A match link delivered through onNewIntent opens the player with a title built from the
        // number 42 and an empty URL.
        screen.newIntent(Intent(app, MainActivity::class.java).putExtra("deepLink", "arma://match/42"))
        val play = nextStarted()!!
        assertEquals(PlayerActivity::class.java.name, play.component!!.className)
        assertEquals("Maç 42", play.getStringExtra("EXTRA_TITLE"))
        assertEquals("", play.getStringExtra("EXTRA_URL"))
    }

    @Test
    fun startUpCreatesChannelAsksPermissionSubscribesAndLogs() {
        put("app_config/player", "adEnabled" to true, "adSkipSeconds" to "15", brand = true)
        put("channels/c1", "name" to "K1", "order" to 1L)
        // Launched without granting the permission, so the screen's own request for it can be
        // checked.
        val a = launch(MainActivity::class.java).get()
        assertNotNull(app.getSystemService(NotificationManager::class.java).getNotificationChannel("default"))
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(a).lastRequestedPermission.requestedPermissions.single())
        assertTrue(logged("ArmaMain", "FCM topic 'all' subscribe: true"))
        assertTrue(logged("ArmaMain", "FCM token son8="))
        // Both logs show the brand config read back with adSkipSeconds stored as the text 15.
        assertTrue(logged("BRAND", "PLAYER cfg -> adEnabled=true, adSkipSeconds=15,"))
        assertTrue(logged("TEST", "BRAND player -> adEnabled=true, adSkipSeconds=15,"))
        assertTrue(logged("ArmaMain", "TEST: Firestore okuma OK. örnek={name=K1, order=1}"))
    }
}
