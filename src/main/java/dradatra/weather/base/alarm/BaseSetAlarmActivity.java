/*
 * Screen for editing a favorite's alarm: five time slots, each a check box plus a tappable time
 * text, under a master switch. onCreate gets the data object from the subclass before initView()
 * wires the views, and every listener writes straight into mAlarmData. Picking a time stores hour
 * and minute in that slot's Calendar, redraws its text and ticks its box. The switch enables or
 * disables the slot views and the subclass's extra views. Save comes from the action bar on API
 * 14+ or from bottom buttons on older devices. It calls saveAndRegisterAlarm(), shows a toast
 * naming the favorite with an enabled or disabled message, and closes.
 */
package dradatra.weather.base.alarm;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.DimenRes;
import android.support.annotation.StringRes;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.DateFormat;
import java.util.Calendar;

import dradatra.library.util.wLog;
import dradatra.weather.R;
import dradatra.weather.base.BaseActivity;
import dradatra.weather.util.CommonUtils;
import dradatra.weather.util.db.FavoriteUtils;

abstract public class BaseSetAlarmActivity<T extends BaseAlarmData> extends BaseActivity {
    private static final String TAG = BaseSetAlarmActivity.class.getSimpleName();

    /**
     * Edited in place by all the listeners in initView; assigned in onCreate before any listener
     * exists.
     */
    protected T mAlarmData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wLog.d(TAG, "onCreate()");

        // Must run before initView(), whose check box setup and switch replay read mAlarmData
        // immediately.
        mAlarmData = getAlarmData();
        initView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        wLog.d(TAG, "onCreateOptionsMenu()");

