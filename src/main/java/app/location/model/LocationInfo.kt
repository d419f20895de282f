/*
 * Serializable result of one location lookup; when code is 1, every text field is left null.
 */
package app.location.model

import java.io.Serializable

class LocationInfo : Serializable {
    var code = 0 //0成功，1失败
    var lat: String? = null
    var lon: String? = null
    var province: String? = null
    var municipality: String? = null //市
    var district: String? = null //区县
    var street: String? = null
}
