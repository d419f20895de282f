/*
 * Lets a provider report its result, which may be null, back to the service.
 */
package app.location.chain

import app.location.model.LocationInfo

interface LocationCallback {
    fun onLocation(info: LocationInfo?)
}
