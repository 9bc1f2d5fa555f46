package com.google.android.gms.internal.consent_sdk;

/**
 * Provider whose zzb returns a new zzag on every call, never a cached one.
 */
public final class zzag implements zztk {
    public final zzw zza;

    public zzag(zzw source) {
        this.zza = source;
    }

    // Builds a new instance around the value wrapped by the current source.
    @Override
    public Object zzb() {
        return new zzag((zzw) zza.zza);
    }
}
