/*
 * Checks what the application sets up when it starts. It creates the default Firebase project and
 * a second app named brandApp from string resources, and each has its own Firestore instance.
 * Messaging auto-init is switched on and a topic subscription is logged. A debuggable start also
 * logs brand documents.
 */
package com.brirovia.hlsplayer

import android.content.pm.ApplicationInfo
import com.google.firebase.FirebaseApp
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.messaging.FirebaseMessaging
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class BrandApplicationTest : AppTest() {
    @Test
    fun startSetsUpBothProjectsMessagingAndTopic() {
        // The default project's id must match the project_id string resource, just as the brand
        // app's options must match the brand_ string resources.
        assertEquals(app.getString(R.string.project_id), FirebaseApp.getInstance().options.projectId)
        val brand = FirebaseApp.getInstance("brandApp")
        assertEquals(app.getString(R.string.brand_project_id), brand.options.projectId)
        assertEquals(app.getString(R.string.brand_api_key), brand.options.apiKey)
        assertEquals(app.getString(R.string.brand_app_id), brand.options.applicationId)
        // The brand app is expected to be built without a storage bucket.
        assertNull(brand.options.storageBucket)
        assertSame(FirebaseFirestore.getInstance(brand), BrandApplication.brandDb)
        assertNotSame(FirebaseFirestore.getInstance(), BrandApplication.brandDb)
        assertTrue(FirebaseMessaging.getInstance().isAutoInitEnabled)
        // The subscription completes on another thread, so the test polls the log through waitFor
        // instead of asserting once.
        waitFor { logged("FCM", "Subscribed to ${app.getString(R.string.fcm_topic)}") }
    }

    @Test
    fun debuggableStartLogsBrandDocumentsAndTurnsAutoInitOn() {
        put("home/banners", "bannerTopUrl" to "top.png", brand = true)
        // Auto-init is turned off and the debuggable flag is set before onCreate runs a second
        // time, so the test sees this start turn auto-init back on.
        FirebaseMessaging.getInstance().isAutoInitEnabled = false
        app.applicationInfo.flags = app.applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
        app.onCreate()
        idle()
        assertTrue(FirebaseMessaging.getInstance().isAutoInitEnabled)
        assertTrue(logged("ADMINDB", "home/banners: {bannerTopUrl=top.png}"))
        // A missing brand document is still logged, with null as its content.
        assertTrue(logged("ADMINDB", "app_config/player: null"))
    }
}
