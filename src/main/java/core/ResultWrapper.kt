/*
 * Marks failures by wrapping a Throwable in Failure, which compares by its exception;
 * exceptionOrNull unwraps any Failure and returns null for every other value, including null.
 */
package core

import java.io.Serializable

class ResultWrapper<T> internal constructor(): Serializable {
    class Failure(val exception: Throwable): Serializable {
        override fun equals(other: Any?): Boolean {
            return other is Failure && exception == other.exception
        }
        override fun hashCode() = exception.hashCode()
        override fun toString(): String = "Failure($exception)"
    }
    companion object {
        fun exceptionOrNull(result: Any?): Throwable? = if (result is Failure) result.exception else null
    }
}
