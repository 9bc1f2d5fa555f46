/*
 * Walks the user through three nested address lists and saves the chosen three-level location as
 * the favorite whose id arrives in the FAVORITE_ID extra, defaulting to 1. Each tap in the list
 * moves mCurrentStep forward: it keeps the selected string, loads the next level from AddressUtils
 * and refills the shared adapter through resetAdapter. A tap on the third level saves the favorite
 * and returns RESULT_OK. backStep moves one level back and restores the scroll position saved for
 * that level. From Ice Cream Sandwich on, an action bar menu offers back and current-location
 * search; older versions show a row of three buttons instead.
 */
package dradatra.weather.activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.util.List;

import dradatra.library.util.wLog;
import dradatra.weather.R;
import dradatra.weather.base.BaseActivity;
import dradatra.weather.data.CurrentAddressManager;
import dradatra.weather.data.constant.RequestCode;
import dradatra.weather.util.PermissionUtils;
import dradatra.weather.util.db.AddressUtils;
import dradatra.weather.util.db.FavoriteUtils;

public class SetFavoriteActivity extends BaseActivity {

	private static final String TAG = SetFavoriteActivity.class.getSimpleName();

    /**
     * Each value is the depth of the current drill-down, and mCurrentStep only ever holds one of
     * these three values.
     */
    private @interface Step {
        int LOCATION1 = 1;
        int LOCATION2 = 2;
        int LOCATION3 = 3;
    }

    @Step
    private int mCurrentStep = Step.LOCATION1;

    /**
     * Stays null when the constructor throws NoSuchMethodError, so every use of it is guarded by a
     * null check.
     */
    private CurrentAddressManager mCurrentAddressManager;

    private ListView mListView;
    private Button mButtonBack;
    private ArrayAdapter<String> mAdapter;
    /**
     * Holds the strings of the level now shown; resetAdapter copies whatever this field points to,
     * so it must be reassigned before resetAdapter is called.
     */
    private List<String> mCurrentLocationList;
    private String mSelectedLocation1;
    private String mSelectedLocation2;
    private String mSelectedLocation3;

    /**
     * First visible item index and that row's pixel top offset, saved when leaving level 1 or 2 so
     * backStep can scroll back to the same spot.
     */
    private int mListViewPositionY1;
    private int mListViewPositionY2;
    private int mListViewTopY1;
    private int mListViewTopY2;
	
	@Override
	protected int getLayoutResId() {
		return R.layout.activity_set_favorite;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		wLog.d(TAG, "onCreate()");

        // A NoSuchMethodError is caught, so the activity still opens without current-location
        // search.
        try {
            mCurrentAddressManager = new CurrentAddressManager(this);

        } catch (NoSuchMethodError e) {
            wLog.e(TAG, e.toString());
        }

		initView();
		initListView();

        // On a first run, a welcome dialog is shown over the list; it has a single dismiss button
        // and can also be closed by touching outside it.
        if (getIntent().getBooleanExtra("FIRST_EXECUTE", false)) {
            AlertDialog.Builder d = new AlertDialog.Builder(this);
            d.setTitle(R.string.dialog_title_welcome);
            d.setMessage(R.string.dialog_message_welcome);
            d.setNegativeButton(R.string.ok, null);
            AlertDialog a = d.show();
            a.setCanceledOnTouchOutside(true);
        }
	}

