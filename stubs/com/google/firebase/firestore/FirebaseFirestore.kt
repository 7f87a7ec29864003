// Stand-in for the real firebase-firestore library: an in-memory database per Firebase project
// id, filled at first use from the JSON seed file named by the system property "firestore.seed".
package com.google.firebase.firestore

import android.os.Handler
import android.os.Looper
import com.google.firebase.FirebaseApp
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject

class FirebaseFirestore private constructor(projectId: String) {
    // "collection/document" -> fields, in insertion order.
    private val docs = LinkedHashMap<String, Map<String, Any?>>()
    private val watchers = CopyOnWriteArrayList<Watcher<*>>()

    init {
        seed?.optJSONObject(projectId)?.let { project ->
            for (key in project.keys()) {
                val o = project.getJSONObject(key)
                docs[key] = o.keys().asSequence().associateWith { norm(o.get(it)) }
            }
        }
    }

    fun collection(path: String) = CollectionReference(this, path)

    @Synchronized
    internal fun read(key: String) =
        DocumentSnapshot(key.substringAfterLast('/'), docs[key])

    @Synchronized
    internal fun readAll(collection: String) = docs.filterKeys { it.substringBeforeLast('/') == collection }
        .map { (key, fields) -> DocumentSnapshot(key.substringAfterLast('/'), fields) }

    /** Stores (or, for null, deletes) a document and notifies the listeners watching it. */
    @Synchronized
    internal fun write(key: String, fields: Map<String, Any?>?) {
        if (fields == null) docs.remove(key) else docs[key] = fields.mapValues { norm(it.value) }
        watchers.filter { it.path == key || it.path == key.substringBeforeLast('/') }.forEach { it.fire() }
    }

    /** Registers a listener on a document key or collection path and sends it the current state. */
    @Synchronized
    internal fun <T> listen(path: String, snapshot: () -> T, listener: EventListener<T>): ListenerRegistration =
        Watcher(path, snapshot, listener).also { watchers += it; it.fire() }

    private inner class Watcher<T>(
        val path: String,
        private val snapshot: () -> T,
        private val listener: EventListener<T>
    ) : ListenerRegistration {
        @Volatile private var active = true

        fun fire() {
            val value = snapshot()
            Handler(Looper.getMainLooper()).post { if (active) listener.onEvent(value, null) }
        }

        override fun remove() {
            active = false
            watchers.remove(this)
        }
    }

    companion object {
        private val instances = HashMap<String, FirebaseFirestore>()

        private val seed: JSONObject? by lazy {
            System.getProperty("firestore.seed")?.let(::File)?.takeIf { it.isFile }
                ?.let { JSONObject(it.readText()) }
        }

        // Firestore keeps whole numbers as Long and floating point as Double.
        private fun norm(v: Any?): Any? = when (v) {
            JSONObject.NULL -> null
            is Int, is Short, is Byte -> (v as Number).toLong()
            is Float -> v.toDouble()
            else -> v
        }

        @JvmStatic
        fun getInstance(): FirebaseFirestore = getInstance(FirebaseApp.getInstance())

        @JvmStatic
        fun getInstance(app: FirebaseApp): FirebaseFirestore = synchronized(instances) {
            val projectId = app.options.projectId.orEmpty()
            instances.getOrPut(projectId) { FirebaseFirestore(projectId) }
        }
    }
}

interface ListenerRegistration {
    fun remove()
}

fun interface EventListener<T> {
    fun onEvent(value: T?, error: FirebaseFirestoreException?)
}

class FirebaseFirestoreException(message: String) : Exception(message)
