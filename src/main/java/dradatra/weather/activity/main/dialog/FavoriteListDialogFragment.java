/*
 * Lists the favorite locations passed as a parcelable list in the fragment arguments, each row
 * showing the favorite's name. Picking a row passes that favorite's favoriteId to the subclass's
 * onItemSelected, and getTitle supplies the dialog title.
 */
package dradatra.weather.activity.main.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

import dradatra.library.tools.UtilsKt;
import dradatra.weather.R;
import dradatra.weather.database.favorite.pojo.FavoriteName;

public abstract class FavoriteListDialogFragment extends DialogFragment {

  public abstract void onItemSelected(int favoriteId);

  @StringRes
  public abstract int getTitle();

  @Override
  public final Dialog onCreateDialog(Bundle savedInstanceState) {
    //noinspection unchecked
    final ArrayList<FavoriteName> favoriteNames =
        (ArrayList<FavoriteName>) UtilsKt.getParcelableArrayListCompat(requireArguments());

    // Without a list in the arguments, this falls back to the plain DialogFragment dialog, which
    // shows no rows.
    if (favoriteNames == null) return super.onCreateDialog(savedInstanceState);

    String[] items = new String[favoriteNames.size()];
    {
      int i = 0;
      for (FavoriteName name : favoriteNames) {
        items[i++] = name.name;
      }
    }

    AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
    builder.setTitle(getTitle());
    // which is the row index and equals the list index, because items was filled in list order.
    builder.setItems(items, (dialog, which) -> onItemSelected(favoriteNames.get(which).favoriteId));
    builder.setNegativeButton(R.string.cancel, null);
    return builder.create();
  }
}
