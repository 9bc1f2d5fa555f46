/*
 * Stand-in for UMP's FormError (not served by the registry): the type the listeners take. The
 * stand-in meets no error, so none is ever made.
 */
package com.google.android.ump;

public final class FormError {

    private FormError() {
    }
}
