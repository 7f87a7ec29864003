/*
 * Tests the push message service and the notification router activity. Each message goes straight
 * to a freshly built service, and the one notification it posts is read back with its title, text,
 * channel and tap intent. The router tests launch the activity with a link extra and check which
 * screen it starts and that it finishes.
 */
package com.brirovia.hlsplayer

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class PushTest : AppTest() {
    private val notifications get() = app.getSystemService(NotificationManager::class.java)

    /** Delivers a message as the push host does and returns the notification it posted, if any. */
    private fun receive(data: Map<String, String>, notification: RemoteMessage.Notification? = null): Notification? {
        // Clearing first lets singleOrNull see only this message's notification; none, or more
        // than one, gives null.
        notifications.cancelAll()
        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
            .onMessageReceived(RemoteMessage(data, notification))
        return shadowOf(notifications).allNotifications.singleOrNull()
    }

    private fun Notification.title() = extras.getString(Notification.EXTRA_TITLE)
    private fun Notification.body() = extras.getString(Notification.EXTRA_TEXT)
    /**
     * The saved intent is what tapping the notification would start.
     */
    private fun Notification.tap() = shadowOf(contentIntent).savedIntent

    @Test
    fun messageNotifiesOnDefaultChannelAndTapOpensHttpUrl() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // The notification part's title and body win over the data title, and the spaces around
        // the url are trimmed.
        val n = receive(mapOf("title" to "Veri", "url" to " https://example.org/gol "), RemoteMessage.Notification("Gol", "1-0"))!!
        assertEquals("default", n.channelId)
        assertEquals("Gol", n.title())
        assertEquals("1-0", n.body())
        assertEquals(Intent.ACTION_VIEW, n.tap().action)
        assertEquals(Uri.parse("https://example.org/gol"), n.tap().data)
    }

    @Test
    fun titleAndBodyFallBackAndOtherLinksOpenHome() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // Without a notification part, the data title and body are used, and a link that is not
        // http opens the home screen.
        val fromData = receive(mapOf("title" to "Veri", "body" to "Metin", "url" to "arma://match/3"))!!
        assertEquals("Veri", fromData.title())
        assertEquals("Metin", fromData.body())
        assertEquals(MainActivity::class.java.name, fromData.tap().component!!.className)
        // An empty message still posts, with a fallback title and an empty body.
        val empty = receive(emptyMap())!!
        assertEquals("Bildirim", empty.title())
        assertEquals("", empty.body())
    }

    @Test
    fun nothingIsPostedWithoutNotificationPermission() {
        // No permission is granted here, so nothing may be posted.
        assertEquals(null, receive(mapOf("title" to "Veri")))
    }

    @Test
    fun routerOpensPlayerForMatchLinkElseHomeAndFinishes() {
        // This launch uses the key deeplink; a match link is expected to open the player with an
        // empty URL.
        val toMatch = launch(NotificationRouterActivity::class.java,
            Intent(app, NotificationRouterActivity::class.java).putExtra("deeplink", "arma://match/9")).get()
        val play = nextStarted()!!
        assertEquals(PlayerActivity::class.java.name, play.component!!.className)
        assertEquals("", play.getStringExtra("EXTRA_URL"))
        assertTrue(toMatch.isFinishing)

        val toHome = launch(NotificationRouterActivity::class.java,
            Intent(app, NotificationRouterActivity::class.java).putExtra("deepLink", "https://example.org")).get()
        assertEquals(MainActivity::class.java.name, nextStarted()!!.component!!.className)
        assertTrue(toHome.isFinishing)
    }
}
