/*
 * Edits and deletes favorites. show reads the favorite's loc3 and nickname on Dispatchers.IO and
 * packs them, with the id, into a tagged dialog fragment. onCreateDialog builds a text field that
 * shows loc3 as its hint and starts with the nickname. Save then writes the field through
 * FavoriteUtils.updateNickname. confirmDelete asks first, then calls delete, which sends any
 * number of ids to FavoriteUtils.delete on Dispatchers.IO.
 */
package dradatra.weather.activity.main.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import dradatra.weather.R
import dradatra.weather.database.favorite.FavoriteDatabase
import dradatra.weather.util.database.FavoriteUtils

class FavoriteNicknameDialogFragment : DialogFragment() {

    companion object {
        suspend fun show(activity: FragmentActivity, favoriteId: Int) {
            // Either value of the pair may be null; both are read before any UI work on the
            // calling context.
            val (loc3, nickname) = withContext(Dispatchers.IO) { getLoc3AndNickname(favoriteId, activity) }

            val tag = FavoriteNicknameDialogFragment::class.java.simpleName
            val fragmentManager = activity.supportFragmentManager
            // A fragment found by tag is reused with its old arguments, so freshly read values
            // only reach a new instance.
            val fragment = fragmentManager.findFragmentByTag(tag) as? DialogFragment
                ?: FavoriteNicknameDialogFragment().apply {
                    arguments = Bundle().apply {
                        putInt("KEY_FAVORITE_ID", favoriteId)
                        putString("KEY_LOC3", loc3)
                        putString("KEY_NICKNAME", nickname)
                    }
                }
            if (!fragment.isAdded) {
                fragment.show(fragmentManager, tag)
            }
        }

        private fun getLoc3AndNickname(favoriteId: Int, context: Context): Pair<String?, String?> {
            val favoriteDao = FavoriteDatabase.getInstance(context).favoriteDao()
            // The pair is (loc3, nickname) for the id, taken from two separate DAO reads.
            return favoriteDao.getLoc3(favoriteId) to favoriteDao.getNickname(favoriteId)
        }

        /** Asks before the favorite is deleted; the dialog is titled with its name. */
        suspend fun confirmDelete(activity: FragmentActivity, favoriteId: Int) {
            // name is null when no favorite has this id, and the dialog then has no title text.
            val name = FavoriteUtils.getNames(activity).find { it.favoriteId == favoriteId }?.name
            AlertDialog.Builder(activity)
                .setTitle(name)
                .setMessage(R.string.delete)
                .setPositiveButton(R.string.delete) { _, _ -> activity.lifecycleScope.launch { delete(activity, favoriteId) } }
                .setNegativeButton(R.string.cancel, null)
                .show()
        }

        suspend fun delete(activity: FragmentActivity, vararg favoriteIds: Int) {
            withContext(Dispatchers.IO) {
                FavoriteUtils.delete(activity, *favoriteIds)
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = requireActivity()
        val arguments = requireArguments()

        val view = activity.layoutInflater.inflate(R.layout.dialog_favorite_nickname, null)
        val editText = view.findViewById<EditText>(R.id.edit_text).apply {
            // The loc3 value appears as the hint whenever the field is empty.
            hint = arguments.getString("KEY_LOC3")
        }
        view.findViewById<View>(R.id.clear_button).setOnClickListener {
            editText.setText(null)
        }
        // A null or empty nickname leaves the field blank, so the loc3 hint shows.
        arguments.getString("KEY_NICKNAME")?.let { nickname ->
            if (nickname.isNotEmpty()) {
                editText.setText(nickname)
            }
        }

        // Focus on the field, together with SOFT_INPUT_STATE_VISIBLE below, lets the keyboard open
        // with the dialog.
        editText.requestFocus()
        return AlertDialog.Builder(activity).apply {
                setTitle(R.string.set_location_nickname)
                setView(view)
                setPositiveButton(R.string.save) { _, _ ->
                    val favoriteId = arguments.getInt("KEY_FAVORITE_ID")
                    // An empty field clears the nickname.
                    val nickname = editText.text.toString()
                    // The activity's scope is used so the save still runs after the dialog closes
                    // on the click.
                    activity.lifecycleScope.launch {
                        FavoriteUtils.updateNickname(activity, favoriteId, nickname)
                    }
                }
                setNegativeButton(R.string.cancel, null)
            }
            .create()
            .apply {
                window?.setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                )
            }
    }
}
