package ch.tpg.android.templateactivities.maps;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.tpg.android.MainActivity;
import ch.tpg.android.R;
import ch.tpg.android.ad.AdHelper;
import ch.tpg.android.customheader.CustomHeader;
import ch.tpg.android.customheader.CustomHeaderDelegate;
import ch.tpg.android.googleanalytics.AnalyticsManager;
import ch.tpg.android.location.MapBounds;
import ch.tpg.android.templateactivities.AddressAdapter;
import ch.tpg.android.templateactivities.TpgDialogBuilder;
import ch.tpg.android.utils.ActivityUtils;
import ch.tpg.android.utils.ActivityVisibilityManager;
import ch.tpg.android.utils.DisplayUtils;
import ch.tpg.android.utils.Logger;
import ch.tpg.android.utils.PermissionCheckActivity;
import ch.tpg.android.utils.TpgException;
import ch.tpg.android.utils.TpgUncaughtExceptionHandler;
import ch.tpg.android.utils.geocoding.SearchAddressCallback;
import ch.tpg.android.utils.geocoding.SearchAddressTask;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.LinkedList;
import java.util.List;

public abstract class GenericMapActivity extends PermissionCheckActivity implements CustomHeaderDelegate, OnMapReadyCallback,
		SearchAddressCallback {
	private SupportMapFragment mapView;

	// the google map being displayed
	private GoogleMap googleMap;
	// used when changing the background map style
	private int currentMapStyle = 0;

	// the overlay to zoom on once the map is available
	private MapsOverlay zoomOnOverlay;

	// the min search length for address search
	private static final int MIN_GOOGLE_ADDRESS_SEARCH_LENGTH = 3;

	// the views
	private ListView listView;
	private PublisherAdView adView;
	private ImageView adViewFallback;
	private LinearLayout mapButtons;
	private ImageButton mapStyleButton;
	private LinearLayout searchOverlayLayout;
	private ImageView searchButton;
	private ImageView clearSearchButton;
	private RelativeLayout searchLayout;
	protected EditText searchField;
	private CustomHeader header;

	// values to store the last search parameters
	private String lastSearchText = null;
	private Address lastSearchAddress = null;
	private List<Address> lastSearchAddresses = null;

	// true if the address search is running
	private boolean IS_SEARCHING_GOOGLE_ADDRESS = false;

	private TextWatcher searchTextWatcher = null;

	private Location location = null;
	
	private boolean isPaused = false;
	
	/**
	 * The overlay layers, accessible with its name
	 */
	public TpgInfoWindowAdapter overlayLayers = new TpgInfoWindowAdapter();

	@Override
	public boolean initHeader(LinearLayout header) {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.generic_map_activity);
		updateTitle();

		adView = (PublisherAdView) findViewById(R.id.adView);
		adViewFallback = (ImageView) findViewById(R.id.adViewFallback);
		AdHelper.onCreate(adView, adViewFallback);

		// get the map view
		mapView = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		// googleMap stays null until onMapReady, so every use of it before then is guarded.
		mapView.getMapAsync(this);

		mapButtons = (LinearLayout) findViewById(R.id.mapbuttons);

		// map style button: switch between normal and hybrid types
		mapStyleButton = (ImageButton) findViewById(R.id.map_stylebutton);
		mapStyleButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Alternates 0 (normal) and 1 (hybrid). The button icon changes even while the map
				// is not ready yet.
				currentMapStyle = (currentMapStyle + 1) % 2;
				switch (currentMapStyle) {
				case 0:
					if (googleMap != null) {
						googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
					}
					mapStyleButton.setImageResource(R.drawable.map_icon_type_map);
					break;

				case 1:
					if (googleMap != null) {
						googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
					}
					mapStyleButton.setImageResource(R.drawable.map_icon_type_sat_grey);
					break;
				default:
					break;
				}
			}
		});

		listView = (ListView) findViewById(R.id.listView);

		searchOverlayLayout = (LinearLayout) findViewById(R.id.searchOverlayLayout);
		searchLayout = (RelativeLayout) findViewById(R.id.searchLayout);
		searchButton = (ImageView) findViewById(R.id.searchButton);
		searchField = (EditText) findViewById(R.id.searchField);
		clearSearchButton = (ImageView) findViewById(R.id.clearSearchButton);

		header = (CustomHeader) findViewById(R.id.custom_header);
		header.updateHeader(this);

		initSearchField();
	}
	
	public GoogleMap getGoogleMap() {
		return googleMap;
	}

	/**
	 * Zooms on the given overlay, or remembers it until the map is available.
	 * 
	 * @param existingOverlay
	 *            the overlay to zoom on, null to use the remembered one
	 */
	public void zoomOnOverlay(MapsOverlay existingOverlay) {
		// A null argument keeps the remembered overlay. The zoom runs at most once per remembered
		// overlay because it is cleared afterwards.
		if (existingOverlay != null) {
			zoomOnOverlay = existingOverlay;
		}

		if (zoomOnOverlay != null && googleMap != null) {
			LatLngBounds box = zoomOnOverlay.getBounds();
			try {
				// HACK: add some padding to be sure we are not cutting on the
				// border
				int padding = (int) Math.floor(DisplayUtils.convertDpToPixel(this, 100));
				// 100 dp becomes pixels, rounded down. At a density of 2.0 that is 200 px on each
				// side.
				googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(box, padding));
			} catch (Exception e) {
				// newLatLngBounds throws if the map has no layout size yet. The fallback centres
				// on the north-east corner at zoom 16 instead.
				LatLng neBorder = box.northeast;
				goToLatLng(neBorder, 16);
			}

			// Cleared in the fallback case too, so a failed bounds zoom is not retried in
			// onMapReady.
			zoomOnOverlay = null;
		}
	}

	public void updateTitle() {
		getSupportActionBar().setTitle(getActivityTitle());
		setTitle(getTitleDescription());
	}

	@Override
	protected void onResume() {
		AdHelper.showAdInterstitial(this);
		super.onResume();
		AdHelper.onResume(adView, adViewFallback);
		isPaused = false;
		ActivityVisibilityManager.add(this);
		// Reinstalled on every resume, so the process-wide handler holds the most recently resumed
		// activity.
		Thread.setDefaultUncaughtExceptionHandler(TpgUncaughtExceptionHandler.getInstance(this));

	}

	@Override
	protected void onPause() {
		// searchAddressDidFinish reads this flag to drop results that arrive while the activity is
		// paused.
		isPaused = true;
		AdHelper.onPause(adView);
		super.onPause();
		ActivityVisibilityManager.remove(this);
	}

	@Override
	protected void onDestroy() {
		AdHelper.onDestory(adView);
		super.onDestroy();
	}
	
	protected boolean isPaused() {
		return isPaused;
	}

	public void addMapButton(View button, int position) {
		if (button != null) {
			// Adding a view with a position past the current child count makes addView throw.
			// addMapButtonLast passes the count itself, which appends.
			mapButtons.addView(button, position);
		}
	}

	public void addMapButtonFirst(View button) {
		addMapButton(button, 0);
	}

	public void addMapButtonLast(View button) {
		addMapButton(button, mapButtons.getChildCount());
	}

	public void showMapButtons(boolean show) {
		if (mapButtons != null) {
			int visibility = View.GONE;
			if (show) {
				visibility = View.VISIBLE;
			}
			mapButtons.setVisibility(visibility);
		}
	}

	public EditText getSearchField() {
		return searchField;
	}

	public void initSearchField() {
		if (showSearchField()) {
			// initialize the field listener
			searchField.setImeActionLabel(getResources().getString(R.string.KEY_SEARCH), KeyEvent.KEYCODE_ENTER);

			// activate auto search if enabled
			if (continuousSearch()) {
				setSearchTextListenerEnabled(true);
			}

			// The listener ignores actionId and returns true, so every editor action, including
			// Enter, runs a search and is consumed.
			searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					searchPressed();
					return true;
				}
			});
			// avoid focus on this field at startup
			searchField.setSelected(false);
			// The dummy view takes the focus so the keyboard does not open when the screen starts.
			findViewById(R.id.searchFocusDummy).requestFocus();

			searchLayout.setVisibility(View.VISIBLE);

			// initialize the search button
			searchButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					searchPressed();
				}
			});

			// initialize the clear button
			clearSearchButton.requestFocus();
			clearSearchButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					clearSearch();
				}
			});
		} else {
			// hide the search layout
			searchLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Each call with true adds the same watcher instance again. Enable only after a matching
	 * disable, otherwise one edit runs several searches.
	 */
	private void setSearchTextListenerEnabled(boolean enabled) {
		if (enabled && continuousSearch()) {
			if (searchTextWatcher == null) {
				searchTextWatcher = new TextWatcher() {
					@Override
					public void afterTextChanged(Editable s) {
						// Every text change runs onPerformSearch and the address lookup, not only
						// changes that reach the minimum length.
						performSearch();
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {

					}
				};
			}
			searchField.addTextChangedListener(searchTextWatcher);
		} else if (searchTextWatcher != null) {
			searchField.removeTextChangedListener(searchTextWatcher);
		}

	}

	public boolean showSearchField() {
		return true;
	}

	public void addSearchOverlayView(View view, boolean resetContent) {
		// make the search overlay visible
		searchOverlayLayout.setVisibility(View.VISIBLE);
		// INVISIBLE rather than GONE keeps the search bar's space, so the overlay views do not
		// shift the layout.
		searchLayout.setVisibility(View.INVISIBLE);

		// add the overlay to the list
		if (resetContent) {
			searchOverlayLayout.removeAllViews();
		}
		searchOverlayLayout.addView(view);
	}

	public void clearSerachOverlay() {
		searchOverlayLayout.setVisibility(View.INVISIBLE);
		searchOverlayLayout.removeAllViews();
		searchLayout.setVisibility(View.VISIBLE);
	}

	public List<Integer> getMenuXmls() {
		return new LinkedList<Integer>();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();

		// First, inflate the home menu
		inflater.inflate(R.menu.home, menu);

		// Then, inflate all the extra menus
		for (Integer menuId : getMenuXmls()) {
			// Extra menus are inflated after the home menu, so their items are appended to it.
			inflater.inflate(menuId, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.home:
			// Get the "UP" intent for this activity
			Intent upIntent = getUpIntent();
			// Without an up intent the activity just finishes and returns to the previous screen.
			if (upIntent != null) {
				startActivity(upIntent);
			} else {
				finish();
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	public ListView getListView() {
		return listView;
	}

	public LinearLayout getHeader() {
		return header;
	}

	public String getTitleDescription() {
		return getActivityTitle();
	}

	/**
	 * @return the intent used when the user click on the "home" button.
	 */
	public Intent getUpIntent() {
		return new Intent(this, MainActivity.class);
	}

	public LatLng getLatLng(Location otherLocation) {
		return new LatLng(otherLocation.getLatitude(), otherLocation.getLongitude());
	}

	public LatLng getLatLng(Address address) {
		return new LatLng(address.getLatitude(), address.getLongitude());
	}

	public Location getLocation() {
		return location;
	}

	public void goToLocation(Location otherLocation, int zoomLevel) {
		LatLng location = getLatLng(otherLocation);
		goToLatLng(location, zoomLevel);
	}

	public void goToAddress(Address address, int zoomLevel) {
		LatLng location = getLatLng(address);
		goToLatLng(location, zoomLevel);
	}

	/**
	 * Go to the LatLng with an animation
	 * 
	 * @param location
	 *            the location to display
	 * @param zoomLevel
	 *            the zoom level
	 */
	public void goToLatLng(LatLng location, int zoomLevel) {
		if (googleMap != null) {
			googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(location, zoomLevel));
		}
	}

	public void goToDefaultLocation() {
		goToLatLng(MapBounds.getGenevaCenter(), MapBounds.DEFAULT_ZOOM_GENEVA);
	}

	public void goToOverlayItems(MapsMarkersOverlay items) {
		if (items == null) {
			return;
		}
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		// init the map view
		this.googleMap = googleMap;
		
		// My-location is enabled only once permission is granted. After a denial the map works
		// without it.
		checkPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION }, new PermissionCallback() {
			@Override
			public void onGranted() {
				googleMap.setMyLocationEnabled(true);
			}
			
			@Override
			public void onDenied() {
				// ignore
			}
		});
		this.googleMap.getUiSettings().setMapToolbarEnabled(false);
		
		// The order of the steps below matters. Overlays added before the map existed are attached
		// first, then the camera moves to the default location, then a pending overlay zoom
		// replaces that camera, and last the fragment visibility is re-applied to match the list.
		overlayLayers.setGoogleMap(googleMap);

		// put all the existing overlays in the map
		for(MapsOverlay overlay : overlayLayers.values()) {
			overlay.addOverlayToMap(googleMap);
		}

		// go the default location
		goToDefaultLocation();

		// set the zoom for the last overlay
		zoomOnOverlay(null);
		
		// set the list visible, if the ListView is visible
		setListVisible(listView.getVisibility() == View.VISIBLE);
	}

	public void refreshOverlay() {
		// update the overlay in the Map
		if (googleMap != null) {
			overlayLayers.setGoogleMap(googleMap);
		}
	}

	public void addOverlayLayer(String name, MapsMarkersOverlay overlay) {
		// Markers of a layer with the same name are removed first, so replacing a layer never
		// leaves old pins. A null overlay removes the layer entirely.
		MapsOverlay oldItem = overlayLayers.get(name);
		if (oldItem != null) {
			oldItem.removeFromMap();
		}
		if (overlay == null) {
			overlayLayers.remove(name);
		} else {
			overlayLayers.put(name, overlay);
			if (googleMap != null) {
				overlay.addOverlayToMap(googleMap);
			}
		}
	}

	/**
	 * Use this method when you have more than one row to display.
	 * 
	 * @param listAdapter
	 *            the list adapter to use
	 */
	public void showList(BaseAdapter listAdapter) {
		// A null adapter keeps the adapter that is already set.
		if (listAdapter != null) {
			listView.setAdapter(listAdapter);
		}
		setListVisible(true);

		// Showing the list re-runs the search when text is present, otherwise it lets the subclass
		// reset its extra content.
		if (!hasSearchText()) {
			onClearSearch();
		} else {
			performSearch();
		}
	}

	/**
	 * Adjust the view visibility, show/hide the map or the list
	 * 
	 * @param isListVisible
	 *            true to show the list, false to show the map
	 */
	public void setListVisible(boolean isListVisible) {
		// update the map buttons visibility
		showMapButtons(!isListVisible);

		listView.setVisibility(isListVisible ? View.VISIBLE : View.INVISIBLE);
		if (mapView != null) {
			if (isListVisible) {
				// The map fragment is hidden rather than made invisible. These commits run
				// asynchronously.
				getSupportFragmentManager().beginTransaction().hide(mapView).commit();
			} else {
				getSupportFragmentManager().beginTransaction().show(mapView).commit();
			}
		}
	}

	private String getSearchText() {
		// Trimmed, so text of only spaces counts as no search text.
		return searchField.getText().toString().trim();
	}

	protected boolean hasSearchText() {
		return getSearchText().length() > 0;
	}

	public String getActivityTitle() {
		return "";
	}

	protected String getAnalyticsPageId() {
		return "Carte";
	}

	public int getIconResId() {
		return R.drawable.ic_action_main;
	}
	
	protected boolean continuousSearch() {
		return false;
	}

	private void searchPressed() {
		performSearch();
		ActivityUtils.hideKeyboard(this);
	}

	private void performSearch() {
		final String searchText = getSearchText();
		Logger.info("Performing search: " + searchText);

		// The subclass search runs on every call, even for text shorter than the address minimum.
		onPerformSearch(searchText);

		searchGoogleAddresses(searchText);
	}

	/**
	 * @return true if the address search is enabled
	 */
	protected boolean googleAddressSearchEnabled() {
		return true;
	}

	protected void onPerformSearch(String searchText) {
		// subclasses can override this
	}

	private void searchGoogleAddresses(String searchText) {
		// verify if the address search is already in progress
		if (IS_SEARCHING_GOOGLE_ADDRESS)
			return;

		// The comparison is case-sensitive here, while searchAddressDidFinish compares ignoring
		// case.
		final boolean sameSearch = (lastSearchText != null && lastSearchText.equals(searchText));

		// start address search
		if (searchText.length() >= MIN_GOOGLE_ADDRESS_SEARCH_LENGTH) {
			// With a minimum of 3, "Ru" starts no lookup and "Rue" does. Repeating the previous
			// text reuses the cached results and starts no new task.
			if (lastSearchAddress != null && sameSearch) {
				if (lastSearchAddresses != null) {
					Logger.info("Same Search, Multiple results!");
					showMultipleSearchResults(lastSearchAddresses);
				} else {
					Logger.info("Same Search, Single result!");
					showAddress(lastSearchAddress);
				}
			} else {
				Logger.info("New Search: " + searchText);
				// Set before the task starts and cleared only in searchAddressDidFinish. While it
				// is set, other address searches are dropped, not queued.
				IS_SEARCHING_GOOGLE_ADDRESS = true;
				lastSearchText = searchText;
				lastSearchAddress = null;
				lastSearchAddresses = null;
				new SearchAddressTask(this, searchText, this).execute();
			}
		}
	}

	protected void clearSearch() {
		// Clearing the cache forces a new lookup for the same text. A null lastSearchText also
		// makes an in-flight result be ignored when it arrives.
		lastSearchText = null;
		lastSearchAddress = null;
		lastSearchAddresses = null;

		// try to clear extra overlay
		onClearSearch();

		if (clearSearchShowsMap()) {
			// show the map overlay again
			setListVisible(false);
		} else {
			setListVisible(true);
		}

		if (!hasSearchText()) {
			ActivityUtils.hideKeyboard(this);
		} else {
			// The watcher is removed around setText("") so that clearing the field does not start
			// a search.
			setSearchTextListenerEnabled(false);
			searchField.setText("");
			setSearchTextListenerEnabled(true);
			searchField.setSelected(true);
			searchField.requestFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null)
				imm.showSoftInput(searchField, InputMethodManager.SHOW_IMPLICIT);
		}

		// End of search
		onGoogleAddressesUpdate(null);
	}

	/**
	 * Decide to move to the map when the search is cleared
	 * 
	 * @return true if the search clear show the map, false if show list
	 */
	protected boolean clearSearchShowsMap() {
		return true;
	}

	/**
	 * Called when the search is cleared
	 */
	protected void onClearSearch() {
		// subclass should implement this!
	}

	private void showAddress(Address address) {
		if (address == null)
			return;

		Logger.debug("show single address: " + address.toString());

		setListVisible(false);
		// Zoom 18 is a street-level view for a single result.
		goToAddress(address, 18);

		// add the address to the overlay
		AddressesOverlay overlay = new AddressesOverlay(this);
		overlay.add(address);
		// A fixed layer name, so each single result replaces the previous address pin.
		addOverlayLayer("addresses", overlay);
	}

	@Override
	public void searchAddressWillStart() {
		continuousSearch();
	}

	@Override
	public void searchAddressDidFinish(final String finishedSearchString, final List<Address> result, TpgException error) {
		// Reset before any early return, so a dropped result never blocks later searches.
		IS_SEARCHING_GOOGLE_ADDRESS = false;

		if (isPaused || isFinishing()) {
			Logger.warn("Map activity finishing, cancelling search!");
			return;
		}

		// if no search text is available, abort
		if (lastSearchText == null) {
			Logger.debug("Search cleared while loading, ignoring results");
			return;
		}

		String searchText = getSearchText();
		// The result is compared ignoring case against the current field text, which may have
		// changed during the lookup.
		if (searchText == null || !searchText.equalsIgnoreCase(finishedSearchString)) {
			Logger.debug("Search results invalidated for: " + finishedSearchString + " new search: " + searchText);
			// start a new search
			searchGoogleAddresses(searchText);
			// but ignore the previous results
			onGoogleAddressesUpdate(null);
			return;
		}

		if (error != null) {
			if (!continuousSearch()) {
				TpgDialogBuilder tpgDialogBuilder = error.getAlertDialogBuilder(this);
				tpgDialogBuilder.setPositiveButton(R.string.error_button_retry, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						searchPressed();
					}
				});
				tpgDialogBuilder.show();
			}
			lastSearchAddresses = result;
		} else {
			if (result == null || result.isEmpty()) {
				// no results, show a popup to advertise
				if (!continuousSearch()) {
					final TpgDialogBuilder alertDialogBuilder = new TpgDialogBuilder(GenericMapActivity.this);
					alertDialogBuilder.setCancelable(true);
					alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
					alertDialogBuilder.setTitle(finishedSearchString);
					alertDialogBuilder.setMessage(R.string.map_search_no_results);
					alertDialogBuilder.setPositiveButton(R.string.KEY_OK, null);
					if (!isPaused && !isFinishing()) {
						alertDialogBuilder.show();
					}
					// The event carries the text that returned no results.
					AnalyticsManager.reportEvent(this, "Carte_Recherche_NA",
							new String[] { lastSearchText });
				}
				lastSearchAddresses = result;
			}
		}
		// Called for every completed lookup, including null or error results, which the handler
		// ignores.
		onGoogleAddressesUpdate(result);
	}

	// override this method to be notified about search results
	protected void onGoogleAddressesUpdate(List<Address> addresses) {
		// Null or empty results leave the previously shown results in place.
		if (addresses == null || addresses.size() == 0) {
			return;
		}
		AnalyticsManager.reportEvent(this, "Carte_Recherche",
				new String[] { lastSearchText, "" + addresses.size() });
		// More than one result goes to the list, exactly one goes to a single pin. Both update the
		// cache that a repeated search reuses.
		if (addresses.size() > 1) {
			lastSearchAddresses = addresses;
			showMultipleSearchResults(lastSearchAddresses);
		} else {
			lastSearchAddress = addresses.get(0);
			lastSearchAddresses = null;
			showAddress(lastSearchAddress);
		}
	}

	private void showMultipleSearchResults(final List<Address> addresses) {
		if (addresses == null)
			return;

		Logger.debug("show multiple results: " + addresses.size());
		final AddressAdapter addressAdapter = new AddressAdapter(this, addresses);
		listView.setAdapter(addressAdapter);
		if (listView.getVisibility() != View.VISIBLE) {
			showList(addressAdapter);
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the same list the adapter was built from.
				lastSearchAddress = addresses.get(position);
				showAddress(lastSearchAddress);
			}
		});
	}

}