    @Override
    protected void onDestroy() {
        wLog.d(TAG, "onDestroy()");

        // Stops location updates so the manager does not keep reporting to a destroyed activity.
        if (mCurrentAddressManager != null) {
            mCurrentAddressManager.removeLocationUpdates();
        }

        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {

        PermissionUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults, new PermissionUtils.OnGrantPermissionListener() {
            @Override
            public void onGrant(@RequestCode.Permission int requestCode) {
                // Only a grant for request code 3 restarts the search; other grants are ignored
                // here.
                if (requestCode == 3) {
                    startSearchCurrentLocation();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        wLog.d(TAG, "onCreateOptionsMenu()");

        // The back item's enabled state depends on mCurrentStep, so each step change calls
        // invalidateOptionsMenu to rebuild this menu; below this version no menu is built and
        // mButtonBack is toggled instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            wLog.d(TAG, "onCreateOptionsMenu() - Make the menu on the action bar");

            getMenuInflater().inflate(R.menu.set_favorite_menu, menu);

            MenuItem back = menu.findItem(R.id.set_favorite_menu_back);

            if (mCurrentStep == Step.LOCATION1) {
                back.setIcon(R.drawable.actionbar_menu_back_disable);
                back.setEnabled(false);

            } else {
                back.setIcon(R.drawable.actionbar_menu_back_enable);
                back.setEnabled(true);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		wLog.d(TAG, "onOptionsItemSelected() - item.getItemId(): " + item.getItemId());

		boolean result = true;

		switch (item.getItemId()) {
		// The up arrow closes the screen on the first level and steps back one level on deeper
		// ones.
		case android.R.id.home: {
            if (mCurrentStep == Step.LOCATION1) {
                finishActivity();

            } else {
                backStep();
            }

            break;
		}

        case R.id.set_favorite_menu_search_current_location: {
            startSearchCurrentLocation();
            break;
        }

        case R.id.set_favorite_menu_back: {
            backStep();
            break;
        }

		default: {
			result = super.onOptionsItemSelected(item);
			break;
		}
		}

		return result;
	}

	@Override
	public void onBackPressed() {
		wLog.d(TAG, "onBackPressed()");

		// The hardware back key always cancels the whole screen, whatever level is shown, unlike
		// the up arrow.
		finishActivity();
	}

	/**
	 * Does nothing on level 1, since no case matches it. Clears the selections below the target
	 * level so that stale values cannot reach FavoriteUtils.save.
	 */
	private void backStep() {
		wLog.d(TAG, "backStep() - mCurrentStep: " + mCurrentStep);

        switch (mCurrentStep) {
            case Step.LOCATION2: {
                // Going from level 2 back to level 1 reloads the top list and clears
                // mSelectedLocation1, which also disables back again.
                mCurrentLocationList = AddressUtils.getLocation1List(this);
                mSelectedLocation1 = null;

                resetAdapter();
                // Called after resetAdapter because resetAdapter always scrolls to the top first.
                mListView.setSelectionFromTop(mListViewPositionY1, mListViewTopY1);
                mCurrentStep = Step.LOCATION1;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    invalidateOptionsMenu();
                } else {
                    mButtonBack.setEnabled(false);
                }

                break;
            }

            // Reloads level 2 for the kept mSelectedLocation1. The menu is not rebuilt because
            // back is enabled on both level 2 and level 3.
            case Step.LOCATION3: {
                mCurrentLocationList = AddressUtils.getLocation2List(this, mSelectedLocation1);
                mSelectedLocation2 = null;
                mSelectedLocation3 = null;

                resetAdapter();
                mListView.setSelectionFromTop(mListViewPositionY2, mListViewTopY2);
                mCurrentStep = Step.LOCATION2;

                break;
            }
        }
	}

    /**
     * Replaces the adapter's contents with mCurrentLocationList and scrolls to the top.
     */
    private void resetAdapter() {
        wLog.d(TAG, "resetAdapter()");

        mAdapter.clear();

        // ArrayAdapter.addAll only exists from Honeycomb, so older versions add the items one at a
        // time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mAdapter.addAll(mCurrentLocationList);
        } else {
            for (String loc : mCurrentLocationList) {
                mAdapter.add(loc);
            }
        }

        mListView.setSelectionFromTop(0, 0);
    }

    private void startSearchCurrentLocation() {
        wLog.d(TAG, "startSearchCurrentLocation()");

        if (mCurrentAddressManager != null) {
            mCurrentAddressManager.search(this);
        }
    }

	private void finishActivity() {
		wLog.d(TAG, "finishActivity()");

		// Returns RESULT_CANCELED and echoes the FIRST_EXECUTE flag, so the caller can tell a
		// cancelled first run from a later one.
		Intent i = new Intent();
        i.putExtra("FIRST_EXECUTE", getIntent().getBooleanExtra("FIRST_EXECUTE", false));
        setResult(RESULT_CANCELED, i);
		finish();
	}

	private void initView() {
		wLog.d(TAG, "initView()");

        // Defaults to 1 when the caller passes no id; the save step in initListView reads the
        // extra the same way.
        final int favoriteId = getIntent().getIntExtra("FAVORITE_ID", 1);
        final boolean existFavorite = FavoriteUtils.exists(this, favoriteId);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			final ActionBar bar = getActionBar();
			bar.setDisplayHomeAsUpEnabled(true);

            if (existFavorite) {
            	bar.setTitle(FavoriteUtils.getName(this, favoriteId, false));

            } else {
                // Without a saved favorite, the action bar shows no title at all.
                bar.setDisplayShowTitleEnabled(false);
            }

		} else {
            if (existFavorite) {
            	setTitle(FavoriteUtils.getName(this, favoriteId, true));
            }

            // Pre-ICS button row: the left button steps back and starts disabled on level 1, the
            // center one searches the current location, and the right one cancels.
            findViewById(R.id.top_button_layout).setVisibility(View.VISIBLE);

            mButtonBack = (Button) findViewById(R.id.button_left);
            mButtonBack.setText(R.string.back);
            mButtonBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    backStep();
                }
            });
            mButtonBack.setEnabled(false);

            final Button buttonSearchLocation = (Button) findViewById(R.id.button_center);
            buttonSearchLocation.setText(R.string.search_current_location);
            buttonSearchLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startSearchCurrentLocation();
                }
            });

            final Button buttonExit = (Button) findViewById(R.id.button_right);
            buttonExit.setText(R.string.exit);
            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishActivity();
                }
            });
		}
	}

	private void initListView() {
		wLog.d(TAG, "initListView()");

		mCurrentLocationList = AddressUtils.getLocation1List(this);
		// The adapter is built on the level-1 list; later levels reuse this same adapter through
		// resetAdapter.
		mAdapter = new ArrayAdapter<>(this, R.layout.set_favorite_list_item, mCurrentLocationList);
		mListView = (ListView) findViewById(R.id.set_favorite_list);

        final SetFavoriteActivity activity = this;
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (mCurrentStep) {
				case Step.LOCATION1: {
                    // Remember the scroll position so backStep() can restore it
                    mListViewPositionY1 = mListView.getFirstVisiblePosition();
                    View v = mListView.getChildAt(0);
                    // getChildAt(0) is null when the list has no rows, so the saved offset falls
                    // back to 0.
                    mListViewTopY1 = (v == null) ? 0 : v.getTop();

					// For example, tapping row 4 stores the fifth level-1 string and loads the
					// level-2 list under it.
					mSelectedLocation1 = mCurrentLocationList.get(position);
					mCurrentLocationList = AddressUtils.getLocation2List(activity, mSelectedLocation1);

					resetAdapter();
					mCurrentStep = Step.LOCATION2;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        invalidateOptionsMenu();
                    } else {
                        mButtonBack.setEnabled(true);
                    }

					break;
				}
				case Step.LOCATION2: {
                    mListViewPositionY2 = mListView.getFirstVisiblePosition();
                    View v = mListView.getChildAt(0);
                    mListViewTopY2 = (v == null) ? 0 : v.getTop();

					mSelectedLocation2 = mCurrentLocationList.get(position);
					mCurrentLocationList = AddressUtils.getLocation3List(activity, mSelectedLocation1, mSelectedLocation2);

					resetAdapter();
					// Sets level 3; no menu refresh is needed because back was already enabled on
					// level 2.
					mCurrentStep = 3;

					break;
				}
				case Step.LOCATION3: {
                    mSelectedLocation3 = mCurrentLocationList.get(position);

                    int targetFavoriteId = getIntent().getIntExtra("FAVORITE_ID", 1);

                    // Saves all three selected strings under the target id, then returns that id
                    // with RESULT_OK.
                    FavoriteUtils.save(activity, targetFavoriteId,
                            mSelectedLocation1, mSelectedLocation2, mSelectedLocation3
                    );

                    Intent i = new Intent();
                    i.putExtra("FAVORITE_ID", targetFavoriteId);
                    setResult(RESULT_OK, i);
                    finish();
					
					break;
				}
				}
			}
		});
		// The adapter is attached only after the click listener is set, so taps are handled as
		// soon as rows appear.
		mListView.setAdapter(mAdapter);
	}
}
