/*
 * Sealed operation result: Success carries data and a message, Empty only a message, Error an
 * exception.
 */
package com.privalio.qingteng.model

sealed class ResultBean<out T> {
    /**
     * The T : Any bound keeps data non-null.
     */
    data class Success<T : Any>(val data: T, val msg: String?) : ResultBean<T>()
    data class Empty(val msg: String?) : ResultBean<Nothing>()
    /**
     * Prints only the exception message, or an empty string when that message is null.
     */
    data class Error(val exception: Exception) : ResultBean<Nothing>() {
        override fun toString(): String {
            return exception.message ?: ""
        }
    }

    override fun toString(): String {
        return when (this) {
            is Success<*> -> "Success[data=$data]"
            is Empty -> "Empty:$msg"
            is Error -> "${exception.message}"
        }
    }
}
