/*
 * Stand-in for OkGo 3.x (com.lzy.okgo.cache.CacheMode): the cache policy. This stand-in has no cache,
 * so the only mode is NO_CACHE (always ask the network).
 */
package com.lzy.okgo.cache;

public enum CacheMode {
    NO_CACHE
}
