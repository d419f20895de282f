/*
 * Runs a single shared location request flow. Callers register a ChainListener, and the first
 * provider is started if nothing is running. The provider's callback result is either sent to
 * every waiting listener or, when invalid, retried with the next provider. Each listener also gets
 * its own 15-second timeout that fails only that listener.
 */
package app.location

import android.os.Handler
import android.os.Looper
import app.cache.PaperStore
import app.cache.PrefsManager
import app.location.chain.ChainListener
import app.location.chain.LocationCallback
import app.location.chain.LocationChain
import app.location.chain2.AmapLocationChain
import app.location.model.LocationInfo

internal object LocationService : LocationCallback {
    /**
     * Index of the provider currently running; reset to 0 on each new run.
     */
    private var providerIndex = 0
    private val mainHandler = Handler(Looper.getMainLooper())
    private val providers = mutableListOf<LocationChain>()
    private val listeners = mutableSetOf<ChainListener>()

    /**
     * True from the start of a run until dispatchResult, so overlapping requests share one run.
     */
    private var locating = false

    init {
        initProviders()
    }

    @Synchronized
    override fun onLocation(info: LocationInfo?) {
        if (info.isValid()) {
            dispatchResult(info)
            return
        }
        // With only the one provider added in initProviders, nextIndex is 1 against a size of 1,
        // so this returns null and an invalid result goes straight to failure.
        val next = nextProvider()
        if (next != null) {
            (next as AmapLocationChain).locationClient.startLocation()
            return
        }
        // Code 1 makes isValid false, so listeners get onFailure.
        val failureInfo = LocationInfo().apply {
            code = 1
        }
        dispatchResult(failureInfo)
    }

    /**
     * Registers [listener] for the next result, fails it if none comes within [TIMEOUT_MS], and
     * starts the first provider unless a location is already under way.
     */
    @Synchronized
    fun requestLocation(listener: ChainListener) {
        listeners.add(listener)
        mainHandler.postDelayed(ListenerTimeoutTask(this, listener), TIMEOUT_MS)
        if (!locating) {
            locating = true
            providerIndex = 0
            (providers[providerIndex] as AmapLocationChain).locationClient.startLocation()
        }
    }

    private const val TIMEOUT_MS = 15_000L

    private fun dispatchResult(info: LocationInfo?) {
        // Drops every pending timeout task, since all waiting listeners are answered below.
        mainHandler.removeCallbacksAndMessages(null)
        locating = false
        if (info.isValid()) {
            if (info != null) {
                PaperStore.write("last_location_storage_key", info)
                PrefsManager.putLong("last_location_update_time", System.currentTimeMillis())
            }
            this.listeners.forEach { it.onSuccess(info!!) }
        } else {
            this.listeners.forEach { it.onFailure() }
        }
        listeners.clear()
    }

    private fun initProviders() {
        providers.add(AmapLocationChain(this))
    }

    // Looks up the provider following the current index without advancing it.
    private fun nextProvider(): LocationChain? {
        val nextIndex = providerIndex + 1
        if (nextIndex < 0 || nextIndex >= providers.size) {
            return null
        }
        return providers[nextIndex]
    }

    private fun LocationInfo?.isValid(): Boolean {
        // Valid only with code 0 and both coordinates non-null; a null info is invalid.
        return this?.code == 0 && this?.lat != null && this?.lon != null
    }

    class ListenerTimeoutTask(
        private val service: LocationService,
        private val listener: ChainListener?
    ) : Runnable {

        override fun run() {
            // The contains check skips listeners already answered by dispatchResult.
            if (listener != null && service.listeners.contains(listener)) {
                service.listeners.remove(listener)
                listener.onFailure()
            }
        }
    }
}
