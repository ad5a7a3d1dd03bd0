/*
 * Base class for the Robolectric tests. Before each test it starts a MockWebServer and points
 * ApiClient.baseUrl at it, which also drops the cached Retrofit service. A test fills answers by
 * path before launching a screen, then reads sent to check what went out. It uses until, toast,
 * text, visible and nextScreen to wait for results and read them. Requests are served on the
 * server's threads while Retrofit callbacks wait on the main looper, so the helpers have to idle
 * that looper repeatedly.
 */
package com.fenrera.app

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.fenrera.app.api.ApiClient
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.Collections
import java.util.logging.Level
import java.util.logging.Logger

/**
 * Plays the server: ApiClient points at a MockWebServer that answers each path with the test's
 * response in [answers]; a path with none drops the connection, so the call fails.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppCase {
    val app get() = RuntimeEnvironment.getApplication()
    /**
     * Synchronized because the dispatcher reads it on a server thread while the test writes to it.
     */
    val answers: MutableMap<String, MockResponse> = Collections.synchronizedMap(mutableMapOf())
    /**
     * Every request in arrival order, including those answered by dropping the connection.
     */
    val sent: MutableList<RecordedRequest> = Collections.synchronizedList(mutableListOf())
    private val server = MockWebServer()

    init { Logger.getLogger(MockWebServer::class.java.name).level = Level.WARNING }

    @Before
    fun pointApiClientAtServer() {
        server.setDispatcher(object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                sent += request
                // The query is cut off, so "/api/transactions?category=all" looks up
                // "/api/transactions", and one answer serves every category.
                return answers[request.path.substringBefore('?')]
                    ?: MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START)
            }
        })
        server.start()
        // Setting baseUrl clears the built service, so screens launched after this call reach this
        // server's port.
        ApiClient.baseUrl = server.url("/").toString()
    }

    @After
    fun stopServer() = server.shutdown()

    /**
     * MockResponse answers with status 200 unless told otherwise.
     */
    fun answer(path: String, json: String) { answers[path] = MockResponse().setBody(json) }

    /**
     * setup runs create, start and resume, so requests made in onCreate are already enqueued when
     * this returns.
     */
    fun <T : Activity> launch(screen: Class<T>): T = Robolectric.buildActivity(screen).setup().get()

    /** Runs the main looper, where Retrofit hands its answers, until [done] holds or 5 s pass. */
    fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (true) {
            // Runs the tasks posted to the main looper so far, including Retrofit callbacks that
            // have arrived.
            shadowOf(Looper.getMainLooper()).idle()
            if (done() || System.currentTimeMillis() > end) return
            Thread.sleep(10)
        }
    }

    fun toast(count: Int = 1): String? {
        // count is the total number of toasts shown in the test, so a second expected toast needs
        // count 2. On timeout this returns whatever toast is latest, which may be null.
        until { ShadowToast.shownToastCount() >= count }
        return ShadowToast.getTextOfLatestToast()
    }

    /**
     * The texts of several ids are joined with " | ", e.g. "12.8 INR | Complete: 4 | Failed: 1".
     */
    fun text(root: View, vararg ids: Int) = ids.joinToString(" | ") { root.findViewById<TextView>(it).text }

    fun visible(root: View, id: Int) = root.findViewById<View>(id).visibility == View.VISIBLE

    /**
     * Each call takes the next started intent off the queue, so two calls report two different
     * starts.
     */
    fun nextScreen(): String? = shadowOf(app).nextStartedActivity?.component?.className
}
