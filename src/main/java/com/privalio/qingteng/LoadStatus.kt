/*
 * States of a paged list: refreshing, paging, done, failed or empty.
 */
package com.privalio.qingteng

/**
 * 列表状态
 */
enum class LoadStatus {
    REFRESH,
    LOAD_MORE,
    COMPLETE,
    ERROR,
    ERROR_MORE,
    EMPTY
}
