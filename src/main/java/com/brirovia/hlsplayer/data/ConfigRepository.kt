/*
 * Reads the app_config/player document once, suspending until Firestore returns, and maps its ad
 * fields into a PlayerConfig.
 */
package com.brirovia.hlsplayer.data

import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.tasks.await

class ConfigRepository(
    private val db: FirebaseFirestore = FirebaseFirestore.getInstance()
) {
    suspend fun getPlayerConfig(): PlayerConfig {
        val doc = db.collection("app_config")
            .document("player")
            .get()
            .await()

        // A missing document returns PlayerConfig's own defaults, not the fallbacks below.
        if (!doc.exists()) return PlayerConfig()

        val adEnabled = doc.getBoolean("adEnabled") ?: false
        val adUrl = doc.getString("adUrl") ?: ""
        // An absent adSkipSeconds becomes 10 seconds. Banner fields and adClickUrl are never read
        // here, so they keep PlayerConfig defaults.
        val adSkipSeconds = doc.getLong("adSkipSeconds") ?: 10L

        return PlayerConfig(
            adEnabled = adEnabled,
            adSkipSeconds = adSkipSeconds,
            adUrl = adUrl
        )
    }
}
