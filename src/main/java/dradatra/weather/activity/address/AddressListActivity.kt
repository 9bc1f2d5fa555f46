/*
 * Shows a list of addresses for one favorite slot and lets the user either search for an address
 * or use the current location to fill that slot. onCreate wires the view model's title and mode to
 * the action bar and to AddressListFragment, and sets the starting title and mode only on a fresh
 * start, because the view model keeps them across recreation. The menu provider handles the search
 * view and the location item. Finding the location goes through a permission check and a GPS
 * check, then asks for a single fix through AddressFinder. That fix is saved as a favorite under
 * the intent's KEY_FAVORITE_ID, and the activity finishes with RESULT_OK.
 */
package dradatra.weather.activity.address

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.view.MenuProvider
import androidx.core.view.get
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope

import com.google.android.gms.location.LocationRequest.Builder
import com.google.android.gms.location.Priority

import kotlinx.coroutines.launch

import dradatra.library.base.OnQueryTextListener
import dradatra.library.tools.HtmlParser
import dradatra.library.tools.Log
import dradatra.library.tools.PermissionLauncher
import dradatra.library.tools.setDarkMode
import dradatra.library.tools.setSystemBarIconColor
import dradatra.library.tools.setSystemBarInsets
import dradatra.weather.R
import dradatra.weather.tools.ad.BannerAd
import dradatra.weather.viewmodel.AddressListViewModel
import dradatra.weather.util.database.FavoriteUtils

