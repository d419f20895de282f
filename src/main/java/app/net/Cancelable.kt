/*
 * Exposes only a check of whether an operation has stopped. It has no way to stop one.
 */
package app.net

interface Cancelable {

    fun isCanceled(): Boolean

}
