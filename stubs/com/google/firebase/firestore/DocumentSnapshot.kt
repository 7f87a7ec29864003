// Stand-in for the real firebase-firestore DocumentSnapshot and QuerySnapshot: immutable views of
// in-memory documents at one moment.
package com.google.firebase.firestore

class DocumentSnapshot internal constructor(val id: String, val data: Map<String, Any?>?) {
    fun exists() = data != null

    fun get(field: String): Any? = data?.get(field)

    fun getString(field: String) = get(field) as? String

    fun getBoolean(field: String) = get(field) as? Boolean

    fun getLong(field: String) = (get(field) as? Number)?.toLong()
}

class QuerySnapshot internal constructor(val documents: List<DocumentSnapshot>) {
    val isEmpty: Boolean get() = documents.isEmpty()
}
