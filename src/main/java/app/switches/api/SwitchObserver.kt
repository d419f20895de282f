package app.switches.api

import app.net.BaseObserver

/**
 * An observer that ignores the switches response. Errors reach only BaseObserver's debug logging.
 */
class SwitchObserver : BaseObserver<String>() {

    override fun onNext(t: String) {
    }

}
