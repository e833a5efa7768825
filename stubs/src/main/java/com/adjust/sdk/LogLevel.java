/* Stand-in for the Adjust SDK (com.adjust.sdk): a plain replacement so the library runs without the real SDK. */
package com.adjust.sdk;

// SUPRESS is spelled as the library code uses it.
public enum LogLevel {
    /**
     * Only two of Adjust's levels exist here; DEBUG, INFO and the others are absent.
     */
    VERBOSE,
    SUPRESS
}
