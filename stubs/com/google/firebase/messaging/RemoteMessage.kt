// Stand-in for the real Firebase Cloud Messaging RemoteMessage: a push message built by whatever
// plays the push host, with a data map and an optional notification part.
package com.google.firebase.messaging

class RemoteMessage(
    val data: Map<String, String> = emptyMap(),
    val notification: Notification? = null
) {
    class Notification(val title: String? = null, val body: String? = null)
}
