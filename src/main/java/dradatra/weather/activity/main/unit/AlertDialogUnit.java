/*
 * Builds and shows the main screen's AlertDialogs: notices, menus over the saved favorites, and
 * single-choice settings. The favorite menus read FavoriteUtils.getExistFavoriteList, whose
 * parallel id and name arrays let a clicked row index map directly to a favorite id. Choices that
 * act on a favorite go to the OnAlertDialogUnitListener passed to the constructor. Setting dialogs
 * save through SettingUtils and, only when the value changed, start the matching re-registration
 * or update. Every dialog can be cancelled by touching outside it.
 */
package dradatra.weather.activity.main.unit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import dradatra.library.util.wLog;
import dradatra.weather.R;
import dradatra.weather.data.NotificationNowWeather;
import dradatra.weather.data.constant.FavoriteId;
import dradatra.weather.update.SatelliteImageUpdate;
import dradatra.weather.util.CommonUtils;
import dradatra.weather.util.db.FavoriteUtils;
import dradatra.weather.util.preference.SettingUtils;
import dradatra.weather.warning.WarningRegister;

public class AlertDialogUnit {

    private static final String TAG = AlertDialogUnit.class.getSimpleName();

    private final Activity mActivity;
    private final OnAlertDialogUnitListener mOnAlertDialogUnitListener;

    /**
     * Implemented by the owning screen; the dialogs here only decide which favorite id to pass.
     * This class always passes false for fromScreenOff, and it calls closeDrawer before acting on
     * a choice from the delete, change, weather alarm and dust alarm dialogs, but not from the
     * long-click menu.
     */
    public interface OnAlertDialogUnitListener {
        void onSelectStartSetFavoriteActivity(@FavoriteId int id, boolean fromScreenOff);
        void onSelectDeleteFavorite(@FavoriteId int id);
        void onSelectStartSetAlarmActivity(@FavoriteId int id);
        void onSelectStartSetDustAlarmActivity(@FavoriteId int id);
        void closeDrawer();
    }

    public AlertDialogUnit(Activity activity,
                           OnAlertDialogUnitListener onAlertDialogUnitListener) {
        wLog.d(TAG, "AlertDialogUnit()");

        mActivity = activity;
        mOnAlertDialogUnitListener = onAlertDialogUnitListener;
    }

    public void showUpdateTimeDialog() {
        wLog.d(TAG, "showUpdateTimeDialog()");

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(CommonUtils.getUpdateTimeTitle(mActivity));
        builder.setMessage(CommonUtils.getUpdateTimeMessage(mActivity));
        builder.setNegativeButton(R.string.close, null);
        // show() returns the dialog it created, so outside-touch cancelling is switched on after
        // the dialog is already on screen; every method here ends the same way.
        builder.show().setCanceledOnTouchOutside(true);
    }

