// Replacement for OkGo's CacheMode (com.lzy.net:okgo, not served): the two modes the guild part uses.
package com.lzy.okgo.cache;

public enum CacheMode {
    /** Network only; nothing is stored. */
    NO_CACHE,
    /** Answers onCacheSuccess from the last body stored for the same request, then asks the network. */
    FIRST_CACHE_THEN_REQUEST
}
