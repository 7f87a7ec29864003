package com.brirovia.hlsplayer

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MyFirebaseMessagingService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        // Token kullanılmıyor
    }

    override fun onMessageReceived(message: RemoteMessage) {
        Log.i("FCM", "DATA MAP: ${message.data}")

        // For example, a data-only message with title "Hi" gets "Hi", and a message with no title
        // anywhere gets "Bildirim".
        val title = message.notification?.title
            ?: message.data["title"]
            ?: "Bildirim"
        val body = message.notification?.body
            ?: message.data["body"]
            ?: ""
        // url'yi al
        val url = message.data["url"]?.trim()

        // Kanal (Oreo+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating the channel again with the same id on each message does not reset an
            // existing channel's importance.
            val ch = NotificationChannel("default", "Genel Bildirimler", NotificationManager.IMPORTANCE_HIGH)
            getSystemService(NotificationManager::class.java)?.createNotificationChannel(ch)
        }

        // Tıklayınca http(s) url'yi aç, yoksa ana ekran
        val tapIntent = if (!url.isNullOrBlank() && (url.startsWith("http://") || url.startsWith("https://"))) {
            Intent(Intent.ACTION_VIEW, Uri.parse(url))
        } else {
            Intent(this, MainActivity::class.java)
        }
        // On API 31 and later a PendingIntent must declare whether it is mutable; this one is
        // immutable.
        val tapPending = PendingIntent.getActivity(
            this, 0, tapIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val notif = NotificationCompat.Builder(this, "default")
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(title)
            .setContentText(body)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentIntent(tapPending)
            .build()

        // Android 13+ bildirim izni
        val canNotify = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) ==
                PackageManager.PERMISSION_GRANTED

        // Below API 33, POST_NOTIFICATIONS is not a runtime permission, so canNotify is always
        // true there.
        if (canNotify) {
            // The id is the current time in milliseconds modulo 1,000,000, giving a range of 0 to
            // 999999. For example, 1700000123456 gives 123456. Two messages that land on the same
            // id replace each other.
            NotificationManagerCompat.from(this)
                .notify((System.currentTimeMillis() % 1000000).toInt(), notif)
        }
    }
}
