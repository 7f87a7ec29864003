package com.brirovia.hlsplayer

import android.os.Looper
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @Test
    fun startShowsSeededHeroTitle() {
        FirebaseFirestore.getInstance().collection("home").document("hero").set(mapOf("title" to "Derbi"))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Derbi", main.findViewById<android.widget.TextView>(R.id.heroTitle).text.toString())
    }
}
