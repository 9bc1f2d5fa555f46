/*
 * Supplies a Dispatcher on demand: each zzb call takes the application held by zza, asks the two
 * providers for a service and a logger, and passes them to the constructor with a shared
 * background executor and the value 10.
 */
package com.google.android.gms.internal.consent_sdk;

import android.app.Application;

import okhttp3.Dispatcher;

public final class zzap implements zzth {
    public final zzrh zza;
    public final zztg zzb;
    public final zztg zzc;

    public zzap(zzrh applicationSource, zztg serviceProvider, zztg loggerProvider) {
        this.zza = applicationSource;
        this.zzb = serviceProvider;
        this.zzc = loggerProvider;
    }

    @Override
    public final Dispatcher zzb() {
        Application app = (Application) zza.zzb;
        zzaq service = (zzaq) this.zzb.zzb();
        zzl logger = (zzl) zzc.zzb();
        zzcy backgroundExecutor = zzcz.zzb;
        zzda.zza(backgroundExecutor);
        return new Dispatcher(app, service, logger, backgroundExecutor, 10);
    }
}
