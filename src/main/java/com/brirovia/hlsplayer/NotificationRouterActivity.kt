package com.brirovia.hlsplayer

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class NotificationRouterActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Deep link'i intent extra'dan al
        val deep = intent?.getStringExtra("deepLink") ?: intent?.getStringExtra("deeplink")

        // Basit parse: arma://match/<ID>
        if (deep != null && deep.startsWith("arma://match/")) {
            val matchId = deep.substringAfter("arma://match/")
            // Player'a yönlendir
            startActivity(Intent(this, PlayerActivity::class.java).apply {
                putExtra(PlayerActivity.EXTRA_URL, "")
            })
        } else {
            // deep link yoksa ana ekran
            startActivity(Intent(this, MainActivity::class.java))
        }
        // finish() keeps this routing step out of the back stack, so pressing Back never returns
        // to it.
        finish()
    }
}
