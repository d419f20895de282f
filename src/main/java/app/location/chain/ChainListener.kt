/*
 * Receives the outcome of a location request: a result or a failure.
 */
package app.location.chain

import app.location.model.LocationInfo

interface ChainListener {
    fun onSuccess(info: LocationInfo)
    fun onFailure()
}
