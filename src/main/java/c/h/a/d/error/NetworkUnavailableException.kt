package c.h.a.d.error

/**
 * Description: 网络不可用异常
 */
class NetworkUnavailableException(msgInfo: String?) : ApiException(1001, msgInfo)
