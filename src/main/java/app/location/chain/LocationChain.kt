/*
 * Base for location providers, holding the callback they report results to.
 */
package app.location.chain

abstract class LocationChain(val callback: LocationCallback)
