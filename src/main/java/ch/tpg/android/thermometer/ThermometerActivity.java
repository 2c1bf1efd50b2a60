/*
 * Lists the stops of one line journey, identified by a transporter and a schedule reference, for a
 * given line and destination. The launching intent supplies the stop, line, destination and
 * schedule reference. These values drive the custom title, the loader request and the intents to
 * the map, timetable, departures and traffic-info screens. Each load restarts a ThermometerLoader
 * and splits the result into warning banners for perturbations and deviations and plain stops for
 * the list adapter. After that, the list scrolls to the departure stop, and a header toggle
 * switches the adapter's time display.
 */
package ch.tpg.android.thermometer;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import ch.tpg.android.R;
import ch.tpg.android.commons.data.LineTransporter;
import ch.tpg.android.departures.DeparturesActivity;
import ch.tpg.android.googleanalytics.AnalyticsManager;
import ch.tpg.android.lines.LineDestinationTitleView;
import ch.tpg.android.templateactivities.LoadableListActivity;
import ch.tpg.android.templateactivities.UpdatableAdapter;
import ch.tpg.android.timetable.TimetableActivity;
import ch.tpg.android.trafficinfo.TrafficInfoActivity;
import ch.tpg.android.utils.Logger;
import ch.tpg.android.utils.TalkBackHelper;
import ch.tpg.android.utils.TpgException;
import ch.tpg.android.webservice.loaders.AbstractArrayListLoaderCallbacks;
import ch.tpg.android.webservice.loaders.DatedArrayList;
import ch.tpg.android.webservice.loaders.ThermometerLoader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ThermometerActivity extends LoadableListActivity<ThermometerStop> {
	/**
	 * These extra keys are shared with the screens that launch this one or are launched from it;
	 * stopName and stopID match the literal keys sent to DeparturesActivity.
	 */
	public static final String INTENT_KEY_STOP_NAME = "stopName";
	public static final String INTENT_KEY_STOP_ID = "stopID";
	public static final String INTENT_KEY_DEPARTURE_HORAIREREF = "departureHoraireRef";
	public static final String INTENT_KEY_DEPARTURE_LINE = "departureLine";
	public static final String INTENT_KEY_DEPARTURE_DESTINATION = "departureDestination";
	public static final String INTENT_KEY_DEPARTURE_DESTINATIONMAJ = "departureDestinationMaj";

	private String stopID;
	private String stopName;
	private LineTransporter departureLine;
	private String departureDestination;
	private String departureDestinationRef;
	private String departureHoraireRef;
	private String departureTransporter;
	/**
	 * Built lazily from R.array.both_time_transporters on first use, then shared by every instance
	 * for the life of the process.
	 */
	private static HashSet<String> TRANSPORTERS_SHOW_BOTH_TIME;
	private ToggleButton hhmmButton;

	// checks if the transporter is listed in the resources as one that should
	// show both estimated and timetable departures in the thermometer view
	private boolean showBothTime() {
		if (TRANSPORTERS_SHOW_BOTH_TIME == null) {
			TRANSPORTERS_SHOW_BOTH_TIME = new HashSet<String>();
			for (String transporter : getResources().getStringArray(R.array.both_time_transporters)) {
				TRANSPORTERS_SHOW_BOTH_TIME.add(transporter);
			}
		}
		// A transporter that is not in the array, null included, gives false.
		return TRANSPORTERS_SHOW_BOTH_TIME.contains(departureTransporter);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// The intent must carry extras and a LineTransporter under departureLine, because its
		// transporter is read at once; the string extras may be absent and then stay null.
		stopName = extras.getString(INTENT_KEY_STOP_NAME);
		stopID = extras.getString(INTENT_KEY_STOP_ID);
		departureLine = (LineTransporter) extras.getSerializable(INTENT_KEY_DEPARTURE_LINE);
		departureTransporter = departureLine.getTransporter();
		departureDestination = extras.getString(INTENT_KEY_DEPARTURE_DESTINATION);
		departureDestinationRef = extras.getString(INTENT_KEY_DEPARTURE_DESTINATIONMAJ);
		departureHoraireRef = extras.getString(INTENT_KEY_DEPARTURE_HORAIREREF);

		// Every field is filled before super.onCreate, so the values are already set if the base
		// class calls overrides such as getActivityTitle, initHeader or loadData during it.
		super.onCreate(savedInstanceState);

		LineDestinationTitleView logoTitle = new LineDestinationTitleView(this, departureLine, departureDestination);
		logoTitle.setContentDescription(getTitleDescription());
		// The line-and-destination view replaces the text title, and its TalkBack description
		// comes from getTitleDescription.
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setCustomView(logoTitle);

		AnalyticsManager.reportEvent(this, "Thermo",
				new String[] {stopID, departureLine.getLineTech(), departureDestination});
	}

	@Override
	public boolean initHeader(LinearLayout layout) {
		// The checked state is passed straight to setHhmmDisplay; a new ToggleButton starts
		// unchecked, which matches the updateTimeToggleButton(false) call below.
		hhmmButton = new ToggleButton(this);
		hhmmButton.setText("HH:MM");
		hhmmButton.setTextOn("Minutes");
		hhmmButton.setTextOff("HH:MM");
		hhmmButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				getAdapter().setHhmmDisplay(isChecked);
				updateTimeToggleButton(isChecked);
				AnalyticsManager.reportEvent(ThermometerActivity.this, "Thermo_toggle");
			}
		});

		// Weight 1 lets the toggle's wrapper take the spare space of the header layout, so the
		// day-departures button added after it keeps its own size.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		param.weight = 1;
		param.gravity = Gravity.TOP;
		LinearLayout buttonLayout = new LinearLayout(this);
		buttonLayout.setLayoutParams(param);
		buttonLayout.addView(hhmmButton);

		layout.addView(buttonLayout);

		updateTimeToggleButton(false);

		// Ajout du bouton departures ultérieurs
		final Button departuresLaterButton = new Button(this);
		departuresLaterButton.setText(R.string.departures_of_the_day);
		hhmmButton.setGravity(Gravity.RIGHT);
		departuresLaterButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showTimeTable();
			}
		});
		departuresLaterButton.setContentDescription(getResources().getString(R.string.KEY_VOICEOVER_BUTTON_LATER));
		layout.addView(departuresLaterButton);

		return true;
	}

	/**
	 * Keeps the toggle's TalkBack description in step with its state: checked uses the
	 * relative-time string, unchecked the absolute one.
	 */
	private void updateTimeToggleButton(boolean isTimeToggle) {
		if (isTimeToggle) {
			// VoiceOver : HOUR MODE
			hhmmButton.setContentDescription(getResources().getString(R.string.KEY_VOICEOVER_BUTTON_TIMETOGGLE_RELATIVE));
		} else {
			// VoiceOver : TIME MODE
			hhmmButton.setContentDescription(getResources().getString(R.string.KEY_VOICEOVER_BUTTON_TIMETOGGLE_ABSOLUTE));
		}
	}

	@Override
	public String getActivityTitle() {
		return departureDestination;
	}

	@Override
	public String getTitleDescription() {
		return TalkBackHelper.getLineDestinationToText(this, departureLine.getLine(), departureDestination);
	}

	@Override
	public List<Integer> getMenuXmls() {
		List<Integer> menuXmls = super.getMenuXmls();
		// Index 0 places the location menu ahead of the menus supplied by the base class.
		menuXmls.add(0, R.menu.location);
		return menuXmls;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The location item opens the map for the same journey, passing only the schedule
		// reference, destination and line, not the stop.
		if (item.getItemId() == R.id.location) {
			Intent intent = new Intent(this, ThermometerMapActivity.class);
			intent.putExtra(ThermometerActivity.INTENT_KEY_DEPARTURE_HORAIREREF, departureHoraireRef);
			intent.putExtra(ThermometerActivity.INTENT_KEY_DEPARTURE_DESTINATION, departureDestination);
			intent.putExtra(ThermometerActivity.INTENT_KEY_DEPARTURE_LINE, departureLine);
			startActivity(intent);
			return true;

		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public UpdatableAdapter<ThermometerStop> createAdapter() {
		return new ThermometerListAdapter(this);
	}

	@Override
	public ThermometerListAdapter getAdapter() {
		return (ThermometerListAdapter) super.getAdapter();
	}

	@Override
	public void onListItemClicked(int position) {
		// Rows without a stop id are skipped with a warning, because the departures screen is
		// opened by stop id.
		ThermometerStop stop = getAdapter().getItem(position);
		if (stop == null || stop.getStopID() == null) {
			Logger.warn("onListItemClicked: stop or stopID null!");
			return;
		}
		Logger.info("Show departures: " + stop.getStopID() + " HoraireRef:" + stop.getHoraireRef());
		Intent intent = new Intent(this, DeparturesActivity.class);
		intent.putExtra("stopName", stop.getStopName());
		intent.putExtra("stopID", stop.getStopID());
		// Passes this row's schedule reference together with the showEstimatedArrival flag, so the
		// departures screen receives the journey that was being followed.
		intent.putExtra("showEstimatedArrival", true);
		intent.putExtra("showEstimatedArrivalHoraireRef", stop.getHoraireRef());
		startActivity(intent);
	}

	/**
	 * Opens the timetable with every value this screen was launched with, under the same extra
	 * keys.
	 */
	private void showTimeTable() {
		Intent intent = new Intent(this, TimetableActivity.class);
		intent.putExtra(INTENT_KEY_STOP_NAME, stopName);
		intent.putExtra(INTENT_KEY_STOP_ID, stopID);
		intent.putExtra(INTENT_KEY_DEPARTURE_LINE, departureLine);
		intent.putExtra(INTENT_KEY_DEPARTURE_DESTINATION, departureDestination);
		intent.putExtra(INTENT_KEY_DEPARTURE_DESTINATIONMAJ, departureDestinationRef);
		intent.putExtra(INTENT_KEY_DEPARTURE_HORAIREREF, departureHoraireRef);
		startActivity(intent);
	}

	@Override
	protected void loadData(boolean forceReload) {
		// forceReload is not consulted here: restartLoader discards any existing loader with id 0
		// and starts a new one, so every call fetches fresh data.
		getSupportLoaderManager().restartLoader(0, null, thermometerCallbacks);
	}

	private AbstractArrayListLoaderCallbacks<ThermometerStop> thermometerCallbacks = new AbstractArrayListLoaderCallbacks<ThermometerStop>() {

		@Override
		public Loader<DatedArrayList<ThermometerStop>> buildLoader(int id, Bundle args) {
			// The request is keyed by transporter and schedule reference only; the stop id plays
			// no part in it.
			return new ThermometerLoader(ThermometerActivity.this, departureTransporter, departureHoraireRef);
		}

		@Override
		public void onSuccess(DatedArrayList<ThermometerStop> stops) {
			if (stops != null) {
				ArrayList<ThermometerStop> thermometerStops = new ArrayList<ThermometerStop>();
				ArrayList<View> messageViews = new ArrayList<View>();
				// Splits the response in one pass, keeping response order. Perturbation and
				// deviation entries become warning views, and every other entry has its arrival
				// time localized and becomes a list row. For example, [deviation, stop A, stop B]
				// yields one banner and the rows A, B.
				for (ThermometerStop s : stops) {
					if (s instanceof ThermometerMessagePerturbation) {
						messageViews.add(createPerturbationMessageView((ThermometerMessagePerturbation) s));
					} else if (s instanceof ThermometerMessageDeviation) {
						messageViews.add(createDeviationMessageView((ThermometerMessageDeviation) s));
					} else {
						s.localizeHeureArrivee(ThermometerActivity.this);
						thermometerStops.add(s);
					}
				}
				setMessageViews(messageViews);

				// The both-times flag depends only on the transporter and is set before the new
				// rows are handed to the adapter.
				getAdapter().setHhmmDisplayBoth(showBothTime());
				getAdapter().update(thermometerStops);

				// scroll to the departure stop once the list has been laid out
				getListView().post(new Runnable() {
					@Override
					@SuppressLint("NewApi")
					public void run() {
						try {
							getListView().smoothScrollToPositionFromTop(getAdapter().getDepartureIndex(), 0);
						} catch (Exception e) {
						}
					}
				});
			} else {
				// A null result clears the rows; banners from an earlier load are not touched on
				// this path.
				getAdapter().update(null);
			}
		}

		@Override
		public void onError(Loader<DatedArrayList<ThermometerStop>> loader, TpgException exception) {
			showError(exception);
		}

		@Override
		public void onFinish(Loader<DatedArrayList<ThermometerStop>> loader) {
			hideLoading();
		}
	};

	private View createPerturbationMessageView(ThermometerMessagePerturbation messagePerturbation) {
		return createWarningMessageView(messagePerturbation.getPerturbationMessage(), true);
	}

	private View createDeviationMessageView(ThermometerMessageDeviation deviation) {
		return createWarningMessageView(deviation.getDeviationMessage(this), false);
	}

	/**
	 * Inflates one banner with a TalkBack description derived from the message. Only perturbation
	 * banners are clickable and open the traffic-info screen; deviation banners are display-only.
	 */
	private View createWarningMessageView(String message, boolean clickable) {
		LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.thermometer_warning_message, null);
		TextView warningTextView = (TextView) layout.findViewById(R.id.thermometer_warning_message_text);
		warningTextView.setText(message);
		warningTextView.setContentDescription(TalkBackHelper.getNameToSpeech(message));
		if (clickable) {
			warningTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTrafficInfo();
				}
			});
		}
		return layout;
	}

	private void showTrafficInfo() {
		Intent intent = new Intent(this, TrafficInfoActivity.class);
		startActivity(intent);
	}

}
