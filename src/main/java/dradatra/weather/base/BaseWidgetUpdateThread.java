/*
 * Thread base that holds the context, app widget id, favorite id and progress flag in protected
 * final fields for subclasses. It defines no run(), so starting an instance that is not subclassed
 * does nothing.
 */
package dradatra.weather.base;

import android.content.Context;

import dradatra.weather.data.constant.FavoriteId;

public class BaseWidgetUpdateThread extends Thread {

    protected final Context mContext;
    protected final int mAppWidgetId;
    @FavoriteId
    protected final int mFavoriteId;
    protected final boolean mShowProgress;

    public BaseWidgetUpdateThread(Context context, int appWidgetId, @FavoriteId int favoriteId,
                                  boolean showProgress) {
        mContext = context;
        mAppWidgetId = appWidgetId;
        mFavoriteId = favoriteId;
        mShowProgress = showProgress;
    }
}
