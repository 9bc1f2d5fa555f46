/*
 * Stand-in for T ad's AdView banner (SK planet, not served by the registry). An ad service is not
 * rebuilt here: the view stays empty, and a load fetches nothing and reports its failure to the
 * listener on the main thread.
 */
package com.skplanet.tad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public enum AnimationType {
        ZOOM
    }

    private String clientId;
    private int slotNo;
    private int refreshInterval;
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    /** Accepted: no ad service is asked. */
    public void setTestMode(boolean testMode) {
    }

    /** Accepted: no ad service is asked. */
    public void setSSL(boolean ssl) {
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public int getSlotNo() {
        return slotNo;
    }

    public void setSlotNo(int slotNo) {
        this.slotNo = slotNo;
    }

    /** Accepted: no ad is shown. */
    public void setAnimationType(AnimationType animationType) {
    }

    public int getRefreshInterval() {
        return refreshInterval;
    }

    public void setRefreshInterval(int refreshInterval) {
        this.refreshInterval = refreshInterval;
    }

    /** Accepted: no other ad service stands behind it. */
    public void setUseBackFill(boolean useBackFill) {
    }

    public AdListener getListener() {
        return listener;
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        AdListener adListener = listener;
        if (adListener != null) {
            new Handler(Looper.getMainLooper()).post(() -> adListener.onAdFailed(AdRequest.ErrorCode.NO_FILL));
        }
    }

    public void stopAd() {
    }

    public void destroyAd() {
        listener = null;
    }
}
