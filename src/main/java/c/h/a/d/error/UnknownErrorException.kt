package c.h.a.d.error

/**
 * Catch-all with code 9999.
 */
class UnknownErrorException(msgInfo: String?) : ApiException(9999, msgInfo)
