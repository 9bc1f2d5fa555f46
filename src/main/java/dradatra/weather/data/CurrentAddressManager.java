/*
 * Finds the device's current location through the fused location provider of Google Play services,
 * reverse-geocodes it into a three-part address, and offers to save it as a favorite for the
 * hosting Activity. search() checks permission and GPS, then connects the GoogleApiClient. Once
 * connected, location updates start, and each update runs getAddress and showSaveAddressDialog
 * while the save dialog is not already showing. Confirming saves through FavoriteUtils and
 * finishes the Activity with the favorite id as its result. Confirming or cancelling the dialog
 * disconnects the client, which ends updates; removeLocationUpdates does the same and also removes
 * the listener first.
 */
package dradatra.weather.data;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;

import dradatra.library.util.wLog;
import dradatra.weather.R;
import dradatra.weather.util.CommonUtils;
import dradatra.weather.util.PermissionUtils;
import dradatra.weather.util.db.FavoriteUtils;

public class CurrentAddressManager {
    private static final String TAG = CurrentAddressManager.class.getSimpleName();
    private final Activity mActivity;
    private final GoogleApiClient mGoogleApiClient;
    private final LocationRequest mLocationRequest;
    /**
     * Updates are requested only after the connection is up, because requestLocationUpdates needs
     * a connected client; the listener then keeps firing until the client disconnects or updates
     * are removed.
     */
    private final GoogleApiClient.ConnectionCallbacks mConnectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(Bundle bundle) {
            wLog.d(TAG, "onConnected()");
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, mLocationListener);
        }

        // A suspended or failed connection only shows a toast and is not retried here; a later
        // search() call sees the client disconnected and connects again.
        @Override
        public void onConnectionSuspended(int i) {
            wLog.d(TAG, "onConnectionSuspended() - " + i);
            CommonUtils.toast(mActivity, R.string.toast_cannot_search_current_location, false);
        }
    };
    private final GoogleApiClient.OnConnectionFailedListener mOnConnectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
            wLog.d(TAG, "onConnectionFailed() - " + connectionResult);
            CommonUtils.toast(mActivity, R.string.toast_cannot_search_current_location, false);
        }
    };
    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            wLog.d(TAG, "onLocationChanged()");
            // Updates arrive repeatedly while connected, so this check keeps one save dialog on
            // screen instead of reshowing it on each fix.
            if (!mDialogSaveAddress.isShowing()) {
                try {
                    showSaveAddressDialog(getAddress(location));
                } catch (IndexOutOfBoundsException e) {
                    CommonUtils.toast(mActivity, R.string.toast_cannot_search_current_location, false);
                    wLog.e(TAG, e.toString());
                }
            }
        }
    };
    /**
     * Both dialogs are built once in the constructor and reused; the save dialog's positive button
     * is replaced each time it is shown.
     */
    private final AlertDialog mDialogFailSave, mDialogSaveAddress;

    public CurrentAddressManager(Activity activity) throws NoSuchMethodError {
        wLog.d(TAG, "CurrentAddressManager()");
        mActivity = activity;
        mGoogleApiClient = new GoogleApiClient.Builder(activity)
                .addConnectionCallbacks(mConnectionCallbacks)
                .addOnConnectionFailedListener(mOnConnectionFailedListener)
                .addApi(LocationServices.API)
                .build();
        /*
         * 위치 요청 구성
         */
        mLocationRequest = new LocationRequest();
        // 원하는 업데이트 간격 설정, 다른 앱에서 위치 업데이트되면 그걸 수신, 최고속도 설정을 가지고 실제로는 더 빠르게 업데이트
        mLocationRequest.setInterval(1000);
        // 가장 빠른 업데이트 간격 설정, 업데이트 간격을 변경할 수 있지만 이 설정에서 이보다 빠르게 업데이트되지 않음
        mLocationRequest.setFastestInterval(5000);
        // PRIORITY_HIGH_ACCURACY : GPS >> WIFI >> 기지국정보 순서로 위치를 파악
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        mDialogFailSave = new AlertDialog.Builder(activity)
                .setTitle(R.string.dialog_title_cannot_save_due_to_difference)
                .setMessage(R.string.dialog_message_cannot_save_due_to_difference)
                .setPositiveButton(R.string.close, null)
                .create();
        mDialogFailSave.setCanceledOnTouchOutside(true);

        mDialogSaveAddress = new AlertDialog.Builder(activity)
                .setMessage(R.string.dialog_message_save_searched_location)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismissing the save dialog by Cancel, Back or an outside touch
                        // disconnects the client, which stops updates; a later search()
                        // reconnects.
                        if (mGoogleApiClient.isConnected()) {
                            mGoogleApiClient.disconnect();
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (mGoogleApiClient.isConnected()) {
                            mGoogleApiClient.disconnect();
                        }
                    }
                })
                .create();
        mDialogSaveAddress.setCanceledOnTouchOutside(true);
    }

    public void removeLocationUpdates() {
        wLog.d(TAG, "removeLocationUpdates()");
        // Does nothing when not connected, so repeated calls are harmless; updates are removed
        // before disconnecting because removal needs a connected client.
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, mLocationListener);
            mGoogleApiClient.disconnect();
        }
    }

    public void search(Activity activity) {
        wLog.d(TAG, "search()");
        // Continues only when the permission check returns true; on false nothing else happens in
        // this call.
        if (PermissionUtils.checkAndRequestCurrentLocationPermission(activity)) {
            // With GPS off, a dialog offers the system location settings instead of connecting;
            // the search does not resume by itself after the user returns.
            if (!((LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setTitle(R.string.dialog_title_turn_on_gps);
                builder.setMessage(R.string.dialog_message_turn_on_gps);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mActivity.startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                });
                builder.setNegativeButton(R.string.cancel, null);
                builder.show().setCanceledOnTouchOutside(true);
            } else {
                // An already connected client is left alone, so repeated calls neither reconnect
                // nor repeat the toast.
                if (!mGoogleApiClient.isConnected()) {
                    CommonUtils.toast(mActivity, R.string.toast_search_current_location, false);
                    mGoogleApiClient.connect();
                }
            }
        }
    }

    private void showSaveAddressDialog(final String[] address) {
        wLog.d(TAG, "showSaveAddressDialog()");
        // Anything other than exactly three parts is dropped without a message. This includes the
        // null that getAddress returns for a missing location, a geocoder I/O failure or a
        // one-word line.
        if (address == null || address.length != 3) {
            return;
        }
        mDialogSaveAddress.setTitle(address[0] + " " + address[1] + " " + address[2]);
        // setButton replaces the previous positive listener, so the address captured here is the
        // one shown in the title.
        mDialogSaveAddress.setButton(DialogInterface.BUTTON_POSITIVE, mActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mGoogleApiClient.isConnected()) {
                    mGoogleApiClient.disconnect();
                }
                // The favorite slot comes from the launching Intent and defaults to 1 when absent;
                // on success the same id is returned to the caller, and on failure the fail dialog
                // is shown and the Activity stays open.
                int favoriteId = mActivity.getIntent().getIntExtra("FAVORITE_ID", 1);
                /*
                 * 즐겨찾기에 저장합니다.
                 */
                if (FavoriteUtils.save(mActivity, favoriteId, address[0], address[1], address[2])) {
                    /*
                     * 성공하면 해당 즐겨찾기 아이디를 결과로 전달하고, Activity를 종료합니다.
                     */
                    Intent i = new Intent();
                    i.putExtra("FAVORITE_ID", favoriteId);
                    mActivity.setResult(Activity.RESULT_OK, i);
                    mActivity.finish();
                } else {
                    /*
                     * 저장에 실패했을 경우 대화상자를 띄웁니다.
                     */
                    mDialogFailSave.show();
                }
            }
        });
        mDialogSaveAddress.show();
    }

    private String[] getAddress(Location location) throws IndexOutOfBoundsException {
        wLog.d(TAG, "getAddress()");
        if (location == null)
            return null;
        // Asks the geocoder for Korean address text, which the special-case names below are
        // matched against.
        Geocoder geocoder = new Geocoder(mActivity, Locale.KOREA);
        List<Address> list = null;
        try {
            list = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
        } catch (IOException e) {
            wLog.e(TAG, e.toString());
        }
        // An IOException leaves list null, so null is returned. An empty list makes get(0) throw
        // IndexOutOfBoundsException, which this method declares and the location listener catches.
        if (list == null || list.get(0) == null || list.get(0).getAddressLine(0) == null)
            return null;
        // Splits the first address line on spaces and then drops its first and last words. For
        // example, a line of six words w0 w1 w2 w3 w4 w5 leaves values as [w1, w2, w3, w4].
        String[] temp = list.get(0).getAddressLine(0).split(" ");
        LinkedList<String> values = new LinkedList<>();
        Collections.addAll(values, temp);
        try {
            // A one-word line survives removeFirst but leaves removeLast with an empty list, so
            // NoSuchElementException makes this return null.
            values.removeFirst();
            values.removeLast();
        } catch (NoSuchElementException e) {
            wLog.e(TAG, e.toString());
            return null;
        }

        // When the second remaining word is one of these names, the next word is joined to it. For
        // [w1, w2, w3, w4] with w2 listed, the result is [w1, "w2 w3", w4]; otherwise it is [w1,
        // w2, w3] and w4 is ignored.
        String[] specialCase = new String[]{"고양시", "부천시", "성남시", "수원시", "안산시", "안양시", "용인시", "창원시", "포항시", "전주시", "천안시", "청주시"};
        boolean hasSpecialCase = false;
        for (String s : specialCase) {
            // values.get(1) needs at least two remaining words, and the get(2) and get(3) calls
            // below need three or four. Shorter lines throw IndexOutOfBoundsException, which
            // reaches the location listener's toast.
            if (values.get(1).equals(s)) {
                hasSpecialCase = true;
            }
        }
        String[] result = new String[3];
        if (hasSpecialCase) {
            result[0] = values.get(0);
            result[1] = values.get(1) + " " + values.get(2);
            result[2] = values.get(3);
        } else {
            result[0] = values.get(0);
            result[1] = values.get(1);
            result[2] = values.get(2);
        }
        return result;
    }
}
