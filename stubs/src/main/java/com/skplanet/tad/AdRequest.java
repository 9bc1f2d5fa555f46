/*
 * Stand-in for T ad's AdRequest (SK planet, not served by the registry): only its error codes,
 * of which the stand-in reports the one that no ad was had.
 */
package com.skplanet.tad;

public final class AdRequest {

    public enum ErrorCode {
        NO_FILL
    }
}
