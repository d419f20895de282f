/*
 * Models the server's response envelope: an integer code, an optional message and a payload of
 * type T, with each field mapped by Gson from the JSON key of the same name.
 */
package app.net.convert

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ApiResponse<T>(
    @SerializedName("code") var code: Int,
    @SerializedName("msg") var msg: String?,
    @SerializedName("data") var data: T
) : Serializable {
    override fun toString(): String {
        return "GenericResponseEntity(code=$code, msg=$msg, data=$data)"
    }
}
