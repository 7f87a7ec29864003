// Stand-in for the real firebase-firestore DocumentReference: reads, writes, deletes and listens
// to one document of the in-memory database.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class DocumentReference internal constructor(private val db: FirebaseFirestore, private val key: String) {
    fun get(): Task<DocumentSnapshot> = Tasks.forResult(db.read(key))

    fun addSnapshotListener(listener: EventListener<DocumentSnapshot>): ListenerRegistration =
        db.listen(key, { db.read(key) }, listener)

    /** Replaces the whole document. */
    fun set(data: Map<String, Any?>): Task<Void> {
        db.write(key, data)
        return Tasks.forResult(null)
    }

    fun delete(): Task<Void> {
        db.write(key, null)
        return Tasks.forResult(null)
    }
}
