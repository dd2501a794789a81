/*
 * Names five sort modes for the verb list; holds no logic.
 */
package com.ixbemex.itverb.data.status;

public enum SortMode {
    DEFAULT,
    ASCENDING,
    DESCENDING,
    USE,
    FAVORITE
}