class AddressListActivity : AppCompatActivity(R.layout.activity_simple_list), PermissionLauncher {
  private val log = Log("AddressListActivity")
  /**
   * True when restored from saved state; it stops the title load and initial mode from running
   * again and lets onCreateMenu reopen a search that was open.
   */
  private var isRecreated = false
  private val viewModel by viewModels<AddressListViewModel>()
  /**
   * Either permission is enough, since any single granted entry makes the lookup run again.
   */
  private val requestLocationPermission = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
    if (result.values.any { it }) findAddress(this)
  }
  lateinit var onQueryTextListener: OnQueryTextListener
  private lateinit var addressFinder: AddressFinder

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    isRecreated = savedInstanceState != null
    setDarkMode()
    setSystemBarIconColor()
    setSystemBarInsets(findViewById(R.id.root_view), statusBarView = findViewById(R.id.status_bar_background))
    setSupportActionBar(findViewById(R.id.toolbar))
    BannerAd.register(this)
    addMenuProvider(menuProvider)
    // Falls back to 1 when the extra is absent; findAddress reads the same extra again with the
    // same default when saving.
    val favoriteId = intent.getIntExtra("KEY_FAVORITE_ID", 1)
    supportActionBar?.run {
      setDisplayHomeAsUpEnabled(true)
      setDisplayShowTitleEnabled(true)
      viewModel.title.observe(this@AddressListActivity) { title = it }
      if (!isRecreated)
        lifecycleScope.launch { viewModel.loadTitle(this@AddressListActivity, favoriteId) }
    }
    // Each mode value shows the fragment for that mode, so calling setMode is how the visible list
    // is switched.
    viewModel.mode.observe(this) { mode -> AddressListFragment.show(this, mode, favoriteId) }
    if (!isRecreated)
      // Mode 0 is the starting list on a fresh start; after recreation the observer is given the
      // stored mode instead.
      viewModel.setMode(0)
  }

  private val menuProvider = object : MenuProvider {
    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
      log.d()
      menuInflater.inflate(R.menu.fragment_address_list, menu)
      val textColorPrimary: Int
      // Reads the theme's primary text color, which is 0 if the attribute is missing, and recycles
      // the TypedArray once the value is taken.
      theme.obtainStyledAttributes(intArrayOf(android.R.attr.textColorPrimary)).also { array ->
        textColorPrimary = array.getColor(0, 0)
        array.recycle()
      }
      for (i in 0 until menu.size()) {
        val item = menu[i]
        // Items without an icon are left as they are; the rest are tinted to match the text color.
        item.icon?.let { drawable ->
          drawable.setTint(textColorPrimary)
          item.icon = drawable
        }
      }
      menu.findItem(R.id.menu_search).run {
        setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
          override fun onMenuItemActionExpand(item: MenuItem): Boolean {
            log.d()
            return true
          }

          override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
            log.d()
            // Collapsing the search removes the search fragment and anything added above it, since
            // the pop includes the entry with that tag.
            supportFragmentManager.popBackStackImmediate(AddressListFragment.Search.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            return true
          }
        })
        (actionView as SearchView).run {
          queryHint = getString(R.string.input_dong_eup_myeon_address)
          setOnQueryTextListener(AddressListQueryListener(this@AddressListActivity, this))
          if (isRecreated) {
            // A non-null keyword means a search was open before recreation, so the view is
            // expanded and the text restored without submitting it.
            viewModel.searchKeyword.value?.let { keyword ->
              expandActionView()
              setQuery(keyword, false)
            }
          }
        }
      }
    }

    override fun onMenuItemSelected(item: MenuItem): Boolean {
      return when (item.itemId) {
        android.R.id.home -> {
          onBackPressedDispatcher.onBackPressed()
          true
        }

        R.id.menu_search -> {
          // The keyword is set to a non-null value before switching to mode 3, so a later
          // recreation can find it and reopen the search view.
          viewModel.searchKeyword.value = "A-Z"
          // Search mode
          viewModel.setMode(3)
          true
        }

        R.id.menu_my_location -> {
          findAddress(this@AddressListActivity)
          true
        }

        else -> false
      }
    }
  }

  /**
   * The same launcher is returned for every index.
   */
  override fun getPermissionLauncher(index: Int) = requestLocationPermission

  /**
   * When the permission is not held the lookup stops here; the permission result callback above
   * calls findAddress again once anything is granted.
   */
  fun findAddress(activityContext: FragmentActivity) {
    if (HtmlParser.checkAndRequest(
        activityContext,
        arrayOf(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION),
        R.string.required_to_search_current_location
      ) != 0
    ) {
      log.d()
      return
    }
    // If there is no LocationManager, nothing happens and no message is shown.
    getSystemService(LocationManager::class.java)?.run {
      if (isProviderEnabled(LocationManager.GPS_PROVIDER)) {
        Toast.makeText(activityContext, R.string.search_current_location, Toast.LENGTH_SHORT).show()
        // The finder is created once and reused on later taps; its callback stops updates before
        // saving, so only one location is handled.
        if (!this@AddressListActivity::addressFinder.isInitialized) addressFinder = AddressFinder(activity = activityContext) { code, address ->
          addressFinder.stop()
          Toast.makeText(activityContext, getString(R.string.save_searched_address_s).format(address), Toast.LENGTH_LONG).show()
          FavoriteUtils.add(intent.getIntExtra("KEY_FAVORITE_ID", 1), code, activityContext)
          setResult(RESULT_OK)
          finish()
        }
        // One time location search
        val request = Builder(0L).run {
          setPriority(Priority.PRIORITY_HIGH_ACCURACY)
          // Waits for an accurate fix and takes a single update, so the callback fires once per
          // request.
          setWaitForAccurateLocation(true)
          setMaxUpdates(1)
          build()
        }
        // Results arrive on the main looper, so the callback can show toasts and call finish
        // directly.
        addressFinder.fusedLocationClient.requestLocationUpdates(request, addressFinder.locationCallback, Looper.getMainLooper())
      } else {
        // With GPS off, no request is made and the user only sees a prompt.
        Toast.makeText(activityContext, R.string.turn_on_the_gps, Toast.LENGTH_SHORT).show()
      }
    }
  }

  override fun finish() {
    // With KEY_NO_FAVORITE, the whole task is closed rather than returning to the activity below,
    // so a saved place's result, which finishAffinity refuses, is dropped first.
    if (intent.getBooleanExtra("KEY_NO_FAVORITE", false)) {
      setResult(RESULT_CANCELED)
      finishAffinity()
    }
    // Also runs after finishAffinity, so both paths close this activity.
    super.finish()
  }
}
