/*
 * Shows the next departures for one stop as a list. onCreate finds the stop id, and possibly its
 * name and a timetable reference to scroll to, from an NFC tag, a VIEW link's query, saved state
 * or intent extras. It finishes when it has none of these. loadData then drives three loaders:
 * stops, line colours and departures, whose callbacks refresh the adapter and fill in a missing
 * stop name. Favourite state decides which menu entry shows; text-to-speech is created on resume
 * and shut down on pause. Tapping a row opens the thermometer screen or, when the row has no
 * timetable reference, a dialog.
 */
package ch.tpg.android.departures;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.os.Parcelable;
import android.speech.tts.TextToSpeech;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.widget.Toast;

import ch.tpg.android.ContentManager;
import ch.tpg.android.R;
import ch.tpg.android.favorites.Favorite;
import ch.tpg.android.favorites.FavoritesManager;
import ch.tpg.android.googleanalytics.AnalyticsManager;
import ch.tpg.android.history.HistoryManager;
import ch.tpg.android.lines.LineColor;
import ch.tpg.android.proximity.StopMapActivity;
import ch.tpg.android.stopslist.Stop;
import ch.tpg.android.templateactivities.LoadableListActivity;
import ch.tpg.android.templateactivities.TpgDialogBuilder;
import ch.tpg.android.templateactivities.UpdatableAdapter;
import ch.tpg.android.thermometer.ThermometerActivity;
import ch.tpg.android.utils.Logger;
import ch.tpg.android.utils.TalkBackHelper;
import ch.tpg.android.utils.TpgException;
import ch.tpg.android.webservice.loaders.AbstractArrayListLoaderCallbacks;
import ch.tpg.android.webservice.loaders.DatedArrayList;
import ch.tpg.android.webservice.loaders.LineColorsLoader;
import ch.tpg.android.webservice.loaders.NextDeparturesLoader;
import ch.tpg.android.webservice.loaders.StopsLoader;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class DeparturesActivity extends LoadableListActivity<Departure>
{
	/**
	 * The same keys are used for incoming extras, for saved state, and for the intents this
	 * activity sends to the map and thermometer screens.
	 */
	public static final String INTENT_KEY_STOP_NAME = "stopName";
	public static final String INTENT_KEY_STOP_ID = "stopID";
	public static final String INTENT_KEY_SHOULD_DISPLAY_ESTIMATED_ARRIVAL = "showEstimatedArrival";
	public static final String INTENT_KEY_ESTIMATED_ARRIVAL_HORAIRE_REF = "showEstimatedArrivalHoraireRef";
	
	/**
	 * Read in onCreate and handed to the adapter in createAdapter; onSaveInstanceState writes them
	 * back only when both are set.
	 */
	private String horaireRef = null;
	private String stopName;
	private String stopID;
	private TextToSpeech tts; //Text to speak service
	private boolean showEstimatedArrival = false;
	private boolean isFavorite = false;

    /**
     * Bound to loader id 0 in loadData.
     */
    private AbstractArrayListLoaderCallbacks<Stop> stopsCallbacks = new AbstractArrayListLoaderCallbacks<Stop>()
    {
        @Override
        public Loader<DatedArrayList<Stop>> buildLoader(int aId, Bundle aBundle)
        {
            return new StopsLoader(DeparturesActivity.this);
        }

        @Override
        public void onSuccess(DatedArrayList<Stop> aValues)
        {
            //Fallback solution, in case you start the departures activity with only an id
            if (stopID != null && stopName == null)
            {
                // Runs only when the activity was started with an id but no name. setStopName
                // leaves the name null for an unknown stop, so the departures fallback
                // below can still fill it in.
                setStopName();
            }

            // Redraws the rows once the stop list has loaded; the departures themselves are not
            // changed here.
            getAdapter().notifyDataSetChanged();
        }
    };

    /**
     * Bound to loader id 1; its success only redraws the rows, leaving the departure data as it
     * is.
     */
    private AbstractArrayListLoaderCallbacks<LineColor> lineColorsCallbacks = new AbstractArrayListLoaderCallbacks<LineColor>()
    {
        @Override
        public Loader<DatedArrayList<LineColor>> buildLoader(int aId, Bundle aBundle)
        {
            return new LineColorsLoader(DeparturesActivity.this);
        }

        @Override
        public void onSuccess(DatedArrayList<LineColor> aValues)
        {
            getAdapter().notifyDataSetChanged();
        }
    };


    private AbstractArrayListLoaderCallbacks<Departure> departuresCallbacks = new AbstractArrayListLoaderCallbacks<Departure>()
    {
        @Override
        public Loader<DatedArrayList<Departure>> buildLoader(int aId, Bundle aBundle)
        {
            // stopID is read when the loader is built; initLoader reuses an existing loader with
            // the same id, so a new stop id only takes effect through restartLoader.
            return new NextDeparturesLoader(DeparturesActivity.this, stopID);
        }

        @Override
        public void onSuccess(DatedArrayList<Departure> aValues)
        {
            // Second fallback for the name: the name carried by the departures response is used
            // only when neither the extras nor the stop lookup gave one.
            if(aValues instanceof NextDeparturesLoader.Departures && stopName == null)
            {
                //Fallback solution, when stop library doesn't know
                stopName = ((NextDeparturesLoader.Departures) aValues).stopName;
                updateTitle();
            }

            //Update list
            DeparturesListAdapter lAdapter = (DeparturesListAdapter)getAdapter();
            // The selection below is set after update, so it is taken from the adapter's new
            // contents.
            lAdapter.update(aValues);

            // Set the list to the estimated arrival if needed
            getListView().setSelection(lAdapter.getEstimatedArrivalIndex());
        }

        @Override
        public void onError(Loader<DatedArrayList<Departure>> aLoader, TpgException aException)
        {
            showError(aException);
        }

        @Override
        public void onFinish(Loader<DatedArrayList<Departure>> aLoader)
        {
            hideLoading();
        }
    };


	/////////////////
	// Lifecycle
	/////////////////
	
	@Override
	public void onCreate(Bundle aSavedInstanceState) 
	{
		super.onCreate(aSavedInstanceState);

        Intent lIntent = getIntent();
		// Saved state takes precedence over the intent extras, so a recreated activity keeps the
		// stop it was showing.
		Bundle lBundle = aSavedInstanceState;
        if(lBundle == null)
        {
            lBundle = lIntent.getExtras();
        }

        Logger.debug("DeparturesActivity onCreate " + lIntent);

		//Intent is from NFC disovered
		if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(lIntent.getAction()))
		{
            // The NFC branch fills only stopID; stopName stays null for the loader fallbacks.
            handleNFCEvent(lIntent);
		}
		//Intent from share link or SMS
		else if (Intent.ACTION_VIEW.equals(lIntent.getAction()))
		{
            // For a link with query "mnemo=ABC&x=1", splitting on "&" gives "mnemo=ABC", which
            // contains "mnemo" and splits on "=" into two parts, so stopID becomes "ABC". An
            // element without a value after "=" is skipped, and a later match overwrites an
            // earlier one.
            Uri lData = lIntent.getData();
            String lQuery = lData.getQuery();

            // A link without a query leaves stopID unset.
            if(lQuery != null)
            {
                String[] lQueryElements = lQuery.split("&");
                for (String lQueryElement : lQueryElements)
                {
                    if (lQueryElement.contains("mnemo") && lQueryElement.split("=").length > 1)
                    {
                        stopID = lQueryElement.split("=")[1];
                    }
                }
            }
		}
		//Intent from normal source
		else if (lBundle != null)
		{
			// Either value may be absent from the bundle; a missing name is filled in later by the
			// loader callbacks.
			stopName = lBundle.getString(INTENT_KEY_STOP_NAME);
			stopID = lBundle.getString(INTENT_KEY_STOP_ID);
			
			// The timetable reference is read only when the flag key is present, matching how
			// onSaveInstanceState writes the two together.
			if(lBundle.containsKey(INTENT_KEY_SHOULD_DISPLAY_ESTIMATED_ARRIVAL))
			{
				showEstimatedArrival = lBundle.getBoolean(INTENT_KEY_SHOULD_DISPLAY_ESTIMATED_ARRIVAL);
				horaireRef = lBundle.getString(INTENT_KEY_ESTIMATED_ARRIVAL_HORAIRE_REF);
                Logger.info("Got horaireRef for departures: "+horaireRef);
			}
		}
		else
		{
            //No stop to display
			finish();
			// Returning stops the history, analytics and title steps from running with no stop.
			return;
		}
		
		//Add stop to history
		HistoryManager.addStop(this, stopID);

		// Google Analytics
		AnalyticsManager.reportScreen(this, "Departs");
		AnalyticsManager.reportEvent(this, "Departs", new String[]{this.stopID});

		//Update action bar
		updateTitle();
	}

    @Override
    protected void loadData(boolean isUserInitiated)
    {
        // Fixed ids: 0 for stops, 1 for line colours, 2 for departures. Stops and colours always
        // reuse an existing loader.
        getSupportLoaderManager().initLoader(0,null, stopsCallbacks);
        getSupportLoaderManager().initLoader(1, null, lineColorsCallbacks);
        // A user refresh restarts the departures loader so it fetches again; otherwise initLoader
        // reuses any data already loaded.
        if(isUserInitiated)
        {
            //Force refresh of departure data
            getSupportLoaderManager().restartLoader(2,null, departuresCallbacks);
        }
        else
        {
            getSupportLoaderManager().initLoader(2,null, departuresCallbacks);
        }
    }

	/**
	 * Handle a NFC discovered event
	 * @param aIntent the NFC intent
     */
	@TargetApi(VERSION_CODES.GINGERBREAD)
	private void handleNFCEvent(Intent aIntent)
	{
        // With no NDEF messages the payload stays null and stopID is left unchanged.
        Parcelable[] rawMsgs = aIntent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        String lPayload = null;

        if (rawMsgs != null)
        {
            NdefMessage[] msgs = new NdefMessage[rawMsgs.length];
            for (int i = 0; i < rawMsgs.length; i++)
            {
                msgs[i] = (NdefMessage) rawMsgs[i];
                // The payload of the last record is kept
                NdefRecord[] records = msgs[i].getRecords();
                for (NdefRecord record : records)
                {
                    try
                    {
                        // Payload bytes are decoded as UTF-8; if decoding throws, the payload from
                        // the previous record is kept.
                        lPayload = new String(record.getPayload(), "UTF-8");
                    }
                    catch (UnsupportedEncodingException aE)
                    {
                        // We can't do much here
                    }
                }
            }
        }

        if (lPayload != null)
        {
            // Parsed like the VIEW link query: the value after "=" of an element containing
            // "mnemo" becomes the stop id.
            String[] lQueryElements = lPayload.split("&");

            for (String lQueryElement : lQueryElements) {
                if (lQueryElement.contains("mnemo") && lQueryElement.split("=").length > 1) {
                    stopID = lQueryElement.split("=")[1];
                }
            }
        }
	}
	
	
	public void setStopName()
	{
        // Looks the id up in the stop data held by ContentManager.
        Stop lStopFromId = ContentManager.getStop(stopID);
        // An unknown id leaves the name null.
        stopName = lStopFromId == null ? null : lStopFromId.getStopName();
		// Refreshes the action bar with the new name, or with null when the stop is unknown.
		updateTitle();
	}
	
	
	private void refreshIsFavorite()
	{
		// Rereads the favourite state from storage, then invalidates the menu so getMenuXmls
		// rebuilds it with the matching on or off entry.
		isFavorite = FavoritesManager.isFavoriteStop(this, stopID);
		
		supportInvalidateOptionsMenu();
	}

	
	/////////////////
	// Saving
	/////////////////
	
	/**
	 * Save instance state
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		
		outState.putString(INTENT_KEY_STOP_NAME, this.stopName);
		outState.putString(INTENT_KEY_STOP_ID, this.stopID);

		// Both estimated-arrival values are written only together and only when a reference
		// exists, so onCreate's containsKey check restores them as a pair.
		if(showEstimatedArrival && horaireRef != null)
		{
			outState.putBoolean(INTENT_KEY_SHOULD_DISPLAY_ESTIMATED_ARRIVAL, showEstimatedArrival);
			outState.putString(INTENT_KEY_ESTIMATED_ARRIVAL_HORAIRE_REF, horaireRef);
		}
	}
	
	
	@Override
	public String getActivityTitle() 
	{
		// May be null until a loader fallback sets the stop name.
		return this.stopName;
	}


    @Override
    public String getTitleDescription()
    {
        return TalkBackHelper.getNameToSpeech(stopName);
    }


    /////////////////
	// Resume & Pause
	/////////////////
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		//Init new text to speak service for this activity
		if (tts == null)
		{
			// Created with no init listener. onPause shuts it down and clears it, so each resume
			// creates a new one.
			tts = new TextToSpeech(this, null);
		}
		
		refreshIsFavorite();
	}
	

	@Override
	protected void onPause() 
	{
		//Stop the speaker after the activity no longer is in the foreground
		if (tts != null)
		{
			tts.stop();
			tts.shutdown();
			tts = null;
		}
		
		super.onPause();
	}
	

	/////////////////
	// Menu
	/////////////////
	
	@Override
	public List<Integer> getMenuXmls() 
	{
		List<Integer> lIntMenu = super.getMenuXmls();

		// Each add at index 0 goes to the front, so the favourite entry ends up first, then
		// location, then the base class entries.
		lIntMenu.add(0, R.menu.location);
		if (isFavorite)
			lIntMenu.add(0, R.menu.favorite_on);
		else
			lIntMenu.add(0, R.menu.favorite_off);
		
		return lIntMenu;
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch (item.getItemId()) 
		{
		// favorite_off is shown while the stop is not a favourite, so tapping it saves the stop;
		// the menu is then rebuilt from the stored state.
		case R.id.favorite_off:
			Toast.makeText(this, getString(R.string.departures_favorite_stop_added), Toast.LENGTH_SHORT).show();
			FavoritesManager.saveFavorite(this, Favorite.createFromStopData(stopID, stopName));
			refreshIsFavorite();
			return true;
		case R.id.favorite_on:
			// Cleared right away; refreshIsFavorite then reads the stored state again after the
			// removal.
			isFavorite = false;
			FavoritesManager.removeFavorite(this, Favorite.createFromStopData(stopID, stopName));
			Toast.makeText(this, getString(R.string.departures_favorite_stop_removed), Toast.LENGTH_SHORT).show();
			refreshIsFavorite();
			return true;
		case R.id.location:
			this.showGeoLoc();
			return true;
		case R.id.speaker:
			this.speakNextDeparture();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	

	
	////////////////////
	// Accessibility
	////////////////////
	
	/**
	 * Fonction de lecture de l'horaire à l'utilisateur
	 */
	public void speakNextDeparture()
	{
		// Speaks the first row of the list; QUEUE_FLUSH drops anything still being spoken.
		tts.speak(TalkBackHelper.getDepartureToText(this, (Departure) this.getAdapter().getItem(0)), TextToSpeech.QUEUE_FLUSH, null);	
	}

	
	////////////////////
	// Navigation
	////////////////////	

	public void showGeoLoc() 
	{
		Intent i = new Intent(this,StopMapActivity.class);
		// Sends the same keys this activity reads, so the map screen gets the stop id and name.
		i.putExtra(INTENT_KEY_STOP_ID, stopID);
		i.putExtra(INTENT_KEY_STOP_NAME, stopName);
		startActivity(i);
	}


	//////////////////////
	// List
	//////////////////////

    @Override
    public UpdatableAdapter<Departure> createAdapter()
    {
        // Uses the flag and timetable reference read in onCreate.
        return new DeparturesListAdapter(this, showEstimatedArrival, horaireRef);
    }

	
	@Override
	public void onListItemClicked(int aItemPosition) 
	{
		Departure lClickedDeparture = (Departure) getAdapter().getItem(aItemPosition);
    	
    	// A missing row or a row without a destination is only logged; nothing opens.
    	if(lClickedDeparture == null || lClickedDeparture.getDestination() == null)
		{
			Logger.warn("onListItemClicked: clickedDeparture or Destination null!");
		}
		else if(lClickedDeparture.getHoraireRef() == null)
		{
			// Departure.setHoraireRef stores null for null, "" and "null", so all three reach this
			// branch and show the no-service dialog instead of the thermometer.
			TpgDialogBuilder lDialogBuilder = new TpgDialogBuilder(this);
			lDialogBuilder.setCancelable(true);
			lDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
			lDialogBuilder.setTitle(getResources().getString(R.string.KEY_DEPARTURE_NO_SERVICE_TITLE));
			lDialogBuilder.setMessage(getResources().getString(R.string.KEY_THERMOMETER_NO_SERVICE_REASON_TERMINATED));
			lDialogBuilder.setPositiveButton(R.string.KEY_OK, null);
			AlertDialog lAlertDialog = lDialogBuilder.create();
			
			// The dialog is not shown while the activity is finishing.
			if(!isFinishing())
			{
				lAlertDialog.show();	
			}
		}
		else
		{
			Intent lThermometerIntent = new Intent(this, ThermometerActivity.class);
        	lThermometerIntent.putExtra(INTENT_KEY_STOP_NAME, this.stopName);
        	lThermometerIntent.putExtra(INTENT_KEY_STOP_ID, this.stopID);
            // getLine returns a LineTransporter, which is Serializable, so it goes into the intent
            // as a Serializable extra.
            lThermometerIntent.putExtra("departureLine", lClickedDeparture.getLine());
        	lThermometerIntent.putExtra("departureDestination", lClickedDeparture.getDestination());
        	lThermometerIntent.putExtra("departureDestinationMaj", lClickedDeparture.getDestinationMaj());
        	lThermometerIntent.putExtra("departureHoraireRef", lClickedDeparture.getHoraireRef());
        	startActivity(lThermometerIntent);
		}
	}
}
