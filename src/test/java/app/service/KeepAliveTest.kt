/*
 * Tests ServiceLauncher and KeepAliveService. On first use the launcher requests a channel from
 * the server named in the key, sets the channel status to 1 and starts the service with the key;
 * later calls skip the request. Commands travel as one extra in service-start intents, and its
 * value type picks the action: a String key, a Boolean background flag, or an Int that stops the
 * service.
 */
package app.service

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import app.ChannelUtils
import app.core.AppConfig
import app.net.ServerRule
import app.net.idleMain
import app.service.worker.impl.KeepAliveService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class KeepAliveTest {
    @get:Rule
    val rule = ServerRule()

    private val app get() = AppConfig.context as Application

    /** The command the launcher put in its next service start. */
    @Suppress("DEPRECATION")
    private fun nextCommand(): Any? = shadowOf(app).nextStartedService?.extras?.get("")

    @Test
    fun aChannelKeyIsRequestedThenTheServiceStartsAndTakesCommands() {
        // Only paths ending in /channel get a reply; any other path gets 404.
        rule.route("/channel" to "{}")
        // The key is two parts joined as the launcher splits them; the request goes to the
        // second part followed by the first.
        val key = "/channel" + String(byteArrayOf(38)) + rule.server.url("/").toString().removeSuffix("/")
        // Repeated calls to getInstance() below act on this same launcher.
        val launcher = ServiceLauncher.getInstance()
        launcher.initWithKey(app, key)
        // The request finishes off the main thread, so the loop idles the main looper and polls up
        // to 50 times, 100 ms apart, stopping once status is 1.
        for (attempt in 0 until 50) {
            idleMain()
            if (ChannelUtils.getStatus(app) == 1) break
            Thread.sleep(100)
        }
        // The request path is the first part of the key, sent to the second.
        assertEquals("/channel", rule.server.takeRequest().path)
        assertEquals(key, nextCommand())
        assertEquals(1, ChannelUtils.getStatus(app))

        // Once prepared, a start needs no request.
        launcher.initWithKey(app, key)
        assertEquals(key, nextCommand())
        // Still one request: the stored status skips the channel call.
        assertEquals(1, rule.server.requestCount)

        // setBackground and requestStop each start the service once more, carrying true and then
        // 2.
        launcher.setBackground(true)
        assertEquals(true, nextCommand())
        launcher.requestStop()
        assertEquals(2, nextCommand())
        // No further start is queued after the stop command.
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun anInstallWithoutTheServiceTriesOnceMoreAndStartsNothing() {
        // With the service component removed and the channel already prepared, initWithKey queues
        // no service start.
        shadowOf(app.packageManager).removeService(ComponentName(app, KeepAliveService::class.java))
        ChannelUtils.prepare(app)
        ServiceLauncher.getInstance().initWithKey(app, "key")
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun theServiceFollowsItsCommands() {
        fun command(value: Any) = Intent(app, KeepAliveService::class.java).apply {
            when (value) {
                is String -> putExtra("", value)
                is Boolean -> putExtra("", value)
                is Int -> putExtra("", value)
            }
        }
        // The service is driven through onStartCommand directly, without the launcher.
        val controller = Robolectric.buildService(KeepAliveService::class.java).create()
        val service = controller.get()
        service.onStartCommand(command("key"), 0, 1)
        service.onStartCommand(command(true), 0, 2)
        // The String command sets channel and the Boolean sets background.
        assertEquals(listOf<Any?>("key", true), listOf(service.channel, service.background))
        service.onStartCommand(command(2), 0, 3)
        // Command 2 makes the service stop itself.
        assertTrue(shadowOf(service).isStoppedBySelf)
    }
}
