package dradatra.weather.activity.address

import androidx.appcompat.widget.SearchView
import androidx.lifecycle.ViewModelProvider
import dradatra.library.base.OnQueryTextListener
import dradatra.weather.viewmodel.AddressListViewModel

/** The search box of the address screen: the typed text is the keyword the search list follows. */
class AddressListQueryListener(activity: AddressListActivity, private val searchView: SearchView) : OnQueryTextListener {
    private val viewModel = ViewModelProvider(activity)[AddressListViewModel::class.java]

    override fun onQueryTextChange(newText: String): Boolean {
        viewModel.searchKeyword.value = newText
        return true
    }

    override fun onQueryTextSubmit(query: String): Boolean {
        // The list already follows the text; submitting only hides the keyboard.
        searchView.clearFocus()
        return true
    }
}
