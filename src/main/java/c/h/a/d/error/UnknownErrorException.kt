package c.h.a.d.error

/**
 * Catch-all with code 9999; the trailing comma in the parameter list is legal Kotlin.
 */
class UnknownErrorException(msgInfo: String?,) : ApiException(9999, msgInfo)
