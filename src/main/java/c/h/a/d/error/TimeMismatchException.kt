package c.h.a.d.error

/**
 * Description: 时间未校准异常
 */
class TimeMismatchException : ApiException(2, "time not match")
