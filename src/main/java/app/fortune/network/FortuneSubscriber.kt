/*
 * Receives a fortune response and writes it, plus the time it was saved, under the key from
 * ProfileStore.buildKey("fortune"), then notifies the optional callback. HTTP errors reach only
 * onError.
 */
package app.fortune.network

import app.cache.PaperStore
import app.cache.PrefsManager
import app.net.BaseObserver
import app.profile.ProfileStore

class FortuneSubscriber(private val callback: FortuneRepository.FortuneCallback?) :
    BaseObserver<FortuneData>() {
    override fun onNext(t: FortuneData) {
        val key = ProfileStore.buildKey("fortune")
        // 缓存内容
        PaperStore.write(key, t)
        // 保存缓存时间
        val nowTime = System.currentTimeMillis()
        // The same key stores the write time in milliseconds in preferences, next to the cached
        // body.
        PrefsManager.putLong(key, nowTime)
        callback?.onSuccess(t)
    }

    override fun onHttpError(code: Int, msg: String?) {
        callback?.onError()
    }
}
