/*
 * Checks the TV channel screen under Robolectric. Each test stores channel documents with put,
 * launches the activity, then asserts on the grid tiles, the intents it starts and its toasts. The
 * tiles and names helpers read the grid's children in display order, so tile indexes follow the
 * sorted channel order.
 */
package com.brirovia.hlsplayer

import android.widget.EditText
import android.widget.TextView
import androidx.core.view.children
import androidx.gridlayout.widget.GridLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.card.MaterialCardView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class TvChannelsTest : AppTest() {
    private fun tv() = launch(TvChannelsActivity::class.java).get()

    private fun TvChannelsActivity.tiles() = findViewById<GridLayout>(R.id.gridChannels).children.toList()

    private fun TvChannelsActivity.names() = tiles().map { it.findViewById<TextView>(R.id.tvName).text.toString() }

    @Test
    fun gridShowsChannelsByOrderAndTileOpensPlayer() {
        // c4 has no "order" field and c3 has no "name". The expected list shows that only Haber
        // (order 1) and Spor (order 2) become tiles, in ascending order.
        put("channels/c1", "name" to "Spor", "order" to 2L, "streamUrl" to "https://example.com/spor.m3u8")
        put("channels/c2", "name" to "Haber", "order" to 1L, "streamUrl" to "")
        put("channels/c3", "order" to 0L)
        put("channels/c4", "name" to "Sırasız")
        val a = tv()
        assertEquals(app.resources.getInteger(R.integer.grid_columns_tv), a.findViewById<GridLayout>(R.id.gridChannels).columnCount)
        assertEquals(listOf("Haber", "Spor"), a.names())
        assertTrue(a.tiles().all { it is MaterialCardView })
        // After sorting, index 1 is Spor, which has a stream URL, so clicking it should start the
        // player with title and URL extras.
        a.tiles()[1].performClick()
        val play = nextStarted()!!
        assertEquals(PlayerActivity::class.java.name, play.component!!.className)
        assertEquals("Spor", play.getStringExtra("EXTRA_TITLE"))
        assertEquals("https://example.com/spor.m3u8", play.getStringExtra("EXTRA_URL"))

        // Haber has an empty streamUrl, so clicking it starts nothing and shows a toast instead.
        a.tiles()[0].performClick()
        assertNull(nextStarted())
        assertEquals("Yayın adresi bulunamadı", ShadowToast.getTextOfLatestToast())
        // A new snapshot keeps focus on the tile that held it.
        a.tiles()[1].requestFocus()
        // Adding c5 changes the channel set while tile 1 holds focus.
        put("channels/c5", "name" to "Yeni", "order" to 3L)
        assertTrue(a.tiles()[1].isFocused)
    }

    @Test
    fun searchFiltersNamesIgnoringCaseAndBlankShowsAll() {
        put("channels/a", "name" to "Spor Bir", "order" to 1L)
        put("channels/b", "name" to "Haber", "order" to 2L)
        put("channels/c", "name" to "spor iki", "order" to 3L)
        val a = tv()
        val search = a.findViewById<EditText>(R.id.searchEdit)
        search.requestFocus()
        // "SPOR" matches both "Spor Bir" and "spor iki" only when case is ignored.
        search.setText("SPOR")
        idle()
        assertTrue(search.isFocused)
        assertEquals(listOf("Spor Bir", "spor iki"), a.names())
        // A single space counts as blank, so all three channels return in order 1, 2, 3.
        search.setText(" ")
        idle()
        assertEquals(listOf("Spor Bir", "Haber", "spor iki"), a.names())
    }

    @Test
    fun homeItemOpensHomeAndClosesTvScreen() {
        val a = tv()
        // Setting the selected item acts like a tap on Home.
        a.findViewById<BottomNavigationView>(R.id.bottomBar).selectedItemId = R.id.nav_home
        assertEquals(MainActivity::class.java.name, nextStarted()!!.component!!.className)
        assertTrue(a.isFinishing)
    }
}
