package c.h.a.d.error

/**
 * Description: 服务端异常
 */
class ServiceErrorException(msgInfo: String?) : ApiException(1002, msgInfo)
