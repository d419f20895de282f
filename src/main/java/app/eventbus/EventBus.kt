/*
 * Gives a process-wide event bus on top of one RxJava PublishSubject. post pushes an event to
 * every live subscription whose class filter matches. register adds a subscription that runs on
 * the main thread and files it under a subscriber key. unregister disposes every subscription
 * stored for that key. Events are not replayed, so only subscribers registered before post see an
 * event.
 */
package app.eventbus

import app.core.AppConfig
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap

object EventBus {

    private val mBusSubject: PublishSubject<Any> = PublishSubject.create()

    // key: subscriber, value: its subscriptions
    private val disposables: ConcurrentHashMap<Any, MutableList<CompositeDisposable>> = ConcurrentHashMap()

    fun post(event: Any?) {
        if (event != null) {
            try {
                // Null events are skipped above, and failures are printed only in debug builds.
                mBusSubject.onNext(event)
            } catch (t: Throwable) {
                if (AppConfig.debug) {
                    t.printStackTrace()
                }
            }
        }
    }

    fun unregister(subscriber: Any?) {
        if (subscriber != null) {
            try {
                // The whole list is removed first, so a second unregister of the same subscriber
                // finds nothing.
                val list = disposables.remove(subscriber)
                if (list != null && list.size > 0) {
                    for (disposable in list) {
                        disposable.dispose()
                    }
                }
            } catch (t: Throwable) {
                if (AppConfig.debug) {
                    t.printStackTrace()
                }
            }
        }
    }

    fun <T : Any> register(subscriber: Any?, eventClass: Class<T>, action: Consumer<T>) {
        if (subscriber != null) {
            try {
                // ofType passes instances of eventClass and of its subclasses. observeOn runs the
                // action on the main thread.
                val disposable = mBusSubject.ofType(eventClass)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(action)
                var list = disposables[subscriber]
                if (list == null) list = ArrayList()
                // Each call adds a new entry, so registering the same subscriber twice gives two
                // live subscriptions until unregister.
                list.add(CompositeDisposable(disposable))
                disposables[subscriber] = list
            } catch (t: Throwable) {
                if (AppConfig.debug) {
                    t.printStackTrace()
                }
            }
        }
    }

}
