/*
 * Empty serializable type; ProfileStore posts an instance after saving a profile.
 */
package com.ralrazo.app.core.model

import java.io.Serializable

class ReminderRecord : Serializable
