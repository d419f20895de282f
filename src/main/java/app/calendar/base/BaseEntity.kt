package app.calendar.base

import java.io.Serializable

/**
 * 所有实体对象需继承此类
 */
open class BaseEntity : Serializable {
}
