/*
 * Stand-in for UMP's ConsentRequestParameters (not served by the registry): the app builds it
 * with no options set.
 */
package com.google.android.ump;

public final class ConsentRequestParameters {

    private ConsentRequestParameters() {
    }

    public static final class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
