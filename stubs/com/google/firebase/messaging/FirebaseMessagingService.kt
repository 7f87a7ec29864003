// Stand-in for the real Firebase Cloud Messaging service base class: whatever plays the push host
// calls onNewToken / onMessageReceived directly; nothing is received from any server.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

abstract class FirebaseMessagingService : Service() {
    open fun onNewToken(token: String) {}

    open fun onMessageReceived(message: RemoteMessage) {}

    override fun onBind(intent: Intent?): IBinder? = null
}
