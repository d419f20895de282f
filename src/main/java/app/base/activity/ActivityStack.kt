/*
 * Keeps a process-wide Stack of KiiBaseActivity instances that callers push onto and remove from.
 * Null is ignored, and any exception is printed only in debug builds.
 */
package app.base.activity

import app.core.AppConfig
import com.dordenia.common.app.KiiBaseActivity
import java.util.Stack

object ActivityStack {

    val activities = Stack<KiiBaseActivity>()

    fun removeActivity(activity: KiiBaseActivity?) {
        if (activity != null) {
            try {
                // Stack.remove drops only the first element equal to the argument, so an activity
                // added twice needs two removals.
                activities.remove(activity)
            } catch (t: Throwable) {
                if (AppConfig.debug) {
                    t.printStackTrace()
                }
            }
        }
    }

    fun addActivity(activity: KiiBaseActivity?) {
        if (activity != null) {
            try {
                // No duplicate check is made, and the new entry goes on top of the stack.
                activities.add(activity)
            } catch (t: Throwable) {
                if (AppConfig.debug) {
                    t.printStackTrace()
                }
            }
        }
    }

}
