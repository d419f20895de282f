/*
 * Unwraps a parsed ApiResponse. Code 0 yields the payload, code 2 throws TimeMismatchException,
 * any other code throws ApiException with the server's code and message, and a null result throws
 * ServiceErrorException.
 */
package app.net.convert

import c.h.a.d.error.ApiException
import c.h.a.d.error.ServiceErrorException
import c.h.a.d.error.TimeMismatchException
import okhttp3.ResponseBody
import retrofit2.Converter

class ResponseDataConverter<T>(val convert: Converter<ResponseBody, ApiResponse<T>>?) :
    Converter<ResponseBody, T> {

    override fun convert(value: ResponseBody): T {
        //服务器返回数据
        val responseData: ApiResponse<T>? = convert?.convert(value)

        // Order matters here. The safe call makes the first branch false for null, and the null
        // branch must come before the others so that responseData is smart-cast to non-null.
        when {

            //返回成功，返回数据
            responseData?.code == 0 -> {
                return responseData.data
            }

            responseData == null -> {
                throw ServiceErrorException(msgInfo = "convert entity error")
            }

            //时间错误，抛出 TimeMismatchException
            responseData.code == 2 -> {
                throw TimeMismatchException()
            }

            else -> throw ApiException(code = responseData.code, msgInfo = responseData.msg)
        }
    }
}
