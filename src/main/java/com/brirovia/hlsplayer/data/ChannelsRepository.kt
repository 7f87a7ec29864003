/*
 * Keeps the Firestore "channels" collection in sync as a list of Channel values. On each snapshot,
 * every document's name, streamUrl and logoUrl strings are copied, with missing fields becoming
 * empty strings, and the whole list goes to onChanged. Updates continue until the returned
 * registration is removed.
 */
package com.brirovia.hlsplayer.data

import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration

class ChannelsRepository {
    private val db = FirebaseFirestore.getInstance()

    fun listenChannels(
        onChanged: (List<Channel>) -> Unit,
        onError: (Exception) -> Unit
    ): ListenerRegistration {
        return db.collection("channels")
            .addSnapshotListener { snap, e ->
                if (e != null) return@addSnapshotListener onError(e)
                val list = snap?.documents?.map { d ->
                    Channel(
                        name = d.getString("name") ?: "",
                        streamUrl = d.getString("streamUrl") ?: "",
                        logoUrl = d.getString("logoUrl") ?: ""
                    )
                } ?: emptyList()
                onChanged(list)
            }
    }
}
