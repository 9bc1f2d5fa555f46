/*
 * Holds app-wide constants (address database version, notice version, blog and Play Store links)
 * and builds the update notice dialog. showNoticeDialog inflates the notice layout and fills in
 * the message. Every way the dialog can close (the three buttons and a cancel) goes through
 * saveCheckedState, so a ticked check box is recorded through SettingUtils.saveNoticeDialog. The
 * neutral and positive buttons then open Play Store pages with ACTION_VIEW intents.
 */
package dradatra.weather.data;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import dradatra.library.util.wLog;
import dradatra.weather.R;
import dradatra.weather.util.preference.SettingUtils;

public class AppInformation {
    /*
     * RELEASE DATE
     */
    public static final String UPDATE_DATE = "2017/01/01";
    /*
     * FOR DATABASE VERSION
     */
    public static final int ADDRESS_DB_VERSION = 19;

    /*
     * FOR DIALOG
     */
    //region NOTICE DIALOG
    public static final int NOTICE_VERSION = 30;
    private static final String NOTICE_DIALOG_TITLE = "3.4.10 업데이트";
    private static final String NOTICE_DIALOG_MESSAGE = "이번 업데이트에선 넥서스 모델을 포함한 일부 기종의 위젯 잘림 현상을 수정하였고, 몇몇 주소지 변경이 적용되었습니다.\n\n사용하시려는 주소가 기상청에는 있으나 원기날씨에 없는 경우 언제든 메일이나 블로그를 통해 알려주세요. 다음 업데이트 시 최우선으로 적용하겠습니다.\n\n또 한 번의 새해가 밝아와 어느덧 원기날씨를 통해 드리는 일곱 번째 새해 인사가 되었네요. :)\n\n작년 이맘때 첫째 아이에게 떡국을 잘게 잘라주었어야 했는데, 이번엔 그러지 않아도 혼자 잘 먹는 걸 보면 흐뭇하면서도 흘러가는 시간이 너무 빠르게 느껴지네요. ^^;\n\n2017년 새해엔 우리가 모두 더 행복하고 늘 건강하기를 소망합니다!\n새해 복 많이 받으세요. (__)";
    private static final String URL_BLOG = "http://blog.example/m/";
    /**
     * The FAQ, update history and icon guide links are built by appending a post number to the
     * blog base, so changing the base changes all three.
     */
    public static final String URL_FAQ = URL_BLOG + "38";
    public static final String URL_RECENT_UPDATE_HISTORY = URL_BLOG + "77";
    public static final String URL_CUSTOM_ICON_GUIDE = URL_BLOG + "62";
    /**
     * Of these market URIs, only the two details links are opened here, from the notice dialog's
     * neutral and positive buttons; the publisher search is not used in this class.
     */
    public static final String SEARCH_PLAY_STORE_WITH_PUBLISHER = "market://search?q=pub:Example Developer";
    public static final String SEARCH_PLAY_STORE_WITH_DRADATRA_WEATHER = "market://details?id=dradatra.weather";
    public static final String SEARCH_PLAY_STORE_WITH_DRADATRA_MEMO_WIDGET = "market://details?id=dradatra.memo.widget";
    private static final String TAG = AppInformation.class.getSimpleName();

    public static void showNoticeDialog(final Context context) {
        wLog.d(TAG, "showNoticeDialog()");
        // Inflated with a null parent because AlertDialog.Builder.setView attaches the view
        // itself.
        View view = LayoutInflater.from(context).inflate(R.layout.notice_dialog, null);
        TextView message = (TextView) view.findViewById(R.id.notice_dialog_message);
        message.setText(NOTICE_DIALOG_MESSAGE);
        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.notice_dialog_check_box);
        // Starts unchecked on each showing, so the notice is only suppressed when the user ticks
        // the box this time.
        checkBox.setChecked(false);
        // Only devices older than Ice Cream Sandwich (API 14) get the white text colour; newer
        // ones keep the layout's colours.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            int white = ResourcesCompat.getColor(context.getResources(), R.color.white, null);
            message.setTextColor(white);
            checkBox.setTextColor(white);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(NOTICE_DIALOG_TITLE);
        builder.setView(view);
        builder.setNeutralButton(R.string.dradatra_memo_widget, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                wLog.d(TAG, "onClick() - NeutralButton");
                // Each exit path saves the check box state before anything else, so the choice is
                // kept even if startActivity then throws because no app handles the market URI.
                saveCheckedState(context, checkBox.isChecked());
                Intent siteIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(SEARCH_PLAY_STORE_WITH_DRADATRA_MEMO_WIDGET));
                context.startActivity(siteIntent);
            }
        });
        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                wLog.d(TAG, "onClick() - NegativeButton");
                saveCheckedState(context, checkBox.isChecked());
            }
        });
        builder.setPositiveButton(R.string.notice_dialog_go_market, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                wLog.d(TAG, "onClick() - PositiveButton");
                saveCheckedState(context, checkBox.isChecked());
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(SEARCH_PLAY_STORE_WITH_DRADATRA_WEATHER));
                context.startActivity(intent);
            }
        });
        // Covers closing with Back or other cancellation, which triggers no button listener.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                wLog.d(TAG, "onCancel() - CancelListener");
                saveCheckedState(context, checkBox.isChecked());
            }
        });
        builder.show();
    }
    /**
     * Only a ticked box is saved; an unticked box writes nothing, so this never clears a
     * previously saved state.
     */
    private static void saveCheckedState(Context context, boolean isChecked) {
        if (isChecked) {
            SettingUtils.saveNoticeDialog(context);
        }
    }
    //endregion
}
