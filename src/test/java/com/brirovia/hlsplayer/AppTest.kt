package com.brirovia.hlsplayer

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.google.firebase.FirebaseApp
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FirebaseFirestore
import java.time.Duration
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog

/** Base of the tests: the app as Robolectric starts it; documents written and screens opened are undone after each test. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    private val written = mutableListOf<DocumentReference>()
    private val screens = mutableListOf<ActivityController<*>>()
    val app get() = RuntimeEnvironment.getApplication()

    /** A document ("collection/document") of the default project, or of the brand one. */
    fun doc(path: String, brand: Boolean = false): DocumentReference =
        (if (brand) BrandApplication.brandDb else FirebaseFirestore.getInstance())
            .collection(path.substringBefore('/')).document(path.substringAfter('/')).also { written += it }

    fun put(path: String, vararg fields: Pair<String, Any?>, brand: Boolean = false) {
        doc(path, brand).set(mapOf(*fields))
        idle()
    }

    fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): ActivityController<T> =
        Robolectric.buildActivity(type, intent).also { screens += it }.setup().also { idle() }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    fun logged(tag: String, text: String) = ShadowLog.getLogsForTag(tag).any { text in it.msg }

    /** Lets the main looper's clock run in small steps until [done] holds, for work on other threads. */
    fun waitFor(done: () -> Boolean) {
        repeat(400) {
            if (done()) return
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
        throw AssertionError("condition not reached")
    }

    @After
    fun cleanUp() {
        screens.forEach { runCatching { it.pause().stop().destroy() } }
        written.forEach { it.delete() }
        idle()
        FirebaseApp.clearInstancesForTest()
    }
}
