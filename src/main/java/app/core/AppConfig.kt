/*
 * Holds the global application context and debug flag that the other singletons read.
 */
package app.core

import android.content.Context

object AppConfig {

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var context: Context

    var debug: Boolean = false

}
