/*
 * Shows a stack of address lists in one RecyclerView layout, all fed by an activity-scoped
 * AddressListViewModel: three variants read successive view-model lists and the search variant
 * reads search results. Picking an item in the first two passes its id to the view model's select
 * methods. Picking in the third or in search stores it under the argument's favorite id through
 * FavoriteUtils, then returns RESULT_OK and finishes the activity. Each variant sets the
 * view-model mode to its own index when restored, and the stacked ones set an earlier mode when
 * destroyed.
 */
package dradatra.weather.activity.address

import android.app.Activity
import android.os.Bundle
import android.util.TypedValue
import android.view.View

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.LiveData
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlinx.coroutines.launch

import dradatra.library.base.OnQueryTextListener
import dradatra.library.tools.Log
import dradatra.weather.R
import dradatra.weather.database.favorite.pojo.AddressList
import dradatra.weather.util.database.FavoriteUtils
import dradatra.weather.viewmodel.AddressListViewModel

abstract class AddressListFragment : Fragment(R.layout.fragment_recycler_view) {
    companion object {
        /**
         * Shows the list of the mode unless it is there already (as when a stacked list closes and
         * the mode steps back). Every list after the first is stacked over the one before, so Back
         * returns to it.
         */
        fun show(activity: FragmentActivity, mode: Int, favoriteId: Int) {
            // Mode indexes both lists: 0 is Loc1, 1 Loc2, 2 Loc3, 3 Search; any other value throws
            // IndexOutOfBoundsException.
            val tag = listOf(Loc1.TAG, Loc2.TAG, Loc3.TAG, Search.TAG)[mode]
            val manager = activity.supportFragmentManager
            // A fragment already holding the tag means the list is on screen, so a repeated call
            // for the same mode adds nothing.
            if (manager.findFragmentByTag(tag) != null) return
            // The favorite id goes into arguments so Loc3 and Search can read it when an item is
            // picked, even after recreation.
            val fragment = listOf(::Loc1, ::Loc2, ::Loc3, ::Search)[mode]().apply { arguments = bundleOf("KEY_FAVORITE_ID" to favoriteId) }
            // Only modes above 0 go on the back stack, so popping returns to the earlier list but
            // never removes the first one.
            manager.beginTransaction().add(R.id.fragment, fragment, tag).apply { if (mode > 0) addToBackStack(tag) }.commit()
        }
    }

    class Loc1 : AddressListFragment() {
        companion object {
            val TAG = "AddressListFragment # " + Loc1::class.java.simpleName
        }

        override val addressList: () -> LiveData<List<AddressList>> = { viewModel.loc1List }
        override val onItemSelected: (Int, String) -> Unit = { addressId, _ -> viewModel.selectLoc1(addressId) }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)

            if (savedInstanceState != null) {
                // After recreation the view model is told that list 0 is showing again.
                viewModel.setMode(0)
            }
        }
    }

    class Loc2 : AddressListFragment() {
        companion object {
            val TAG = "AddressListFragment # " + Loc2::class.java.simpleName
        }

        override val addressList: () -> LiveData<List<AddressList>> = { viewModel.loc2List }
        override val onItemSelected: (Int, String) -> Unit = { addressId, _ -> viewModel.selectLoc2(addressId) }

        override fun onDestroy() {
            super.onDestroy()

            // Leaving this list, for example by Back, steps the mode back to 0. On recreation this
            // also runs, and the new instance's onViewCreated then sets 1 again.
            viewModel.setMode(0)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)

            if (savedInstanceState != null) {
                viewModel.setMode(1)
            }
        }
    }

    class Loc3 : AddressListFragment() {
        companion object {
            val TAG = "AddressListFragment # " + Loc3::class.java.simpleName
        }

        override val addressList: () -> LiveData<List<AddressList>> = { viewModel.loc3List }
        override val onItemSelected: (Int, String) -> Unit = { addressId, _ ->
            lifecycleScope.launch {
                val activity = requireActivity()
                val favoriteId = requireArguments().getInt("KEY_FAVORITE_ID")
                FavoriteUtils.add(favoriteId, addressId, activity)
                activity.setResult(Activity.RESULT_OK)
                activity.finish()
            }
        }

        override fun onDestroy() {
            super.onDestroy()

            // Leaving this list steps the mode back to 1, the list it was stacked on.
            viewModel.setMode(1)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)

            if (savedInstanceState != null) {
                viewModel.setMode(2)
            }
        }
    }

    class Search : AddressListFragment(), OnQueryTextListener {
        companion object {
            val TAG = "AddressListFragment # " + Search::class.java.simpleName
        }

        override val addressList: () -> LiveData<List<AddressList>> = { viewModel.searchList }
        override val onItemSelected: (Int, String) -> Unit = { addressId, _ ->
            lifecycleScope.launch {
                val activity = requireActivity()
                val favoriteId = requireArguments().getInt("KEY_FAVORITE_ID")
                FavoriteUtils.add(favoriteId, addressId, activity)
                activity.setResult(Activity.RESULT_OK)
                activity.finish()
            }
        }

        override fun onDestroy() {
            super.onDestroy()

            viewModel.apply {
                // The mode is written through the backing _mode with modeBeforeSearch. This
                // restores whichever list was active when search opened, not a fixed index.
                _mode.value = modeBeforeSearch
            }
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)

            if (savedInstanceState != null) {
                viewModel.setMode(3)
            }
        }
    }

    /**
     * A function rather than a value, so viewModel is reached only when onViewCreated calls it,
     * after the fragment is attached.
     */
    abstract val addressList: () -> LiveData<List<AddressList>>
    abstract val onItemSelected: (Int, String) -> Unit

    protected lateinit var layoutManager: LinearLayoutManager
    protected lateinit var adapter: AddressListAdapter
    protected val viewModel: AddressListViewModel by activityViewModels()
    protected val log = Log(this::class.java.simpleName)

    override fun onSaveInstanceState(outState: Bundle) {
        // Only the layout manager's scroll state is saved, under the key that onViewCreated reads
        // back.
        outState.putParcelable("KEY_LIST_STATE", layoutManager.onSaveInstanceState())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val context = requireActivity()
        // Gives the list an opaque theme background, since each stacked list is added over the
        // previous one rather than replacing it.
        view.setBackgroundColor(TypedValue().run { context.theme.resolveAttribute(android.R.attr.windowBackground, this, true); data })
        layoutManager = LinearLayoutManager(context)
        adapter = AddressListAdapter(onItemSelected).apply { setHasStableIds(true) }
        (view as RecyclerView).run {
            this.layoutManager = this@AddressListFragment.layoutManager
            this.adapter = this@AddressListFragment.adapter
            // Content changes never resize the RecyclerView, so it skips layout passes for its own
            // size.
            setHasFixedSize(true)
        }
        // Makes sure the saved scroll state is applied only to the first submitted list. Later
        // updates keep the user's current position.
        var restorePending = savedInstanceState != null
        addressList().observe(viewLifecycleOwner) { list ->
            adapter.submitList(list) {
                // Restore the scroll position saved before recreation
                if (restorePending && savedInstanceState != null) {
                    restorePending = false
                    // This runs in the submitList commit callback so the items exist when the
                    // position is applied. Applied earlier, it would meet an empty list.
                    layoutManager.onRestoreInstanceState(savedInstanceState.getParcelable("KEY_LIST_STATE"))
                }
            }
        }
    }
}
