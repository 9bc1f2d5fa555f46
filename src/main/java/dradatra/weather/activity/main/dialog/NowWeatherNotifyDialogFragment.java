/*
 * Lets the user choose which favorite location the status-bar current-weather notification shows,
 * and whether its icon is the temperature or a weather icon. Favorites arrive as a parcelable list
 * in the arguments and the choices live in default shared preferences. Picking a row stores that
 * favoriteId and asks NowWeatherNotify to post asynchronously. The release button stores -1 and
 * cancels the notification. The two compound buttons in a custom layout above the list store the
 * icon type as 0 or 1 as soon as either is checked.
 */
package dradatra.weather.activity.main.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import android.preference.PreferenceManager;

import java.util.ArrayList;

import dradatra.library.tools.UtilsKt;
import dradatra.weather.R;
import dradatra.weather.update.alarm.NowWeatherNotify;
import dradatra.weather.database.favorite.pojo.FavoriteName;

public final class NowWeatherNotifyDialogFragment extends DialogFragment {

  // Aligns the button and its drawable with the platform's select-dialog start paddings.
  public static void setPlatformPadding(@NonNull CompoundButton buttonView) {
    Resources resources = buttonView.getResources();

    // getIdentifier returns 0 when the platform lacks this dimension name, and then the padding
    // stays unchanged.
    int identifier = resources.getIdentifier("select_dialog_padding_start_material", "dimen", "android");
    int paddingStart = identifier > 0 ? resources.getDimensionPixelSize(identifier) : 0;

    if (paddingStart > 0) {
      // Only the start padding is replaced. Top, end and bottom keep their current values.
      buttonView.setPaddingRelative(
          paddingStart, buttonView.getPaddingTop(), buttonView.getPaddingEnd(), buttonView.getPaddingBottom());
    }

    Drawable buttonDrawable = buttonView.getButtonDrawable();
    int drawablePadding = 0;

    identifier = resources.getIdentifier("select_dialog_drawable_padding_start_material", "dimen", "android");
    drawablePadding = identifier > 0 ? resources.getDimensionPixelSize(identifier) : 0;

    if (buttonDrawable != null && drawablePadding > 0) {
      // The inset shifts the button drawable; the offset goes on the left side whatever the layout
      // direction.
      InsetDrawable insetDrawable = new InsetDrawable(buttonDrawable, drawablePadding, 0, 0, 0);
      buttonView.setButtonDrawable(insetDrawable);
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    //noinspection unchecked
    final ArrayList<FavoriteName> favoriteNames =
        (ArrayList<FavoriteName>) UtilsKt.getParcelableArrayListCompat(requireArguments());

    // With no favorites list in the arguments, this falls back to the plain DialogFragment dialog.
    if (favoriteNames == null) return super.onCreateDialog(savedInstanceState);

    final FragmentActivity activity = requireActivity();
    SharedPreferences preferences =
        activity.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(activity), Context.MODE_PRIVATE);
    // -1 means no location is shown in the status bar. The release button writes this value back.
    final int currentNowWeatherFavoriteId = preferences.getInt("setting_now_weather_notify_favorite_id", -1);

    // Stays -1 when the stored id matches no favorite, so no row is checked.
    int currentNowWeatherFavoriteIndex = -1;

    String[] items = new String[favoriteNames.size()];
    {
      int i = 0;
      for (FavoriteName fn : favoriteNames) {
        items[i] = fn.name;
        // If several favorites share the stored id, the last match sets the checked row.
        if (currentNowWeatherFavoriteId == fn.favoriteId) {
          currentNowWeatherFavoriteIndex = i;
        }
        i++;
      }
    }

    View view = getView();
    @SuppressLint("InflateParams") View content = activity.getLayoutInflater()
        .inflate(R.layout.dialog_now_weather_notify, view instanceof ViewGroup ? (ViewGroup) view : null);
    CompoundButton temperature = content.findViewById(R.id.temperature);
    CompoundButton weatherIcon = content.findViewById(R.id.weather_icon);

    // Applies the same start-padding lookup used in setPlatformPadding to the sub-title. The
    // header has no button drawable, so no inset step is needed.
    View header = content.findViewById(R.id.sub_title);
    Resources resources = header.getResources();
    int identifier = resources.getIdentifier("select_dialog_padding_start_material", "dimen", "android");
    int headerPaddingStart = identifier > 0 ? resources.getDimensionPixelSize(identifier) : 0;
    if (headerPaddingStart > 0) {
      header.setPaddingRelative(
          headerPaddingStart, header.getPaddingTop(), header.getPaddingEnd(), header.getPaddingBottom());
    }
    setPlatformPadding(temperature);
    setPlatformPadding(weatherIcon);

    int currentIconType = activity.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(activity), Context.MODE_PRIVATE)
        .getInt("setting_now_weather_notify_icon", 0);

    // A stored value other than 0 or 1 leaves both buttons unchecked.
    switch (currentIconType) {
      case 0: {
        temperature.setChecked(true);
        break;
      }
      case 1: {
        weatherIcon.setChecked(true);
        break;
      }
    }

    // Only a check writes the preference and an uncheck does nothing, so the stored icon type
    // follows the last button checked.
    temperature.setOnCheckedChangeListener((buttonView, isChecked) -> {
      if (isChecked) {
        activity.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(activity), Context.MODE_PRIVATE).edit()
            .putInt("setting_now_weather_notify_icon", 0).apply();
      }
    });

    weatherIcon.setOnCheckedChangeListener((buttonView, isChecked) -> {
      if (isChecked) {
        activity.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(activity), Context.MODE_PRIVATE).edit()
            .putInt("setting_now_weather_notify_icon", 1).apply();
      }
    });

    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setView(content);
    builder.setTitle(R.string.select_location_to_display_in_status_bar);
    // which is the row index. It maps straight to favoriteNames because items was built in list
    // order.
    builder.setSingleChoiceItems(items, currentNowWeatherFavoriteIndex, (dialog, which) -> {
      FavoriteName fn = favoriteNames.get(which);

      activity.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(activity), Context.MODE_PRIVATE).edit()
          .putInt("setting_now_weather_notify_favorite_id", fn.favoriteId).apply();
      // The id is saved before the notify call, and the dialog closes right after the request is
      // started.
      NowWeatherNotify.notifyAsync(fn.favoriteId, activity);

      dialog.dismiss();
    });
    // Stores -1 and removes the notification, so on the next open no row is checked.
    builder.setPositiveButton(R.string.release, (dialog, which) -> {
      activity.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(activity), Context.MODE_PRIVATE).edit()
          .putInt("setting_now_weather_notify_favorite_id", -1).apply();
      NowWeatherNotify.cancel(activity);
    });
    builder.setNegativeButton(R.string.close, null);
    return builder.create();
  }
}
