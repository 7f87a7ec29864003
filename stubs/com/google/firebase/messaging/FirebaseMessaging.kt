// Stand-in for the real Firebase Cloud Messaging client: never contacts any server; keeps this
// install's token and topic subscriptions in memory.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.Collections
import java.util.UUID

class FirebaseMessaging private constructor() {
    private val installToken = UUID.randomUUID().toString().replace("-", "") +
        UUID.randomUUID().toString().replace("-", "")
    private val subscribed = Collections.synchronizedSet(LinkedHashSet<String>())

    var isAutoInitEnabled: Boolean = true

    val token: Task<String> get() = Tasks.forResult(installToken)

    fun subscribeToTopic(topic: String): Task<Void> {
        subscribed += topic
        return Tasks.forResult(null)
    }

    fun unsubscribeFromTopic(topic: String): Task<Void> {
        subscribed -= topic
        return Tasks.forResult(null)
    }

    companion object {
        private val single by lazy { FirebaseMessaging() }

        @JvmStatic
        fun getInstance(): FirebaseMessaging = single
    }
}
