/*
 * Empty serializable type with no fields or behaviour of its own.
 */
package com.ralrazo.app.core.model

import java.io.Serializable

class AlmanacSnapshot : Serializable
