package dradatra.weather.activity

import android.content.Intent
import android.view.View
import androidx.fragment.app.FragmentActivity
import dradatra.weather.activity.address.AddressListActivity
import dradatra.weather.viewmodel.FavoriteButtonViewModel

/**
 * Click handler tied to one favorite slot; when setCurrentId accepts the id, the click does
 * nothing more.
 */
class MainActivityExternalSyntheticLambda4(
    @JvmField val mainActivity: MainActivity,
    @JvmField val favoriteId: Int,
    @JvmField val activity: FragmentActivity
) : View.OnClickListener {

    override fun onClick(view: View) {
        val mainActivity = this.mainActivity
        val i = this.favoriteId
        val activity = this.activity
        val favoriteButtonViewModel: FavoriteButtonViewModel = mainActivity.favoriteButtonViewModel
        // Opens the address list when the favorite slot cannot be selected.
        if (!favoriteButtonViewModel.setCurrentId(i)) {
            val intent = Intent(activity, AddressListActivity::class.java)
            intent.putExtra("KEY_FAVORITE_ID", i)
            // The address list's result comes back through the activity's startAddressForResult
            // launcher.
            mainActivity.startAddressForResult.launch(intent)
        }
    }
}
