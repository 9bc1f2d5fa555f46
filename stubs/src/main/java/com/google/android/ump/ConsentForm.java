/*
 * Stand-in for UMP's ConsentForm (not served by the registry): only its dismissed listener, since
 * the stand-in never loads a form.
 */
package com.google.android.ump;

public interface ConsentForm {

    interface OnConsentFormDismissedListener {
        /** error is null: the (absent) form closed without an error. */
        void onConsentFormDismissed(FormError error);
    }
}
