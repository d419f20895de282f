/*
 * A name paired with a priority, left open for subclasses.
 */
package app.calendar.event

open class EventItem {
    var name: String = ""
    var priority: Int = 0

    constructor()

    constructor(name: String, priority: Int) {
        this.name = name
        this.priority = priority
    }
}
