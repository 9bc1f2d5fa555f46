/*
 * Wraps one of two deferred tasks in a single Callable, chosen by $r8$classId: id 0 calls zzd with
 * a JSON object and a string key, and any other id calls zzaq on a measurement service's zza with
 * a bundle and a request. Each constructor stores different types in zza, zzb and zzc, so call()
 * casts them to match the chosen branch.
 */
package com.google.android.gms.internal.consent_sdk;

import android.os.Bundle;

import com.google.android.gms.measurement.internal.zzpg;

import java.util.concurrent.Callable;

import org.json.JSONObject;

public final class zzb implements Callable {
    // Selects which of the merged callable bodies runs.
    public final int $r8$classId;
    public final Object zza;
    public final Object zzb;
    public final Object zzc;

    /**
     * The classId given here must not be 0, or call() would treat the stored request as a zzd.
     */
    public zzb(com.google.android.gms.measurement.internal.zzjd service,
            com.google.android.gms.measurement.internal.zzr request, Bundle bundle, int classId) {
        this.$r8$classId = classId;
        this.zza = request;
        this.zzb = bundle;
        this.zzc = service;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        switch (this.$r8$classId) {
            case 0:
                return ((zzd) this.zza).zzb((JSONObject) this.zzc, (String) this.zzb);
            default:
                com.google.android.gms.measurement.internal.zzjd service =
                        (com.google.android.gms.measurement.internal.zzjd) this.zzc;
                service.zza.zzZ$1();
                zzpg target = service.zza;
                com.google.android.gms.measurement.internal.zzr request =
                        (com.google.android.gms.measurement.internal.zzr) this.zza;
                return target.zzaq((Bundle) this.zzb, request);
        }
    }

    public zzb(zzd parser, String key, JSONObject json) {
        this.$r8$classId = 0;
        this.zza = parser;
        this.zzb = key;
        this.zzc = json;
    }
}
