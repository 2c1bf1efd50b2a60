/*
 * Shows the ten transport modes as a checkable list and saves each change as soon as it happens.
 * displayListView loads the options from ItineraireOptionsManager, and their stored flags set each
 * checkbox. Tapping a row flips its checkbox, and the checkbox listener in the adapter writes the
 * new state back through the manager and redraws the list. The home menu item returns to
 * MainActivity and closes the activities above it.
 */
package ch.tpg.android.itineraire.options;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;

import ch.tpg.android.MainActivity;
import ch.tpg.android.R;
import ch.tpg.android.googleanalytics.AnalyticsManager;
import ch.tpg.android.utils.ActivityVisibilityManager;
import ch.tpg.android.utils.TpgUncaughtExceptionHandler;

import java.util.ArrayList;

/**
 * Display all travel options for routes
 */
public class ItineraireOptionsActivity extends AppCompatActivity {

	/**
	 * Built once in displayListView from the manager's list. Its order also picks each row's icon.
	 */
	private ItineraireOptionsAdapter dataAdapter = null;
	private ListView listView;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.itineraire_options);
		// The list view must be found before displayListView runs, because that method sets the
		// adapter and the click listener on it.
		this.listView = (ListView) this.findViewById(R.id.itineraire_options_listview);
		this.displayListView();
		AnalyticsManager.reportScreen(this, "RI_Options");
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		this.getMenuInflater().inflate(R.menu.home, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		if (item.getItemId() == R.id.home) {

			final Intent upIntent = this.getUpIntent();
			if (upIntent != null) {
				AnalyticsManager.reportEvent(this, "RI_Option");
				this.startActivity(upIntent);
			} else {
				this.finish();
			}
		}
		// Returns true for any item, so every menu selection counts as handled here, not only
		// home.
		return true;
	}

	public Intent getUpIntent() {
		final Intent intent = new Intent(this, MainActivity.class);
		// With CLEAR_TOP, an existing MainActivity in the task is reached by closing every
		// activity above it, this one included.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on each resume, so this activity is handed to ActivityVisibilityManager again and
		// the crash handler is reinstalled with it every time the screen comes back.
		ActivityVisibilityManager.add(this);
		Thread.setDefaultUncaughtExceptionHandler(TpgUncaughtExceptionHandler.getInstance(this));
	}

	/**
	 * Display all travel option on a list and add listeners
	 */
	private void displayListView() {
		//Array list of travel option list
		final ArrayList<ItineraireOption> ItineraireOptionList = ItineraireOptionsManager.getOptionsList(this);
		this.dataAdapter = new ItineraireOptionsAdapter(this, R.layout.itineraire_option_cell, ItineraireOptionList);
		this.listView.setAdapter(this.dataAdapter);

		//Add click listener on list view items to modify the view state
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				if (view != null) {
					final CheckBox cb = (CheckBox) view.findViewById(R.id.itineraire_option_cell_checkbox);
					// Toggling goes through setChecked, so the checkbox listener in the adapter
					// does the saving and redrawing.
					cb.setChecked(!cb.isChecked());
				}
			}
		});
	}


	/**
	 * {@link ItineraireOption} adapter
	 */
	private class ItineraireOptionsAdapter extends ArrayAdapter<ItineraireOption> {

		/**
		 * A copy of the given list. getView reads options from here by position.
		 */
		private ArrayList<ItineraireOption> optionsList = new ArrayList<>();

		private class ViewHolder {

			CheckBox checkbox;
			ImageView imageView;
		}

		/**
		 * Indexed by row position in getView, so its order must match the order in which
		 * getOptionsList adds modes (ICE first, tram last), and it needs an entry for every row.
		 */
		private final int[] iconList = new int[] { R.drawable.itineraire_ice, R.drawable.itineraire_ic, R.drawable.itineraire_ir_d, R.drawable.itineraire_re_rb, R.drawable.itineraire_ship, R.drawable.itineraire_s, R.drawable.itineraire_bus, R.drawable.itineraire_aerial, R.drawable.itineraire_metro, R.drawable.itineraire_tram };

		public ItineraireOptionsAdapter(final Context context, final int textViewResourceId, final ArrayList<ItineraireOption> optionsList) {
			super(context, textViewResourceId, optionsList);
			this.optionsList.addAll(optionsList);
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {

			ViewHolder holder = null;
			// Only a freshly inflated row gets a holder and a listener; recycled rows get both
			// back through the view tag.
			if (convertView == null) {
				final LayoutInflater vi = (LayoutInflater) ItineraireOptionsActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.itineraire_option_cell, null);
				holder = new ViewHolder();
				holder.checkbox = (CheckBox) convertView.findViewById(R.id.itineraire_option_cell_checkbox);
				holder.imageView = (ImageView) convertView.findViewById(R.id.itineraire_option_cell_image);
				convertView.setTag(holder);

				holder.checkbox.setOnCheckedChangeListener(
						new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
								// The checkbox tag holds the option currently bound to this recycled view
								final ItineraireOption option = (ItineraireOption) buttonView.getTag();
								option.setSelected(isChecked);

								//Save current status on disk and propagate to views
								ItineraireOptionsManager.saveItineraireTravelMode(ItineraireOptionsActivity.this, option);
								// Rebinds the rows so each visible checkbox shows its option's
								// current state.
								ItineraireOptionsAdapter.this.notifyDataSetChanged();
							}
						});
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final ItineraireOption itineraireOption = this.optionsList.get(position);
			holder.checkbox.setText(itineraireOption.getTitle());
			// The tag is set before setChecked. If the recycled checkbox changes state here, its
			// listener fires and saves this row's option with the option's own value, rather than
			// the option previously bound to the view.
			holder.checkbox.setTag(itineraireOption);
			holder.checkbox.setChecked(itineraireOption.isSelected());
			holder.checkbox.setContentDescription(itineraireOption.getContentDescription());
			holder.imageView.setImageDrawable(ItineraireOptionsActivity.this.getResources().getDrawable(this.iconList[position]));

			return convertView;

		}

	}
}
