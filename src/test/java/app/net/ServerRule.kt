package app.net

import android.os.Looper
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.MockWebServer
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/**
 * A local server the app is pointed at through its server setting, for one test.
 */
class ServerRule : ExternalResource() {
    val server = MockWebServer()

    override fun before() {
        server.start()
        // The app sends its requests to this URL while the property is set.
        System.setProperty(ServerOverride.PROPERTY, server.url("/").toString())
    }

    override fun after() {
        // Cleared before shutdown so no later test is pointed at a closed port.
        System.clearProperty(ServerOverride.PROPERTY)
        server.shutdown()
    }

    fun reply(data: String, code: Int = 0) {
        // Data is wrapped in the app's envelope, where code 0 means success.
        server.enqueue(MockResponse().setBody("""{"code":$code,"msg":"m","data":$data}"""))
    }

    /** Answers by path: each request whose path ends with a key gets that data; others fail. */
    fun route(vararg answers: Pair<String, String>) {
        // A dispatcher replaces MockWebServer's queue, so replies enqueued after this are not
        // used.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse =
                answers.firstOrNull { request.path!!.endsWith(it.first) }
                    ?.let { MockResponse().setBody("""{"code":0,"msg":"m","data":${it.second}}""") }
                    ?: MockResponse().setResponseCode(404)
        }
    }

    /**
     * This enqueues one bare HTTP error with no envelope, 500 unless given.
     */
    fun fail(status: Int = 500) {
        server.enqueue(MockResponse().setResponseCode(status))
    }

    /** The form fields of the next request the server took. */
    fun takeForm(): Map<String, String> = server.takeRequest(5, java.util.concurrent.TimeUnit.SECONDS)!!.body.readUtf8().split("&").filter { it.isNotEmpty() }
        .associate { it.substringBefore("=") to java.net.URLDecoder.decode(it.substringAfter("="), "UTF-8") }
}

/**
 * This runs only the main-looper tasks already due and does not advance the clock.
 */
fun idleMain() = shadowOf(Looper.getMainLooper()).idle()