    public void showDonateDialog() {
        wLog.d(TAG, "showDonateDialog()");

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.donate);
        builder.setMessage(R.string.bank_account);
        builder.setNegativeButton(R.string.close, null);
        builder.show().setCanceledOnTouchOutside(true);
    }

    public void showEstereggDialog() {
        wLog.d(TAG, "showEstereggDialog()");

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.dialog_title_esteregg);
        builder.setMessage(R.string.dialog_message_esteregg);
        // The positive button opens another app's store details page through an ACTION_VIEW
        // intent.
        builder.setPositiveButton(R.string.see_dradatra_memo_widget, new DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface dialog, int which) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("market://details?id=dradatra.memo.widget"));
            mActivity.startActivity(i);
        }});
        builder.setNegativeButton(R.string.close, null);
        builder.show().setCanceledOnTouchOutside(true);
    }

    public void showLongClickFavoriteDialog(@FavoriteId final int favoriteId) {
        wLog.d(TAG, "showLongClickFavoriteDialog() - favoriteId: " + favoriteId);

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(FavoriteUtils.getName(mActivity, favoriteId, true));
        // Rows follow R.array.main_favorite_long_click: row 0 deletes, rows 1 to 3 call the
        // set-favorite, set-alarm and set-dust-alarm callbacks, and row 4 toggles the now-weather
        // notification; any other index does nothing.
        builder.setItems(R.array.main_favorite_long_click, new DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface dialog, int which) {
            switch(which) {
                case 0:
                    mOnAlertDialogUnitListener.onSelectDeleteFavorite(favoriteId);
                    break;
                case 1:
                    mOnAlertDialogUnitListener.onSelectStartSetFavoriteActivity(favoriteId, false);
                    break;
                case 2:
                    mOnAlertDialogUnitListener.onSelectStartSetAlarmActivity(favoriteId);
                    break;
                case 3:
                    mOnAlertDialogUnitListener.onSelectStartSetDustAlarmActivity(favoriteId);
                    break;
                case 4:
                    // Toggle: if this favorite already owns the notification, -1 is registered,
                    // the same value the notification dialog's hide button uses; otherwise this id
                    // is registered. Example: with saved id 3, a long click on favorite 3
                    // registers -1, while favorite 5 registers 5.
                    int id = (favoriteId != SettingUtils.getNotificationNowWeatherFavoriteId(mActivity)) ? favoriteId : -1;
                    NotificationNowWeather.register(mActivity, id);
                    break;
            }
        }});
        builder.show().setCanceledOnTouchOutside(true);
    }

    public void showDeleteFavoriteDialog() {
        wLog.d(TAG, "showDeleteFavoriteDialog()");

        // 선택할 요소를 만든다.
        final FavoriteUtils.ExistFavoriteList list = FavoriteUtils.getExistFavoriteList(mActivity);
        final int arraySize = list.id.length;

        // Row 0 of the favorite list is always left out, so the first favorite can't be deleted
        // here; when it is the only one, a toast is shown instead of a dialog.
        if(arraySize == 1) {
            CommonUtils.toast(mActivity, R.string.toast_delete_first_favorite, false);
            return;
        }

        // Entries 1 to n-1 are copied down by one, so dialog row k maps to list entry k+1.
        // Example: ids {a, b, c} give rows b and c, and checking row 0 deletes b.
        final int[] id = new int[arraySize - 1];
        final String[] name = new String[arraySize - 1];
        // Serves both as the initial checked state, all false, and as the running record that the
        // multi-choice listener updates.
        final boolean[] deleteFavorites = new boolean[arraySize - 1];
        for(int i=1; i<arraySize; i++) {
            id[i-1] = list.id[i];
            name[i-1] = list.name[i];
            deleteFavorites[i-1] = false;
        }

        // 대화상자를 만든다.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.dialog_title_delete_favorite);
        builder.setMultiChoiceItems(name, deleteFavorites, new DialogInterface.OnMultiChoiceClickListener() { @Override public void onClick(DialogInterface dialog, int which, boolean isChecked) {
            deleteFavorites[which] = isChecked;
        }});
        // Deletion waits for OK, so toggling checks and then cancelling deletes nothing. Otherwise
        // the drawer is closed first, then each checked favorite is passed to
        // onSelectDeleteFavorite in list order.
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface dialog, int which) {
            mOnAlertDialogUnitListener.closeDrawer();

            int arraySize = deleteFavorites.length;
            for(int i=0; i<arraySize; i++) {
                if(deleteFavorites[i]) {
                    mOnAlertDialogUnitListener.onSelectDeleteFavorite(id[i]);
                }
            }
        }});
        builder.setNegativeButton(R.string.cancel, null);
        builder.show().setCanceledOnTouchOutside(true);
    }

    public void showChangeFavoriteDialog() {
        wLog.d(TAG, "showChangeFavoriteDialog()");

        // 선택할 요소를 만든다.
        final FavoriteUtils.ExistFavoriteList list = FavoriteUtils.getExistFavoriteList(mActivity);

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.dialog_title_change_favorite);
        // Unlike the delete dialog, every favorite including the first is listed, so which indexes
        // list.id directly.
        builder.setItems(list.name, new DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface dialog, int which) {
            mOnAlertDialogUnitListener.closeDrawer();
            mOnAlertDialogUnitListener.onSelectStartSetFavoriteActivity(list.id[which], false);
        }});
        builder.setNegativeButton(R.string.cancel, null);
        builder.show().setCanceledOnTouchOutside(true);
    }

    public void showWeatherAlarmDialog() {
        wLog.d(TAG, "showWeatherAlarmDialog()");

        // 선택할 요소를 만든다.
        final FavoriteUtils.ExistFavoriteList list = FavoriteUtils.getExistFavoriteList(mActivity);

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.dialog_title_weather_alarm);
        builder.setItems(list.name, new DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface dialog, int which) {
            mOnAlertDialogUnitListener.closeDrawer();
            mOnAlertDialogUnitListener.onSelectStartSetAlarmActivity(list.id[which]);
        }});
        builder.setNegativeButton(R.string.cancel, null);
        builder.show().setCanceledOnTouchOutside(true);
    }

    public void showDustAlarmDialog() {
        wLog.d(TAG, "showDustAlarmDialog()");

        // 선택할 요소를 만든다.
        final FavoriteUtils.ExistFavoriteList list = FavoriteUtils.getExistFavoriteList(mActivity);

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.dialog_title_weather_alarm);
        // Same flow as the weather alarm dialog, except the chosen id goes to the dust alarm
        // callback.
        builder.setItems(list.name, new DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface dialog, int which) {
            mOnAlertDialogUnitListener.closeDrawer();
            mOnAlertDialogUnitListener.onSelectStartSetDustAlarmActivity(list.id[which]);
        }});
        builder.setNegativeButton(R.string.cancel, null);
        builder.show().setCanceledOnTouchOutside(true);
    }

    public void showNotificationNowWeatherDialog() {
        wLog.d(TAG, "showNotificationNowWeatherDialog()");

        // 선택할 줄을 만든다.
        final FavoriteUtils.ExistFavoriteList list = FavoriteUtils.getExistFavoriteList(mActivity);

        // 현재 선택된 값을 가져온다.
        int savedId = SettingUtils.getNotificationNowWeatherFavoriteId(mActivity);
        // -1 means both that no favorite is saved and that setSingleChoiceItems should preselect
        // no row; it stays -1 when the saved id is no longer among the favorites.
        int select = -1;
        if(savedId != -1) {
            int arraySize = list.id.length;
            for(int i=0; i<arraySize; i++) {
                if(savedId == list.id[i]) {
                    select = i;
                    break;
                }
            }
        }

        // 대화상자를 만든다.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.dialog_title_notification_now_weather);
        // Picking a row registers that favorite at once and dismisses the dialog, so there is no
        // OK step; Hide registers -1 instead.
        builder.setSingleChoiceItems(list.name, select, new DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface dialog, int which) {
            NotificationNowWeather.register(mActivity, list.id[which]);
            dialog.dismiss();
        }});
        builder.setPositiveButton(R.string.hide, new DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface dialog, int which) {
            NotificationNowWeather.register(mActivity, -1);
        }});
        builder.setNegativeButton(R.string.cancel, null);
        builder.show().setCanceledOnTouchOutside(true);
    }

    public void showWarningAlarmDialog() {
        wLog.d(TAG, "showWarningAlarmDialog()");

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.dialog_title_warning_alarm);
        // The saved value is used directly as the checked row, so it must stay a valid index into
        // R.array.warning_alarm. WarningRegister.register runs only when the choice differs from
        // the saved value.
        builder.setSingleChoiceItems(R.array.warning_alarm, SettingUtils.getWarningAlarm(mActivity), new DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface dialog, int which) {
            if(SettingUtils.getWarningAlarm(mActivity) != which) {
                SettingUtils.saveWarningAlarm(mActivity, which);
                WarningRegister.register(mActivity);
            }
            dialog.dismiss();
        }});
        builder.setNegativeButton(R.string.cancel, null);
        builder.show().setCanceledOnTouchOutside(true);
    }

    public void showSatelliteScopeDialog() {
        wLog.d(TAG, "showSatelliteScopeDialog()");

        int selant = 0;

        // The saved scope is checked as bit flags.
        final int scope = SettingUtils.getSatelliteScope(mActivity);
        // The first matching flag wins, checked in the order 0x10000, 0x20000, 0x40000; if none is
        // set, selant keeps 0.
        if((scope & 0x10000) == 0x10000) {
            selant = 0;
        } else if((scope & 0x20000) == 0x20000) {
            selant = 1;
        } else if((scope & 0x40000) == 0x40000) {
            selant = 2;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.dialog_title_satellite_scope);
        builder.setSingleChoiceItems(R.array.satellite_scope, selant, new DialogInterface.OnClickListener() {
        @Override public void onClick(DialogInterface dialog, int which) {
            int selectScope;
            // Rows map back to the same flags, and an unexpected row falls back to 0x20000.
            // Example: a stored 0x20000 preselects row 1; tapping row 2 saves 0x40000 and calls
            // SatelliteImageUpdate.update with true, while tapping row 1 only dismisses.
            switch(which) {
                case 0:
                    selectScope = 0x10000;
                    break;
                case 1:
                    selectScope = 0x20000;
                    break;
                case 2:
                    selectScope = 0x40000;
                    break;
                default:
                    selectScope = 0x20000;
            }

            if (SettingUtils.getSatelliteScope(mActivity) != selectScope) {
                SettingUtils.saveSatelliteScope(mActivity, selectScope);
                SatelliteImageUpdate.update(mActivity, true);
            }

            dialog.dismiss();
        }});
        builder.setNegativeButton(R.string.cancel, null);
        builder.show().setCanceledOnTouchOutside(true);
    }

    public void showSatelliteAutoUpdateDialog() {
        wLog.d(TAG, "showSatelliteAutoUpdateDialog()");

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.dialog_title_satellite_and_warning_auto_update);
        // Row 0 means true and row 1 means false, so the current setting preselects 0 or 1.
        builder.setSingleChoiceItems(R.array.auto_update, (SettingUtils.isSatelliteAndWarningAutoUpdate(mActivity)) ? 0 : 1, new DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface dialog, int which) {
            boolean selectAutoUpdate;
            switch(which) {
                case 0:
                    selectAutoUpdate = true;
                    break;
                case 1:
                    selectAutoUpdate = false;
                    break;
                default:
                    selectAutoUpdate = false;
            }

            // Only the setting is saved; unlike the scope and warning dialogs, no update or
            // registration starts here.
            if(SettingUtils.isSatelliteAndWarningAutoUpdate(mActivity) != selectAutoUpdate) {
                SettingUtils.saveSatelliteAndWarningAutoUpdate(mActivity, selectAutoUpdate);
            }

            dialog.dismiss();
        }});
        builder.setNegativeButton(R.string.cancel, null);
        builder.show().setCanceledOnTouchOutside(true);
    }
}
