package e

import java.io.Serializable

public class Pair<out A, out B> (
    /**
     * Returns the first component of this pair.
     */
    public val first: A,
    /**
     * Returns the second component of this pair.
     */
    public val second: B
) : Serializable {
    /**
     * Returns string representation of the [Pair] including its [first] and [second] values.
     */
    public override fun toString(): String = "($first, $second)"

    public override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Pair<*, *>) return false
        return first == other.first && second == other.second
    }

    /**
     * Null components hash as 0. For example, Pair(null, null) hashes to 0, and Pair(1, 2) to
     * 1*31+2 = 33.
     */
    public override fun hashCode(): Int {
        return (first?.hashCode() ?: 0) * 31 + (second?.hashCode() ?: 0)
    }
}
