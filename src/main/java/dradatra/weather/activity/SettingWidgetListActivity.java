/*
 * Shows a preference screen of on/off switches, one per home-screen widget size and style, and
 * turns each switch into an enable or disable of the matching widget provider component. onCreate
 * loads the preference XML, then attaches one change listener per key. Each listener builds the
 * provider's full class name with getClassPath and hands it to setAppWidgetEnabled, which calls
 * PackageManager. Where the action bar is available, its home button is shown, and
 * onOptionsItemSelected handles it by closing the screen.
 */
package dradatra.weather.activity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.view.MenuItem;

import dradatra.library.util.wLog;
import dradatra.weather.R;
import dradatra.weather.base.BasePreferenceActivity;
import dradatra.weather.util.CommonUtils;
import dradatra.weather.widget.provider.WidgetProvider1x1Now;
import dradatra.weather.widget.provider.WidgetProvider2x1Now;
import dradatra.weather.widget.provider.WidgetProvider4x1Clock;
import dradatra.weather.widget.provider.WidgetProvider4x1Hour;
import dradatra.weather.widget.provider.WidgetProvider4x1Week;
import dradatra.weather.widget.provider.WidgetProvider4x2ClockHour;
import dradatra.weather.widget.provider.WidgetProvider4x2ClockWeek;
import dradatra.weather.widget.provider.WidgetProvider4x2Hour;
import dradatra.weather.widget.provider.WidgetProvider4x2Mix;
import dradatra.weather.widget.provider.WidgetProvider4x3ClockMix;
import dradatra.weather.widget.provider.WidgetProvider4x3Mix;

public class SettingWidgetListActivity extends BasePreferenceActivity {
    
    // member
    private static final String TAG = SettingWidgetListActivity.class.getSimpleName();
    
    /**
     * The lint suppression covers the getActionBar call at the end of onCreate, which runs only
     * when CommonUtils.isIcsOrHigher returns true.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wLog.d(TAG, "onCreate()");
        
        // Must come before the findPreference calls, because they search the hierarchy loaded
        // here; a key missing from setting_widget_list would give null and throw on
        // setOnPreferenceChangeListener.
        addPreferencesFromResource(R.xml.setting_widget_list);
        
        // Every listener below follows one pattern: the preference under its key must carry a
        // Boolean, the matching provider class is enabled or disabled, and returning true lets the
        // preference store the new value so the switch and the component state stay in step.
        findPreference(getString(R.string.setting_appwidget_1x1_now_display_key)).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Turning this switch off passes false and sets the 1x1 provider component to the
                // disabled state; turning it on sets it back to enabled.
                setAppWidgetEnabled(getClassPath(WidgetProvider1x1Now.class.getSimpleName()), (Boolean) newValue);
                return true;
            }
        });
        
        findPreference(getString(R.string.setting_appwidget_2x1_now_display_key)).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                setAppWidgetEnabled(getClassPath(WidgetProvider2x1Now.class.getSimpleName()), (Boolean) newValue);
                return true;
            }
        });
        
        findPreference(getString(R.string.setting_appwidget_4x1_clock_display_key)).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                setAppWidgetEnabled(getClassPath(WidgetProvider4x1Clock.class.getSimpleName()), (Boolean) newValue);
                return true;
            }
        });
        
        findPreference(getString(R.string.setting_appwidget_4x1_hour_display_key)).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                setAppWidgetEnabled(getClassPath(WidgetProvider4x1Hour.class.getSimpleName()), (Boolean) newValue);
                return true;
            }
        });
        
        findPreference(getString(R.string.setting_appwidget_4x1_week_display_key)).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                setAppWidgetEnabled(getClassPath(WidgetProvider4x1Week.class.getSimpleName()), (Boolean) newValue);
                return true;
            }
        });
        
        // Keys and provider classes are paired by hand, so pairing a key with the wrong class
        // would toggle a different widget than the one the switch names.
        findPreference(getString(R.string.setting_appwidget_4x2_clock_hour_display_key)).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                setAppWidgetEnabled(getClassPath(WidgetProvider4x2ClockHour.class.getSimpleName()), (Boolean) newValue);
                return true;
            }
        });
        
        findPreference(getString(R.string.setting_appwidget_4x2_clock_week_display_key)).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                setAppWidgetEnabled(getClassPath(WidgetProvider4x2ClockWeek.class.getSimpleName()), (Boolean) newValue);
                return true;
            }
        });
        
        findPreference(getString(R.string.setting_appwidget_4x2_hour_display_key)).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                setAppWidgetEnabled(getClassPath(WidgetProvider4x2Hour.class.getSimpleName()), (Boolean) newValue);
                return true;
            }
        });
        
        findPreference(getString(R.string.setting_appwidget_4x2_mix_display_key)).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                setAppWidgetEnabled(getClassPath(WidgetProvider4x2Mix.class.getSimpleName()), (Boolean) newValue);
                return true;
            }
        });
        
        findPreference(getString(R.string.setting_appwidget_4x3_clock_mix_display_key)).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                setAppWidgetEnabled(getClassPath(WidgetProvider4x3ClockMix.class.getSimpleName()), (Boolean) newValue);
                return true;
            }
        });
        
        // Last of the eleven key-to-provider pairs; a new widget needs its own key in the XML, a
        // listener here and a provider class under widget.provider so getClassPath can reach it.
        findPreference(getString(R.string.setting_appwidget_4x3_mix_display_key)).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                setAppWidgetEnabled(getClassPath(WidgetProvider4x3Mix.class.getSimpleName()), (Boolean) newValue);
                return true;
            }
        });
        
        // Shows the up arrow only where getActionBar is available; the home item it produces is
        // handled in onOptionsItemSelected.
        if (CommonUtils.isIcsOrHigher())
            getActionBar().setDisplayHomeAsUpEnabled(true);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        wLog.d(TAG, "onOptionsItemSelected() - item.getItemId(): " + item.getItemId());
        
        boolean bRet = false;
        
        switch (item.getItemId()) {
            // The up arrow closes this screen instead of starting a parent activity, which returns
            // the user to the screen that opened it.
            case android.R.id.home:
                finish();
                bRet = true;
                break;
            default:
                // Any other item goes to the base class, and its return value is passed through.
                bRet = super.onOptionsItemSelected(item);
                break;
        }
        
        return bRet;
    }
    
    /**
     * Builds a fully qualified class name from the application package name. For example,
     * "dradatra.weather" and "WidgetProvider1x1Now" give
     * "dradatra.weather.widget.provider.WidgetProvider1x1Now". This holds only while the application
     * id equals the Java package of the providers.
     */
    private String getClassPath(String className) {
        wLog.d(TAG, "getClassPath() - className: " + className);
        
        return getPackageName() + ".widget.provider." + className;
    }
    
    /**
     * The pkg argument is the fully qualified provider class name from getClassPath, not a package
     * name; bEnabled picks between the explicit enabled and disabled states.
     */
    private void setAppWidgetEnabled(String pkg, boolean bEnabled) {
        wLog.d(TAG, "setAppWidgetEnabled() - pkg: " + pkg + ", enabled: " + bEnabled);
        
        // ComponentName(Context, String) takes the package from the application context, so the
        // class must belong to this application.
        ComponentName cn = new ComponentName(getApplicationContext(), pkg);
        // DONT_KILL_APP keeps the app process, including this settings screen, alive while the
        // state changes; the system keeps the state set here until it is set again, and a disabled
        // receiver gets no broadcasts.
        getPackageManager().setComponentEnabledSetting(cn, (bEnabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED),
                PackageManager.DONT_KILL_APP);
    }
}