        // Older devices get no menu here; initView shows bottom buttons for them instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Make the menu on the action bar
            wLog.d(TAG, "onCreateOptionsMenu() - Make the menu on the action bar");
            getMenuInflater().inflate(R.menu.set_alarm_menu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        wLog.d(TAG, "onOptionsItemSelected() - item.getItemId(): " + item.getItemId());
        boolean result;
        switch (item.getItemId()) {
            // The up arrow, which initView turns on for API 14+.
            case android.R.id.home:
                // Handle this like the back button
                finish();
                result = true;
                break;
            case R.id.set_alarm_menu_help:
                // Show the help dialog
                showHelpDialog();
                result = true;
                break;
            case R.id.set_alarm_menu_save:
                // Save the data and register an alarm
                registerAlarm();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Saves through the subclass first, then builds the toast from the in-memory data. Example:
     * enabled true with slots 1 and 3 ticked counts 2 and picks the enable message. Enabled false
     * forces the count to 0 and picks the disable message, whatever the boxes say.
     */
    private void registerAlarm() {
        wLog.d(TAG, "registerAlarm()");
        saveAndRegisterAlarm();

        // Falls back to favorite 1 when the intent carries no FAVORITE_ID.
        final int favoriteId = getIntent().getIntExtra("FAVORITE_ID", 1);
        int enabledCount = 0;
        for (boolean enabled : mAlarmData.enabledList) {
            if (enabled) {
                enabledCount++;
            }
        }
        if (!mAlarmData.enabled) {
            enabledCount = 0;
        }
        // The toast text is the favorite name, a space, then the chosen message.
        final StringBuilder sb = new StringBuilder(FavoriteUtils.getName(this, favoriteId, false));
        sb.append(" ");
        if (enabledCount == 0) {
            sb.append(getString(getAlarmDisableMessage()));
        } else {
            sb.append(getString(getAlarmEnableMessage()));
        }

        CommonUtils.toast(this, sb.toString(), true);
        // Closes the screen after every save, whether or not any slot is on.
        finish();
    }

    private void showHelpDialog() {
        wLog.d(TAG, "showHelpDialog()");
        final AlertDialog.Builder d = new AlertDialog.Builder(this);
        d.setTitle(R.string.help);
        d.setMessage(getHelpMessage());
        d.setNegativeButton(R.string.close, null);
        // The close button has no listener and just dismisses; the dialog returned by show() can
        // also be closed by touching outside it.
        d.show().setCanceledOnTouchOutside(true);
    }

    /**
     * Formats in the locale's short time style, so a cleared Calendar shows midnight.
     */
    private void showEditedTime(TextView tv, Calendar cal) {
        wLog.d(TAG, "showEditedTime()");
        DateFormat dateFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
        tv.setText(dateFormat.format(cal.getTime()));
    }

    /**
     * Looks views up by id, so the layout must already be in place. Each index i ties textTime[i],
     * checkBoxTime[i], onTimeSetListener[i] and slot i of mAlarmData together.
     */
    protected void initView() {
        wLog.d(TAG, "initView()");
        // Same default of 1 as registerAlarm, so the title and the toast name the same favorite.
        int favoriteId = getIntent().getIntExtra("FAVORITE_ID", 1);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            final ActionBar bar = getActionBar();
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setTitle(FavoriteUtils.getName(this, favoriteId, false));
        } else {
            // Pre-ICS devices have no action bar, so the title goes on the window and three bottom
            // buttons replace the menu: cancel, help and save.
            setTitle(FavoriteUtils.getName(this, favoriteId, true));

            findViewById(R.id.top_button_layout).setVisibility(View.VISIBLE);
            final Button buttonBack = (Button) findViewById(R.id.button_left);
            buttonBack.setText(R.string.cancel);
            buttonBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            final Button buttonShowHelpDialog = (Button) findViewById(R.id.button_center);
            buttonShowHelpDialog.setText(R.string.help);
            buttonShowHelpDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showHelpDialog();
                }
            });
            final Button buttonExit = (Button) findViewById(R.id.button_right);
            buttonExit.setText(R.string.save);
            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    registerAlarm();
                }
            });
        }

        final TextView textTime[] = new TextView[5];
        textTime[0] = (TextView) findViewById(R.id.set_alarm_time_text_1);
        textTime[1] = (TextView) findViewById(R.id.set_alarm_time_text_2);
        textTime[2] = (TextView) findViewById(R.id.set_alarm_time_text_3);
        textTime[3] = (TextView) findViewById(R.id.set_alarm_time_text_4);
        textTime[4] = (TextView) findViewById(R.id.set_alarm_time_text_5);

        // The dimension comes from the subclass. Only vertical padding is applied; horizontal
        // padding is set to zero.
        final int verticalPadding = getResources().getDimensionPixelSize(getTimeTextVerticalPadding());
        for (TextView tv : textTime) {
            tv.setPadding(0, verticalPadding, 0, verticalPadding);
        }

        // One listener for all five boxes, mapping each view id to its slot. An unknown id changes
        // nothing.
        final CompoundButton.OnCheckedChangeListener onTimeCheckedChangeListener =
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        switch (buttonView.getId()) {
                            case R.id.set_alarm_time_check_box_1:
                                mAlarmData.enabledList[0] = isChecked;
                                break;
                            case R.id.set_alarm_time_check_box_2:
                                mAlarmData.enabledList[1] = isChecked;
                                break;
                            case R.id.set_alarm_time_check_box_3:
                                mAlarmData.enabledList[2] = isChecked;
                                break;
                            case R.id.set_alarm_time_check_box_4:
                                mAlarmData.enabledList[3] = isChecked;
                                break;
                            case R.id.set_alarm_time_check_box_5:
                                mAlarmData.enabledList[4] = isChecked;
                                break;
                        }
                    }
                };
        final CheckBox[] checkBoxTime = new CheckBox[5];
        checkBoxTime[0] = (CheckBox) findViewById(R.id.set_alarm_time_check_box_1);
        checkBoxTime[1] = (CheckBox) findViewById(R.id.set_alarm_time_check_box_2);
        checkBoxTime[2] = (CheckBox) findViewById(R.id.set_alarm_time_check_box_3);
        checkBoxTime[3] = (CheckBox) findViewById(R.id.set_alarm_time_check_box_4);
        checkBoxTime[4] = (CheckBox) findViewById(R.id.set_alarm_time_check_box_5);
        // The listener is attached before setChecked, so the initial sync at most writes the same
        // value back into enabledList.
        for (int i = 0; i < 5; i++) {
            checkBoxTime[i].setOnCheckedChangeListener(onTimeCheckedChangeListener);
            checkBoxTime[i].setChecked(mAlarmData.enabledList[i]);
        }

        // One listener per slot with a fixed index. Ticking the box at the end fires the check box
        // listener, so choosing a time also enables that slot.
        final TimePickerDialog.OnTimeSetListener[] onTimeSetListener = new TimePickerDialog.OnTimeSetListener[5];
        onTimeSetListener[0] = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Only hour and minute change; the Calendar's date fields keep whatever they held.
                mAlarmData.timeList[0].set(Calendar.HOUR_OF_DAY, hourOfDay);
                mAlarmData.timeList[0].set(Calendar.MINUTE, minute);
                showEditedTime(textTime[0], mAlarmData.timeList[0]);
                checkBoxTime[0].setChecked(true);
            }
        };
        onTimeSetListener[1] = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                mAlarmData.timeList[1].set(Calendar.HOUR_OF_DAY, hourOfDay);
                mAlarmData.timeList[1].set(Calendar.MINUTE, minute);
                showEditedTime(textTime[1], mAlarmData.timeList[1]);
                checkBoxTime[1].setChecked(true);
            }
        };
        onTimeSetListener[2] = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                mAlarmData.timeList[2].set(Calendar.HOUR_OF_DAY, hourOfDay);
                mAlarmData.timeList[2].set(Calendar.MINUTE, minute);
                showEditedTime(textTime[2], mAlarmData.timeList[2]);
                checkBoxTime[2].setChecked(true);
            }
        };
        onTimeSetListener[3] = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                mAlarmData.timeList[3].set(Calendar.HOUR_OF_DAY, hourOfDay);
                mAlarmData.timeList[3].set(Calendar.MINUTE, minute);
                showEditedTime(textTime[3], mAlarmData.timeList[3]);
                checkBoxTime[3].setChecked(true);
            }
        };
        onTimeSetListener[4] = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                mAlarmData.timeList[4].set(Calendar.HOUR_OF_DAY, hourOfDay);
                mAlarmData.timeList[4].set(Calendar.MINUTE, minute);
                showEditedTime(textTime[4], mAlarmData.timeList[4]);
                checkBoxTime[4].setChecked(true);
            }
        };
        // Kept as a local because inside the anonymous listener `this` is the listener, not the
        // activity.
        final Context activity = this;
        final View.OnClickListener onTimeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts at 0, so an id outside the five cases opens slot 1's picker.
                int index = 0;
                switch (v.getId()) {
                    case R.id.set_alarm_time_text_1:
                        index = 0;
                        break;
                    case R.id.set_alarm_time_text_2:
                        index = 1;
                        break;
                    case R.id.set_alarm_time_text_3:
                        index = 2;
                        break;
                    case R.id.set_alarm_time_text_4:
                        index = 3;
                        break;
                    case R.id.set_alarm_time_text_5:
                        index = 4;
                        break;
                }
                // The picker opens at the slot's stored hour and minute (0:00 for a cleared
                // Calendar); false asks for the 12-hour view.
                new TimePickerDialog(activity, onTimeSetListener[index],
                        mAlarmData.timeList[index].get(Calendar.HOUR_OF_DAY),
                        mAlarmData.timeList[index].get(Calendar.MINUTE), false).show();
            }
        };
        // Draws the stored times before any editing and makes each text open its slot's picker.
        for (int i = 0; i < 5; i++) {
            showEditedTime(textTime[i], mAlarmData.timeList[i]);
            textTime[i].setOnClickListener(onTimeClickListener);
        }

        final CompoundButton alarmSwitch = (CompoundButton) findViewById(R.id.set_alarm_switch);
        alarmSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // This flag alone decides the enabled or disabled toast, regardless of the
                // per-slot boxes.
                mAlarmData.enabled = isChecked;

                for (int i = 0; i < 5; i++) {
                    checkBoxTime[i].setEnabled(isChecked);
                    textTime[i].setEnabled(isChecked);
                }

                // Each id must exist in the layout, because the view is used without a null check.
                for (int i : getChangableViewIds()) {
                    findViewById(i).setEnabled(isChecked);
                }
                // Runs last, after all views have been switched, so an override sees the final
                // state.
                onChangeAlarmEnabledState(isChecked);
            }
        });
        // setChecked only notifies on a real change, so toggling to the opposite value and back
        // makes the listener run once with the final value, whatever the switch started at.
        // Example: enabled true on a switch already checked fires false, then true, leaving views
        // enabled and mAlarmData.enabled true.
        if (mAlarmData.enabled) {
            // To call onCheckedChanged()
            alarmSwitch.setChecked(false);
            alarmSwitch.setChecked(true);
        } else {
            // To call onCheckedChanged()
            alarmSwitch.setChecked(true);
            alarmSwitch.setChecked(false);
        }
    }

    /**
     * Hook for subclasses; the default only logs.
     */
    protected void onChangeAlarmEnabledState(boolean enabled) {
        wLog.d(TAG, "onChangeAlarmEnabledState() - enabled: " + enabled);
    }

    /**
     * Called once in onCreate; the result must not be null, as initView reads it at once.
     */
    protected abstract T getAlarmData();

    /**
     * Extra view ids that follow the master switch's enabled state.
     */
    protected abstract int[] getChangableViewIds();

    @StringRes
    protected abstract int getAlarmDisableMessage();

    @StringRes
    protected abstract int getAlarmEnableMessage();

    @StringRes
    protected abstract int getHelpMessage();

    @DimenRes
    protected abstract int getTimeTextVerticalPadding();

    /**
     * Called by registerAlarm before the toast and finish(), with mAlarmData as edited on screen.
     */
    protected abstract void saveAndRegisterAlarm();
}
