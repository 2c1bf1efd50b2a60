/*
 * Shows the day's departures from one stop for a single line and destination, grouped by hour in a
 * list. onCreate copies the intent extras into fields, and the header is built from them. loadData
 * then starts a TimetableLoader through timetableCallbacks. On success the callbacks store the
 * loader's time, push the hour entries into the TimetableListAdapter and refresh the header.
 * Errors go to showError, and the loading indicator is hidden once the load finishes either way.
 */
package ch.tpg.android.timetable;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.tpg.android.R;
import ch.tpg.android.commons.data.LineTransporter;
import ch.tpg.android.googleanalytics.AnalyticsManager;
import ch.tpg.android.lines.LineArrowView;
import ch.tpg.android.lines.LineView;
import ch.tpg.android.templateactivities.LoadableListActivity;
import ch.tpg.android.templateactivities.UpdatableAdapter;
import ch.tpg.android.utils.TalkBackHelper;
import ch.tpg.android.utils.TpgException;
import ch.tpg.android.webservice.loaders.AbstractArrayListLoaderCallbacks;
import ch.tpg.android.webservice.loaders.DatedArrayList;
import ch.tpg.android.webservice.loaders.TimetableLoader;

import java.text.SimpleDateFormat;

/**
 * Activity displaying the list of departures for one line going to one destination
 * for the current day.
 */
public class TimetableActivity extends LoadableListActivity<TimetableHourEntry> {

	//Intent's extras
	private String stopName;
	private String stopID;
	private LineTransporter departureLine;
	private String departureDestination;
	private String departureDestinationMaj;
	private String departureHoraireRef;
	
	//Variables
	private String updateTime;
	
	private static final SimpleDateFormat hourFormat = new SimpleDateFormat("hh:MM");
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		//Read extras
		Bundle bundle = getIntent().getExtras();
		// All extras are read before super.onCreate, so the fields are already set when the base
		// class's onCreate runs. departureLine must be present, because the analytics call, the
		// header and the loader all dereference it.
		stopName = bundle.getString("stopName");
		stopID = bundle.getString("stopID");
		departureLine = (LineTransporter)bundle.getSerializable("departureLine");
		departureDestination = bundle.getString("departureDestination");
		departureDestinationMaj = bundle.getString("departureDestinationMaj");
		departureHoraireRef = bundle.getString("departureHoraireRef");
		
		super.onCreate(savedInstanceState);
		
        // The event carries three values: the stop ID, the getLineTech value of the line, and the
        // displayed destination.
        AnalyticsManager.reportEvent(this, "DepartsDuJour", new String[]{stopID,
                departureLine.getLineTech(), departureDestination});
	}
	
	/**
	 * Creates the list view's header, which contains the stops name, the line and its destination.
	 */
	@Override
	public boolean initHeader(LinearLayout header) {
		
		// Stacks the stop name above a centred row holding the LineView, the LineArrowView and the
		// destination text.
		header.setOrientation(LinearLayout.VERTICAL);
		header.setGravity(Gravity.CENTER);
		// Stops name
		TextView textViewStopName = new TextView(this);
		textViewStopName.setText(stopName);
		textViewStopName.setTextAppearance(this, R.style.header_text);
		ViewGroup.LayoutParams lllp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, //width
				ViewGroup.LayoutParams.WRAP_CONTENT); //height
		textViewStopName.setLayoutParams(lllp);
		header.addView(textViewStopName);
		
		// Line and destination container
		LinearLayout lineDestContainer = new LinearLayout(this);
		lineDestContainer.setOrientation(LinearLayout.HORIZONTAL);
		lineDestContainer.setGravity(Gravity.CENTER);
		lineDestContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, //width
				ViewGroup.LayoutParams.WRAP_CONTENT)); //height
		
		// Line
		LineView lineView = new LineView(this);
		lineView.updateLine(departureLine);

		// Line arrow
		LineArrowView lineArrowView = new LineArrowView(this);
		lineArrowView.updateLine(departureLine);
		
		// Destination
		TextView textViewLineDestination = new TextView(this);
		textViewLineDestination.setText(departureDestination);
		textViewLineDestination.setTextAppearance(this, R.style.header_text);
		ViewGroup.LayoutParams lllpLineDest = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, //width
				ViewGroup.LayoutParams.WRAP_CONTENT); //height
		textViewLineDestination.setLayoutParams(lllpLineDest);

		// The children are made unfocusable and the row focusable with one content description, so
		// accessibility services read line and destination as a single item rather than three.
		lineView.setFocusable( false );
		lineArrowView.setFocusable( false );
		textViewLineDestination.setFocusable( false );
		lineDestContainer.setFocusable( true );
		lineDestContainer.setContentDescription(TalkBackHelper.getLineDestinationToText(this, departureLine.getLine(), departureDestination));
		
		lineDestContainer.addView(lineView);
		lineDestContainer.addView(lineArrowView);
		lineDestContainer.addView(textViewLineDestination);
		
		header.addView(lineDestContainer);
		// updateTime stays null until onSuccess stores the loaded time, so the first header build
		// passes null; onSuccess calls updateHeader after setting it.
		setLastUpdateTime(getResources().getString(R.string.departures_of_the_day_time), updateTime);
		
		return true;
	}

	@Override
	public String getActivityTitle() {
		return getResources().getString(R.string.departures_of_the_day);
	}

	@Override
	protected void loadData(boolean forceReload) {
		// initLoader with id 0 reuses a loader that already exists under that id, for instance
		// after a configuration change, instead of starting a new request.
		getSupportLoaderManager().initLoader(0, null, timetableCallbacks);
	}
	
	private AbstractArrayListLoaderCallbacks<TimetableHourEntry> timetableCallbacks = new AbstractArrayListLoaderCallbacks<TimetableHourEntry>() {
		
		@Override
		public Loader<DatedArrayList<TimetableHourEntry>> buildLoader(int id, Bundle args) {
			// The loader is keyed by stop ID, line, transporter and departureDestinationMaj, not
			// by departureDestination, which is only shown and reported.
			return new TimetableLoader(TimetableActivity.this, stopID,
					departureLine.getLine(), departureLine.getTransporter(), departureDestinationMaj);
		}
		
		@Override
		public void onSuccess(DatedArrayList<TimetableHourEntry> timeTable) {
			// The time is stored before updateHeader so the refreshed header can show it.
			updateTime = timeTable.getHeure();
			getAdapter().update(timeTable);
			updateHeader();
		}

		@Override
		public void onError(Loader<DatedArrayList<TimetableHourEntry>> loader, TpgException error) {
			showError(error);
		}

		@Override
		public void onFinish(Loader<DatedArrayList<TimetableHourEntry>> loader) {
			//remove the progress wheel
			hideLoading();
		}
	};
	
	@Override
	public UpdatableAdapter<TimetableHourEntry> createAdapter() {
		return new TimetableListAdapter(this);
	}

	@Override
	public void onListItemClicked(int pos) {
		//Nothing to do when the user clicks on a line
	}
	
}
