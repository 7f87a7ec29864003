// Stand-in for the real firebase-firestore Query and CollectionReference: orders, limits and
// listens to the documents of one collection of the in-memory database.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

open class Query internal constructor(
    internal val db: FirebaseFirestore,
    internal val path: String,
    private val orders: List<Pair<String, Direction>> = emptyList(),
    private val max: Long? = null
) {
    enum class Direction { ASCENDING, DESCENDING }

    fun orderBy(field: String, direction: Direction = Direction.ASCENDING): Query =
        Query(db, path, orders + (field to direction), max)

    fun limit(n: Long): Query = Query(db, path, orders, n)

    fun get(): Task<QuerySnapshot> = Tasks.forResult(snapshot())

    fun addSnapshotListener(listener: EventListener<QuerySnapshot>): ListenerRegistration =
        db.listen(path, ::snapshot, listener)

    private fun snapshot(): QuerySnapshot {
        // Like Firestore, documents lacking an ordered field are left out; the sort is stable, so
        // ties keep insertion order.
        val docs = db.readAll(path).filter { d -> orders.all { d.data!!.containsKey(it.first) } }
            .sortedWith { a, b ->
                orders.asSequence().map { (field, dir) ->
                    val c = compare(a.get(field), b.get(field))
                    if (dir == Direction.DESCENDING) -c else c
                }.firstOrNull { it != 0 } ?: 0
            }
        return QuerySnapshot(if (max != null) docs.take(max.toInt()) else docs)
    }

    private companion object {
        // Firestore's order across types: null, booleans, numbers, strings, then anything else.
        fun rank(v: Any?) = when (v) {
            null -> 0
            is Boolean -> 1
            is Number -> 2
            is String -> 3
            else -> 4
        }

        fun compare(a: Any?, b: Any?): Int = when {
            rank(a) != rank(b) -> rank(a).compareTo(rank(b))
            a is Boolean -> a.compareTo(b as Boolean)
            a is Number -> a.toDouble().compareTo((b as Number).toDouble())
            a is String -> a.compareTo(b as String)
            else -> 0
        }
    }
}

class CollectionReference internal constructor(db: FirebaseFirestore, path: String) : Query(db, path) {
    fun document(id: String) = DocumentReference(db, "$path/$id")
}
