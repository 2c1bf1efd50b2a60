/*
 * Home screen: a grid of buttons, each opening another screen, plus checks that run on every
 * resume. onCreate fills a MainMenuAdapter with MainMenuItems in display order. It then asks the
 * adapter for each item's MainGridItem view and adds it to the GridLayout at an explicit row and
 * column. onResume shows either the privacy screen or an ad, then either a network error or
 * scheduled messages, and installs a crash handler. getDensity caches the screen density in shared
 * preferences.
 */
package ch.tpg.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayout;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import ch.tpg.android.ad.AdHelper;
import ch.tpg.android.favorites.FavoritesListActivity;
import ch.tpg.android.googleanalytics.AnalyticsManager;
import ch.tpg.android.itineraire.ItineraireSearchActivity;
import ch.tpg.android.others.MoreActivity;
import ch.tpg.android.others.WebShop;
import ch.tpg.android.others.privacy.PrivacyActivity;
import ch.tpg.android.proximity.ProximityActivity;
import ch.tpg.android.scheduledMessages.ScheduledMessages;
import ch.tpg.android.sms.SMSTicketActivity;
import ch.tpg.android.stopslist.StopsListActivity;
import ch.tpg.android.trafficinfo.TrafficInfoActivity;
import ch.tpg.android.utils.NetworkUtils;
import ch.tpg.android.utils.SharedPreferencesHelper;
import ch.tpg.android.utils.TpgException;
import ch.tpg.android.utils.TpgUncaughtExceptionHandler;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {

	/**
	 * Name of the preferences file in which getDensity caches "DENSITY".
	 */
	private static final String UI_PREFERENCES = "UI_PREFERENCES";

	private GridLayout gridLayout;
	private MainMenuAdapter adapter;
	/**
	 * Set in onPause and cleared in onResume, so onResume only shows a network error dialog while
	 * the activity is not paused.
	 */
	private boolean isPaused = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate only to cache the density while an Activity is available;
		// the return value is not used.
		MainActivity.getDensity(this);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		getSupportActionBar().hide();

		// The SMS ticket item is added only when this is true. That changes the item count and,
		// through it, how the "More" item is laid out.
		boolean ableToBuyTicket = SMSTicketActivity.isAbleToBuyTicket(this);
		gridLayout = (GridLayout) findViewById(R.id.main_grid);
		adapter = new MainMenuAdapter();
		adapter.addItem(new MainMenuItem(R.string.main_title_horaires, R.drawable.main_button_horaires, new Intent(this, StopsListActivity.class)));
		adapter.addItem(new MainMenuItem(R.string.main_title_favorites, R.drawable.main_button_favoris, new Intent(this, FavoritesListActivity.class)));
		adapter.addItem(new MainMenuItem(R.string.main_title_proximite, R.drawable.main_button_proximite, new Intent(this, ProximityActivity.class)));
		adapter.addItem(new MainMenuItem(R.string.main_title_itineraire, R.drawable.main_button_itineraire, ItineraireSearchActivity.getItineraireSearchIntent(this)));
		adapter.addItem(new MainMenuItem(R.string.main_title_webshop, R.drawable.main_button_webshop, WebShop.getWebShopIntent(this)));
		if (ableToBuyTicket) {
			adapter.addItem(new MainMenuItem(R.string.main_title_sms, R.drawable.main_button_ticket, new Intent(this, SMSTicketActivity.class)));
		}
		adapter.addItem(new MainMenuItem(R.string.main_title_infotrafic, R.drawable.main_button_infos, new Intent(this, TrafficInfoActivity.class)));

		// le dernier élément occupe toute la ligne s'il resterait seul sur sa ligne
		boolean shouldLaunchMoreInFullWidthMode = (adapter.getCount()+1) % 2 != 0;
		// Example: without the SMS item there are 6 items, 6+1 is odd, so "More" is stretched and
		// has no icon. With the SMS item there are 7, 7+1 is even, so it is a normal cell with an
		// icon.
		adapter.addItem(new MainMenuItem(shouldLaunchMoreInFullWidthMode, R.string.main_title_autres, shouldLaunchMoreInFullWidthMode ? null : R.drawable.main_button_autres, new Intent(this, MoreActivity.class)));


		// Tracks the next free cell while the items are placed in adapter order.
		int row = 0;
		int column = 0;

		for (int i=0; i<adapter.getCount(); i++) {

			MainMenuItem menuItem = adapter.getItem(i);
			// Starts a new row when the column reaches the grid's column count, or when a stretch
			// item would otherwise start partway through a row.
			if (column == gridLayout.getColumnCount() || (column != 0 && menuItem.isStretch())) {
				row++;
				column = 0;
			}
			// getView calls setItem, which sets the view's stretch flag. That must happen before
			// getParams reads the flag, or a stretched item would get a single column.
			MainGridItem menuItemLayout = (MainGridItem) adapter.getView(i, null, null);
			menuItemLayout.setLayoutParams(menuItemLayout.getParams(column, row, gridLayout.getColumnCount()));
			gridLayout.addView(menuItemLayout, menuItemLayout.getParams(column, row, gridLayout.getColumnCount()));

			// Nothing may share a row with a stretched item, so the next item starts a new row.
			if (menuItem.isStretch()) {
				row++;
				column = 0;
			} else {
				column++;
			}

		}

		AnalyticsManager.reportScreen(this,  "MainMenu", new String[]{"MenuItems: " + adapter.getCount()});

	}


	@Override
	protected void onPause() {
		isPaused = true;
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isPaused = false;

		// le jour où on demande à nouveau la privacy la pub n'apparaît pas
		if (!Parameters.wasPrivacyDisplayed(this)) {
			startActivity(new Intent(this, PrivacyActivity.class));
		} else {
			AdHelper.showAdInterstitial(MainActivity.this);

		}

		TpgException tpgException = NetworkUtils.detectNetworkProblem(this);
		// On n'affiche l'erreur que si l'activité n'est pas en pause.
		if (tpgException != null && !isPaused && !isFinishing()) {
			tpgException.getAlertDialog(this).show();
		} else if (!isFinishing()) {
			ScheduledMessages.show(this);
		}

		// Installs the crash handler again on every resume.
		Thread.setDefaultUncaughtExceptionHandler(TpgUncaughtExceptionHandler.getInstance(this));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		//- commandes
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.setup, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home item closes this screen.
		case R.id.home:
			finish();
			return true;
		case R.id.setup:
			startActivity(
				Parameters.getParametersActivityIntent(this)
			);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Looks for a density cached in UI_PREFERENCES, with -1 meaning none. If none, it measures the
	 * display, but only when the context is an Activity, and stores the result. Otherwise it
	 * returns 1 without storing anything. A null context also gives 1.
	 */
	static public float getDensity(Context _context) {
		SharedPreferences uiPrefs = null;
		float density = -1;

		if (null != _context) {
			uiPrefs = _context.getSharedPreferences(UI_PREFERENCES, 0);
			density = uiPrefs.getFloat("DENSITY", -1);
		}

		if (density == -1)
		{
			if (null != _context && _context instanceof Activity)
			{
				DisplayMetrics metrics = new DisplayMetrics();
				((Activity)_context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
				density = metrics.density;
				// Only a measured density is saved, so the fallback value 1 is never cached.
				SharedPreferencesHelper.setFloatPreference(uiPrefs, "DENSITY", density);
			}
			else
			{
				density = 1;
			}
		}
		return density;
	}

	//- ---------------
	//- Adapter
	//- ---------------

	class MainMenuAdapter extends BaseAdapter {

		/**
		 * Insertion order is both the adapter position and the grid placement order.
		 */
		private ArrayList<MainMenuItem> items = new ArrayList<MainMenuItem>();

		public MainMenuAdapter() {
		}

		public void addItem(MainMenuItem item){
			items.add(item);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public MainMenuItem getItem(int position) {
			return items.get(position);
		}

		public Intent getIntent(int position) {
			return items.get(position).getIntent();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public MainGridItem getView(int position, View convertView, ViewGroup parent) {
			MainGridItem v;
			if (convertView != null) {
				v = (MainGridItem) convertView;
			} else {
				v = MainGridItem.createGridItem(MainActivity.this);
			}

			MainMenuItem menuItem = getItem(position);
			v.setItem(menuItem);

			return v;
		}
	}

	/**
	 * One home-screen entry: a title resource, an optional icon resource, the intent to start, and
	 * whether it spans the full grid width.
	 */
	class MainMenuItem {
		private int title;
		/**
		 * Integer rather than int, so that null can mean no icon; MainGridItem.setIcon then hides
		 * the icon view.
		 */
		private Integer icon;
		private Intent intent;
		//- Un élément "stretch" occupe toute la largeur de la grille.
		private boolean stretch = false;

		public MainMenuItem(int title, Integer icon, Intent intent) {
			this.title = title;
			this.icon = icon;
			this.intent = intent;
			this.stretch = false;
		}

		public MainMenuItem(boolean stretch, int title, Integer icon, Intent intent) {
			this.title = title;
			this.icon = icon;
			this.intent = intent;
			this.stretch = stretch;
		}

		public int getTitle() {
			return title;
		}

		public boolean isStretch() {
			return this.stretch;
		}

		public Integer getIcon() {
			return icon;
		}


		public Intent getIntent() {
			return intent;
		}

	}
}
