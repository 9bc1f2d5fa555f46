/*
 * Builds an alert dialog whose title and optional message come from the fragment arguments, with
 * one button that opens this app's store listing. Arguments must be set before the dialog is
 * shown, because requireArguments throws when none are present.
 */
package dradatra.library.tools

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import dradatra.weather.R

class AppUpdateDialogFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val requireActivity = requireActivity()
        val requireArguments = requireArguments()
        val builder = AlertDialog.Builder(requireActivity)
        builder.setTitle(requireArguments.getString("KEY_TITLE"))
        val message = requireArguments.getString("KEY_MESSAGE")
        // With no message argument, the dialog shows only the title and the button.
        if (message != null) builder.setMessage(message)
        builder.setPositiveButton(R.string.go_to_update,
                DialogInterface.OnClickListener { dialogInterface: DialogInterface, i: Int ->
                    val packageName = requireActivity.packageName
                    val intent = Intent(Intent.ACTION_VIEW)
                    // The listing URL is keyed by this app's own package name.
                    intent.data = Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                    // Setting the package routes the view intent to the Play Store app instead of
                    // letting any browser handle it.
                    intent.setPackage("com.android.vending")
                    startActivity(intent)
                })
        return builder.create()
    }
}
