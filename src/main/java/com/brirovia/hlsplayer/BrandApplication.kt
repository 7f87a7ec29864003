/*
 * Sets up two Firebase apps when the process starts: the default one, and a second one named
 * "brandApp" built from string resources. The Firestore instance of "brandApp" is exposed through
 * the companion's brandDb. It then turns on FCM auto-init and moves the device's topic
 * subscription to the configured topic on an IO coroutine, so app launch never waits on the
 * network. In debuggable builds it also reads two Firestore documents and logs them. brandDb is
 * lateinit, so code must not read it before onCreate has run.
 */
package com.brirovia.hlsplayer

import android.app.Application
import android.util.Log
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

class BrandApplication : Application() {
    companion object {
        @JvmStatic
        lateinit var brandDb: FirebaseFirestore
            /**
             * Only this class assigns brandDb, and it does so inside onCreate.
             */
            private set
    }
    override fun onCreate() {
        super.onCreate()
        // Sets up the default app, which FirebaseMessaging.getInstance() below uses.
        if (FirebaseApp.initializeApp(this) == null) FirebaseApp.getInstance()

        val opts = FirebaseOptions.Builder()
            .setApiKey(getString(R.string.brand_api_key))
            .setApplicationId(getString(R.string.brand_app_id))
            .setProjectId(getString(R.string.brand_project_id))
            .apply { val b = getString(R.string.brand_bucket); if (b.isNotBlank()) setStorageBucket(b) }
            .build()

        // An existing "brandApp" is reused, because calling initializeApp twice under the same
        // name throws. getInstance throws IllegalStateException when no such app exists yet, and
        // the catch then creates it.
        val brand = try {
            FirebaseApp.getInstance("brandApp")
        } catch (_: IllegalStateException) {
            FirebaseApp.initializeApp(this, opts, "brandApp")
        }
        brandDb = FirebaseFirestore.getInstance(brand)

        val topic = getString(R.string.fcm_topic)

        val messaging = FirebaseMessaging.getInstance()

        // Otomatik init'i aç
        messaging.isAutoInitEnabled = true

        // Abonelik işlemlerini arka planda yap; hata olsa da uygulama açılışını kilitleme
        CoroutineScope(Dispatchers.IO).launch {
            // Each await finishes before the next call starts, so the subscribe runs only after
            // both unsubscribes succeed. The first failure skips the remaining steps and is only
            // logged.
            try {
                // Önceki topic'lerden çık
                messaging.unsubscribeFromTopic("betpas").await()
                messaging.unsubscribeFromTopic("all").await()

                // Doğru topic'e abone ol
                messaging.subscribeToTopic(topic).await()

                Log.i("FCM", "Subscribed to $topic")
            } catch (e: Exception) {
                Log.e("FCM", "Topic ayarlanamadı: ${e.message}", e)
            }
        }


        // FLAG_DEBUGGABLE limits these two read-and-log fetches to debuggable builds.
        if ((applicationInfo.flags and android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            brandDb.collection("home").document("banners").get()
                .addOnSuccessListener { Log.d("ADMINDB", "home/banners: ${it.data}") }
                .addOnFailureListener { Log.e("ADMINDB", "home/banners ERR: ${it.message}", it) }
            brandDb.collection("app_config").document("player").get()
                .addOnSuccessListener { Log.d("ADMINDB", "app_config/player: ${it.data}") }
                .addOnFailureListener { Log.e("ADMINDB", "player ERR: ${it.message}", it) }
        }
    }
}
