/*
 * Tracks the activity that hosts a consent form dialog owned by a zzbe controller, and keeps the
 * dialog tied to an activity when it is recreated. When an activity is created while the
 * controller's zza flag is set and a dialog exists, the dialog is moved to that activity and shown
 * again. When the tracked activity is destroyed in any other case, the controller is torn down and
 * its stored dismissal listener receives an "Activity is destroyed." error.
 */
package com.google.android.gms.internal.consent_sdk;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

import dradatra.library.ad.GdprManager$$ExternalSyntheticLambda2;

public final class zzbb implements Application.ActivityLifecycleCallbacks {
    /**
     * This is the activity the callbacks were registered for, and only its destruction triggers
     * the teardown in onActivityDestroyed.
     */
    public final Activity zzb;
    public final zzbe zza;

    public zzbb(zzbe consentFormController, Activity activity) {
        this.zza = (zzbe) Objects.requireNonNull(consentFormController);
        this.zzb = activity;
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityCreated(Activity activity, Bundle bundle) {
        zzbe consentFormController = this.zza;
        Dialog dialog2 = consentFormController.zzi;
        // There is nothing to restore without a dialog or when the zza flag is clear. The created
        // activity is not compared with zzb, so any newly created activity passes this check.
        if (dialog2 == null || !consentFormController.zza) {
            return;
        }
        dialog2.setOwnerActivity(activity);
        zzbz formActivityHolder = consentFormController.zzd;
        if (formActivityHolder != null) {
            formActivityHolder.zza = activity;
        }
        // Move the lifecycle registration over to the recreated activity.
        AtomicReference atomicReference = consentFormController.zzn;
        // getAndSet clears the slot before re-registering. If the slot was already empty, no new
        // callbacks are registered.
        zzbb dialogActivityCallbacks = (zzbb) atomicReference.getAndSet(null);
        if (dialogActivityCallbacks != null) {
            dialogActivityCallbacks.zza.zzc.unregisterActivityLifecycleCallbacks(dialogActivityCallbacks);
            zzbb dialogActivityCallbacks2 = new zzbb(consentFormController, activity);
            consentFormController.zzc.registerActivityLifecycleCallbacks(dialogActivityCallbacks2);
            atomicReference.set(dialogActivityCallbacks2);
        }
        Dialog dialog3 = consentFormController.zzi;
        if (dialog3 != null) {
            dialog3.show();
        }
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityDestroyed(Activity activity) {
        if (activity == this.zzb) {
            // On a configuration change the dialog is only dismissed and shown again later.
            if (activity.isChangingConfigurations() && this.zza.zza) {
                Dialog dialog2 = this.zza.zzi;
                // If the flag is set but no dialog exists, control falls through to full teardown.
                if (dialog2 != null) {
                    dialog2.dismiss();
                    return;
                }
            }
            zzg error = new zzg(3, "Activity is destroyed.");
            zzbe consentFormController = this.zza;
            // Teardown clears the dialog, the holder's activity and the lifecycle registration, so
            // later lifecycle events find nothing to act on.
            Dialog dialog = consentFormController.zzi;
            if (dialog != null) {
                dialog.dismiss();
                consentFormController.zzi = null;
            }
            consentFormController.zzd.zza = null;
            zzbb dialogActivityCallbacks = (zzbb) consentFormController.zzn.getAndSet(null);
            if (dialogActivityCallbacks != null) {
                dialogActivityCallbacks.zza.zzc.unregisterActivityLifecycleCallbacks(dialogActivityCallbacks);
            }
            // The listener slot is cleared atomically, so the listener is called at most once. zzl
            // gets the error before the listener receives error.zza().
            GdprManager$$ExternalSyntheticLambda2 dismissedListener = (GdprManager$$ExternalSyntheticLambda2) consentFormController.zzm.getAndSet(null);
            if (dismissedListener != null) {
                consentFormController.zzl(error);
                dismissedListener.onConsentFormDismissed(error.zza());
                return;
            }
        }
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityPaused(Activity activity) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityResumed(Activity activity) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityStarted(Activity activity) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityStopped(Activity activity) {
    }
}
