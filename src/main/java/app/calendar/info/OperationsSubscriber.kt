/*
 * Stores the operations config returned by the server. The tools block and the ads block are each
 * written to PaperStore, with their version string saved to preferences, and a HolidayRecord event
 * is posted if either was saved.
 */
package app.calendar.info

import app.core.AppConfig
import app.eventbus.EventBus
import app.net.BaseObserver
import app.cache.PaperStore
import app.cache.PrefsManager
import app.operation.OperationConfig
import com.ralrazo.app.core.model.HolidayRecord

class OperationsSubscriber : BaseObserver<Any>() {
    override fun onNext(result: Any) {
        val data = result as OperationConfig
        // Both saves run before the check, so a failure in one never stops the other.
        val hasTools = saveRemoteOperatorTools(data)
        val hasAdvers = saveRemoteOperatorAdver(data)
        if (hasTools || hasAdvers) {
            EventBus.post(HolidayRecord())
        }
    }

    private fun saveRemoteOperatorTools(data: OperationConfig): Boolean {
        val operatorTools = data.operatorTools
        // A block with a null or empty version is skipped and reports false.
        if (operatorTools != null && !operatorTools.version.isNullOrEmpty()) {
            try {
                PaperStore.write("sp_operator_tools_data_key", operatorTools)
                // The store write comes first; if it throws, the version is not recorded and false
                // is returned.
                PrefsManager.putString("sp_operator_tools_data_key", operatorTools.version!!)
                return true
            } catch (e: Throwable) {
                if (AppConfig.debug) e.printStackTrace()
            }
        }
        return false
    }

    private fun saveRemoteOperatorAdver(data: OperationConfig): Boolean {
        val operatorAdvers = data.operatorAdvers
        if (operatorAdvers != null && !operatorAdvers.version.isNullOrEmpty()) {
            try {
                PaperStore.write("sp_operator_adver_data_key", operatorAdvers)
                PrefsManager.putString("sp_operator_adver_data_key", operatorAdvers.version!!)
                return true
            } catch (e: Throwable) {
                if (AppConfig.debug) e.printStackTrace()
            }
        }
        return false
    }
}
