/*
 * Base IOException for request failures that carries a numeric code; the no-argument constructor
 * sets code to 0.
 */
package c.h.a.d.error

import java.io.IOException

/**
 * Description: 异常均派生子[ApiException]
 */
open class ApiException : IOException{
    val code:Int
    constructor():super(){
        this.code = 0
    }
    constructor(code: Int, msgInfo: String?) : super(msgInfo) {
        this.code = code
    }

}
