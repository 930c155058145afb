/*
 * States of a single load without paging: idle, loading, done or failed.
 */
package com.privalio.qingteng

enum class SimpleLoadStatus {
    DEFAULT,
    LOADING,
    COMPLETE,
    ERROR
}
