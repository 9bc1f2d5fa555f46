/*
 * Opens a web page through an ACTION_VIEW intent when a guide dialog's button is clicked, choosing
 * the page by the listenerId given at construction.
 */
package dradatra.weather.activity.main.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

public final class GuideLinkClickListener implements DialogInterface.OnClickListener {

  private final DialogFragment fragment;
  private final int listenerId;

  public GuideLinkClickListener(@NonNull DialogFragment fragment, int listenerId) {
    this.listenerId = listenerId;
    this.fragment = fragment;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // Id 0 casts the fragment to YesterdayGuideDialogFragment and any other id casts it to
    // LivingIndexHelpDialogFragment. A fragment that does not match its id fails the cast with
    // ClassCastException.
    switch (listenerId) {
      case 0: {
        YesterdayGuideDialogFragment f = (YesterdayGuideDialogFragment) this.fragment;
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://blog.example/m/38"));
        // startActivity throws ActivityNotFoundException if no installed app handles the intent.
        f.startActivity(i);
        break;
      }
      default: {
        LivingIndexHelpDialogFragment f = (LivingIndexHelpDialogFragment) this.fragment;
        Intent i = new Intent(
            Intent.ACTION_VIEW, Uri.parse("https://www.weather.go.kr/w/forecast/life/index-info.do"));
        f.startActivity(i);
        break;
      }
    }
  }
}
