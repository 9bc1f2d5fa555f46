/*
 * Stand-in for the Play services connection behind LocationServices.API: the device's location
 * providers are always there, so connecting succeeds at once. It holds the requests made through
 * its GoogleApiClient; disconnecting ends them.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Connects without binding any Play services process: connect and getRemoteService each post their
 * success report to the GoogleApiClient's looper. Each LocationListener is wrapped in one
 * LocationCallback on a FusedLocationProviderClient over LocationManager, so a second request for
 * the same listener replaces the first.
 */
final class LocationClient implements Api.Client {

    private final FusedLocationProviderClient fused;
    private final Handler handler;
    private final ConnectionCallbacks connectionCallbacks;
    private final Map<LocationListener, LocationCallback> callbacks = new HashMap<>();
    private boolean connected;

    LocationClient(Context context, Looper looper, ConnectionCallbacks connectionCallbacks) {
        fused = new FusedLocationProviderClient(context);
        handler = new Handler(looper);
        this.connectionCallbacks = connectionCallbacks;
    }

    void request(LocationRequest request, LocationListener listener, Looper looper) {
        remove(listener);
        LocationCallback callback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult result) {
                listener.onLocationChanged(result.getLastLocation());
            }
        };
        callbacks.put(listener, callback);
        fused.requestLocationUpdates(request, callback, looper);
    }

    void remove(LocationListener listener) {
        LocationCallback callback = callbacks.remove(listener);
        if (callback != null) {
            fused.removeLocationUpdates(callback);
        }
    }

    @Override
    public void connect(BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {
        connected = true;
        // Reported on the GoogleApiClient's looper, as a bound service would.
        handler.post(() -> callbacks.onReportServiceBinding(new ConnectionResult(ConnectionResult.SUCCESS)));
    }

    @Override
    public void disconnect() {
        connected = false;
        for (LocationCallback callback : callbacks.values()) {
            fused.removeLocationUpdates(callback);
        }
        callbacks.clear();
    }

    @Override
    public void disconnect(String reason) {
        disconnect();
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public boolean isConnecting() {
        // Always false here, unlike a Play services client, which reports connecting while it
        // binds; in this stub, connect sets connected at once.
        return false;
    }

    @Override
    public boolean requiresGooglePlayServices() {
        return false;
    }

    @Override
    public boolean requiresSignIn() {
        return false;
    }

    @Override
    public boolean requiresAccount() {
        return false;
    }

    @Override
    public boolean providesSignIn() {
        return false;
    }

    @Override
    public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) {
    }

    @Override
    public void getRemoteService(IAccountAccessor accessor, Set<Scope> scopes) {
        // The GoogleApiClient's second step: the service is there, so the client is connected.
        handler.post(() -> connectionCallbacks.onConnected(null));
    }

    @Override
    public Set<Scope> getScopesForConnectionlessNonSignIn() {
        return Collections.emptySet();
    }

    @Override
    public int getMinApkVersion() {
        return 0;
    }

    @Override
    public Intent getSignInIntent() {
        return null;
    }

    @Override
    public IBinder getServiceBrokerBinder() {
        return null;
    }

    @Override
    public String getEndpointPackageName() {
        return null;
    }

    @Override
    public String getLastDisconnectMessage() {
        return null;
    }

    @Override
    public Feature[] getAvailableFeatures() {
        return new Feature[0];
    }

    @Override
    public Feature[] getRequiredFeatures() {
        return new Feature[0];
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
    }
}
