/*
 * Shows the personal-data consent choices as four checkboxes: accept-all first, then personalised
 * ads, non-personalised ads and analytics. Each row is backed by a PrivacyOption that is held both
 * in an activity field and in the adapter's list, so ticking a row edits the same object that the
 * save step reads later. The first row drives the other three, and any change to those three
 * recomputes it. Nothing is stored while boxes change; leaving by the back key or any menu item
 * reports the three choices as analytics events, writes them to Parameters and marks the screen as
 * shown.
 */
package ch.tpg.android.others.privacy;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import ch.tpg.android.Parameters;
import ch.tpg.android.R;
import ch.tpg.android.googleanalytics.AnalyticsManager;
import ch.tpg.android.utils.ActivityVisibilityManager;
import ch.tpg.android.utils.TpgUncaughtExceptionHandler;

import java.util.ArrayList;

/**
 * page des options de gestion des données personnelles
 */
public class PrivacyActivity extends AppCompatActivity
{
	private ListView listView;

	// options to see the restriction
	private PrivacyOption optionAdsPerso, optionAdsNonPerso, optionAnalytics, optionAll;

	// adapteur pour l'affichage et la réactivité de la liste
	private PrivacyOptionsAdapter dataAdapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.privacy_activity);

		listView = (ListView) findViewById(R.id.privacy_listview);

		// récupération des préférences de l'utilisateur
		// toutes les options sont cochées si toutes les options sont positives
		boolean idAllChecked = (Parameters.isAdPersoOn(this) && Parameters.isAdOn(this) && Parameters.isAnalyticsOn(this));
		// Accept-all starts ticked only when all three stored flags are on; for example, ads on,
		// personalised ads on and analytics off give false.
		optionAll = new PrivacyOption(getString(R.string.KEY_PRIVACY_ALL), idAllChecked);
		optionAdsPerso = new PrivacyOption(getString(R.string.KEY_PRIVACY_ADS_PERSO), Parameters.isAdPersoOn(this));
		optionAdsNonPerso = new PrivacyOption(getString(R.string.KEY_PRIVACY_ADS_NON_PERSO), Parameters.isAdOn(this));
		optionAnalytics = new PrivacyOption(getString(R.string.KEY_PRIVACY_ANALYTICS), Parameters.isAnalyticsOn(this));

		ArrayList<PrivacyOption> privacyOptionsList = new ArrayList<>();

		// optionAll must be added first, because the adapter treats position 0 as the accept-all
		// row; reordering these adds would break that link.
		privacyOptionsList.add(optionAll);
		privacyOptionsList.add(optionAdsPerso);
		privacyOptionsList.add(optionAdsNonPerso);
		privacyOptionsList.add(optionAnalytics);

		displayListView(listView, privacyOptionsList);
	}

	@Override
	public void onBackPressed()
	{
		// Choices are saved on this exit too, and finish is called directly instead of
		// super.onBackPressed.
		applyChanges();
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.validate, menu);

		return true;
	}

	// Quand on appuie sur le bouton de validation ...
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Any selected item, not only one from R.menu.validate, saves the choices and closes the
		// screen.
		applyChanges();
		finish();

		return true;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		ActivityVisibilityManager.add(this);
		// Set again on every resume, so the handler from TpgUncaughtExceptionHandler is the
		// process-wide default for threads that have none of their own.
		Thread.setDefaultUncaughtExceptionHandler(TpgUncaughtExceptionHandler.getInstance(this));
	}

	// évènements google analytics pour vérifier les tags
	// preferences
	private void applyChanges()
	{
		// One event is sent per real option, before the values are stored, each saying whether it
		// ended selected. Accept-all is neither reported nor stored, since it only mirrors the
		// other three.
		AnalyticsManager.reportEvent(this, optionAdsNonPerso.isSelected() ? "Epub_Enabled" : "Epub_Disabled");
		AnalyticsManager.reportEvent(this, optionAdsPerso.isSelected() ? "Epub_Perso_Enabled" : "Epub_Perso_Disabled");
		AnalyticsManager.reportEvent(this, optionAnalytics.isSelected() ? "Analytics_Enabled" : "Analytics_Disabled");

		Parameters.setAdsPersoOn(this, optionAdsPerso.isSelected());
		Parameters.setAdsOn(this, optionAdsNonPerso.isSelected());
		Parameters.setAnalyticsOn(this, optionAnalytics.isSelected());
		// Set every time the user leaves through back or a menu item, whether or not any box
		// changed.
		Parameters.setPrivacyDisplayed(this, true);
	}

	// affiche la listview contenant les préférences
	private void displayListView(ListView listView, ArrayList<PrivacyOption> list)
	{
		dataAdapter = new PrivacyOptionsAdapter(this, R.layout.privacy_option_cell, list);

		listView.setAdapter(dataAdapter);
	}

	// adapteur de la listview
	private class PrivacyOptionsAdapter extends ArrayAdapter<PrivacyOption>
	{
		/**
		 * ArrayList.addAll copies references, so this list holds the same PrivacyOption objects as
		 * the activity fields, and setSelected through either one changes a single shared state.
		 */
		private ArrayList<PrivacyOption> optionsList = new ArrayList<>();

		public PrivacyOptionsAdapter(Context context, int textViewResourceId, ArrayList<PrivacyOption> options)
		{
			super(context, textViewResourceId, options);

			optionsList.addAll(options);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			LayoutInflater inflater = (LayoutInflater) getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.privacy_option_cell, null);

			final CheckBox check = (CheckBox) view.findViewById(R.id.privacy_option_cell_checkbox);

			// The listener is attached before setChecked below, so restoring the stored state can
			// fire it when that state differs from the inflated default. In that case it writes
			// back the value already held.
			check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					// Example: unticking row 0 clears all three options. With both ads options on,
					// ticking analytics makes every option true, so accept-all is set as well.
					// notifyDataSetChanged then redraws the rows so that the linked boxes show the
					// new values.
					optionsList.get(position).setSelected(isChecked);

					// option tout accepter
					if(position == 0)
					{
						// si tout accepter => accepte tout
						optionAdsPerso.setSelected(isChecked);
						optionAdsNonPerso.setSelected(isChecked);
						optionAnalytics.setSelected(isChecked);
					}
					else
					{
						// toute les options sont sélectionnée?
						boolean accepteTout = (optionAdsPerso.isSelected() && optionAdsNonPerso.isSelected() && optionAnalytics.isSelected());

						optionAll.setSelected(accepteTout);
					}

					// rafraichi l'adapteur de la listview
					notifyDataSetChanged();
				}
			});

			PrivacyOption currentOption = optionsList.get(position);

			check.setChecked(currentOption.isSelected());
			check.setText(currentOption.getTitle());

			return view;
		}
	}
}
