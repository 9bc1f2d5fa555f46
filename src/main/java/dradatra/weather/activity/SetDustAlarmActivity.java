/*
 * Dust-level alarm settings screen for one favorite, the DustAlarmData counterpart of
 * SetAlarmActivity. The favorite id comes from the FAVORITE_ID intent extra, defaulting to 1.
 * initView binds four level radios to mAlarmData.level and to a guide label that names the chosen
 * level, and onChangeAlarmEnabledState restyles that label. saveAndRegisterAlarm stores the data
 * and registers the dust alarm again.
 */
package dradatra.weather.activity;

import android.graphics.Typeface;
import android.support.v4.content.res.ResourcesCompat;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import dradatra.library.util.wLog;
import dradatra.weather.R;
import dradatra.weather.base.alarm.BaseSetAlarmActivity;
import dradatra.weather.dust.alarm.DustAlarmData;
import dradatra.weather.dust.alarm.DustAlarmRegister;
import dradatra.weather.util.db.FavoriteUtils;

public class SetDustAlarmActivity extends BaseSetAlarmActivity<DustAlarmData> {
    private static final String TAG = SetDustAlarmActivity.class.getSimpleName();

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_set_dust_alarm;
    }

    @Override
    protected void initView() {
        super.initView();

        // level: 0 = good, 1 = normal, 2 = bad, 3 = very bad
        CompoundButton.OnCheckedChangeListener onLevelCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each change also fires for the radio being unchecked. That half is skipped, so
                // only the newly selected radio updates the level and the label.
                if (isChecked) {
                    int resId = 0;

                    switch (buttonView.getId()) {
                        case R.id.set_dust_alarm_radio_good:
                            resId = R.string.good;
                            mAlarmData.level = 0;
                            break;
                        case R.id.set_dust_alarm_radio_normal:
                            resId = R.string.normal;
                            mAlarmData.level = 1;
                            break;
                        case R.id.set_dust_alarm_radio_bad:
                            resId = R.string.bad;
                            mAlarmData.level = 2;
                            break;
                        case R.id.set_dust_alarm_radio_very_bad:
                            resId = R.string.very_bad;
                            mAlarmData.level = 3;
                            break;
                        default:
                            break;
                    }

                    TextView textLevelGuide = (TextView) findViewById(R.id.set_dust_alarm_icon_guide);
                    // This wraps the level's string in single quotes padded by spaces, so a level
                    // text X is shown as " 'X' ".
                    textLevelGuide.setText(" '" + getString(resId) + "' ");
                }
            }
        };

        final RadioButton radioLevelGood = (RadioButton) findViewById(R.id.set_dust_alarm_radio_good);
        final RadioButton radioLevelNormal = (RadioButton) findViewById(R.id.set_dust_alarm_radio_normal);
        final RadioButton radioLevelBad = (RadioButton) findViewById(R.id.set_dust_alarm_radio_bad);
        final RadioButton radioLevelVeryBad = (RadioButton) findViewById(R.id.set_dust_alarm_radio_very_bad);

        // Unlike the click listeners in SetAlarmActivity, these react to check changes. They also
        // fire when the initial selection below is set with setChecked, which fills the guide
        // label on first display.
        radioLevelGood.setOnCheckedChangeListener(onLevelCheckedChangeListener);
        radioLevelNormal.setOnCheckedChangeListener(onLevelCheckedChangeListener);
        radioLevelBad.setOnCheckedChangeListener(onLevelCheckedChangeListener);
        radioLevelVeryBad.setOnCheckedChangeListener(onLevelCheckedChangeListener);

        // A stored level 4 checks the very-bad radio, whose listener then sets level to 3, so a
        // later save stores 3. Values outside 0..4 check nothing and leave both level and label
        // unchanged.
        switch (mAlarmData.level) {
            case 0:
                radioLevelGood.setChecked(true);
                break;
            case 1:
                radioLevelNormal.setChecked(true);
                break;
            case 2:
                radioLevelBad.setChecked(true);
                break;
            case 3:
            case 4: // Regard as 'very bad' level.
                radioLevelVeryBad.setChecked(true);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onChangeAlarmEnabledState(boolean selected) {
        wLog.d(TAG, "onChangeAlarmEnabledState() - enabled: " + selected);

        // Defaults are the plain guide color and normal style; an enabled alarm switches the label
        // to the emphasis color in bold.
        int guideTextColor = R.color.set_alarm_guide;
        int guideTextStyle = Typeface.NORMAL;

        if (selected) {
            guideTextColor = R.color.set_alarm_guide_emphasis;
            guideTextStyle = Typeface.BOLD;
        }

        TextView textLevelGuide = (TextView) findViewById(R.id.set_dust_alarm_icon_guide);
        textLevelGuide.setTextColor(ResourcesCompat.getColor(getResources(), guideTextColor, null));
        textLevelGuide.setTypeface(null, guideTextStyle);
    }

    @Override
    protected int getAlarmEnableMessage() {
        return R.string.toast_dust_alarm_enable;
    }

    @Override
    protected int getAlarmDisableMessage() {
        return R.string.toast_dust_alarm_disable;
    }

    @Override
    protected int getHelpMessage() {
        return R.string.dialog_message_dust_alarm_help;
    }

    @Override
    protected DustAlarmData getAlarmData() {
        wLog.d(TAG, "getAlarmData()");
        // Without a FAVORITE_ID extra, this loads favorite 1, the same default that
        // saveAndRegisterAlarm uses.
        return FavoriteUtils.getDustAlarmData(this, getIntent().getIntExtra("FAVORITE_ID", 1));
    }

    @Override
    protected void saveAndRegisterAlarm() {
        wLog.d(TAG, "saveAndRegisterAlarm()");
        int favoriteId = getIntent().getIntExtra("FAVORITE_ID", 1);
        // The data is stored before DustAlarmRegister.register runs, and that call is given only
        // the favorite id.
        FavoriteUtils.saveDustAlarm(this, favoriteId, mAlarmData);
        DustAlarmRegister.register(this, favoriteId);
    }

    @Override
    protected int[] getChangableViewIds() {
        // The list holds the radio, text label and icon for each of the four levels, twelve ids in
        // all.
        return new int[]{R.id.set_dust_alarm_radio_good, R.id.set_dust_alarm_radio_normal, R.id.set_dust_alarm_radio_bad, R.id.set_dust_alarm_radio_very_bad,
                R.id.set_dust_alarm_text_good, R.id.set_dust_alarm_text_normal, R.id.set_dust_alarm_text_bad, R.id.set_dust_alarm_text_very_bad, R.id.set_dust_alarm_icon_good, R.id.set_dust_alarm_icon_normal, R.id.set_dust_alarm_icon_bad, R.id.set_dust_alarm_icon_very_bad};

    }

    @Override
    protected int getTimeTextVerticalPadding() {
        // This screen uses medium padding, where SetAlarmActivity uses large.
        return R.dimen.set_alarm_time_text_padding_vertical_medium;
    }
}
