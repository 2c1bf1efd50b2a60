/*
 * Drives a SearchableAdapter from several inputs: an ACTION_SEARCH intent read in onCreate, the
 * action-bar SearchView, the hardware search key and speech recognition. Each input ends in
 * getAdapter().search or getAdapter().clearSearch, so the filtering state lives in the adapter,
 * and the searched field only carries the intent's terms into the first search. Typing filters
 * from two characters on, and an empty field restores the full list. A voice result asks the
 * adapter to open the stop directly when exactly one item matches. The quick-search entry shows an
 * info dialog, unless Parameters says to skip it, before starting QuickSearchActivity.
 */
package ch.tpg.android.templateactivities;

import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.Toast;

import ch.tpg.android.Parameters;
import ch.tpg.android.R;
import ch.tpg.android.others.QuickSearchActivity;
import ch.tpg.android.templateactivities.dataOrError.DataOrMessage;
import ch.tpg.android.utils.Logger;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>Activité affichant une liste d'éléments de type <code>T</code> à l'écran.</p>
 * <p>Il faut redéfinir les méthodes :
 * <ul>
 *     <li style="margin-bottom:5px;"><code>createAdapter</code> pour créer une sous-classe de {@link SearchableAdapter} pour afficher les éléments voulus.</li>
 *     <li><code>getSearchHint</code> pour le texte invitant à la recherche.</li>
 * </ul>
 * </p>
 *
 */
@SuppressWarnings("unchecked")
public abstract class SearchableListActivity<T extends DataOrMessage> extends LoadableListActivity<T>
        implements SearchView.OnQueryTextListener, SearchView.OnCloseListener{

    /**
     * Intent extra holding a list of search terms; when present it replaces the single
     * SearchManager.QUERY term.
     */
    public static final String LIST_SEARCH_EXTRA = "listQuery";
    /**
     * Request code that lets onActivityResult recognize the speech recognition result.
     */
    public static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;

    /** Recherche actuelle. */
    private ArrayList<String> searched;
    private SearchView mSearchView;
    /**
     * Quick-search info dialog, built on first use and reused for later requests.
     */
    private AlertDialog alertConfirmClear = null;

    /**
     * Terms come from the intent only for ACTION_SEARCH; an empty query is ignored and
     * LIST_SEARCH_EXTRA wins over QUERY. Once super.onCreate has run, the adapter gets these
     * terms, or null, which leaves the list unfiltered.
     */
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String searchedString = intent.getStringExtra(SearchManager.QUERY);
            if (searchedString != null && !"".equals(searchedString)) {
                searched = new ArrayList<>();
                searched.add(searchedString);
                Logger.debug("SearchableListActivity search: " + searchedString);
            }
            ArrayList<String> listSearched = intent.getStringArrayListExtra(LIST_SEARCH_EXTRA);
            if(listSearched != null) {
                searched = listSearched;
            }
        }

        super.onCreate(savedInstanceState);

        getAdapter().search(searched, false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);

        // The menu from getMenuXmls must contain a search item whose action view is a SearchView;
        // this activity receives its text changes and close events.
        MenuItem searchItem = menu.findItem(R.id.search);
        mSearchView = (SearchView) searchItem.getActionView();
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setOnCloseListener(this);

        // Reads SearchView's private mSearchButton field by reflection to swap its icon; any
        // exception, such as a missing field or a failed cast, is swallowed.
        try { //modify search icon
            Field searchButtonField = SearchView.class.getDeclaredField("mSearchButton");
            searchButtonField.setAccessible(true);

            ImageView searchButton = (ImageView) searchButtonField.get(mSearchView);
            searchButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            searchButton.setImageResource(R.drawable.ic_action_search);
        }
        catch (Exception ignored) {
            //the default icon is kept
        }

        return true;

    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // An empty field restores the full list, one character changes nothing, and each change
        // from two characters refilters. Example: typing "c", "co", "cor" filters on "co", then on
        // "cor".
        if(newText.length() == 0) {
            clearSearch();
        }
        else if(newText.length() >= 2){
            searchQuery(newText, false);
        }
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        searchQuery(query, false);
        // The listener is detached while collapsing, because collapsing clears the query text and
        // onQueryTextChange would then clear the search just applied; it is attached again
        // afterward.
        mSearchView.setOnQueryTextListener(null);
        mSearchView.onActionViewCollapsed();
        mSearchView.setOnQueryTextListener(this);

        return false;
    }

    @Override
    public boolean onClose() {
        clearSearch();

        return false;
    }

    /**
     * Sends a one-term list straight to the adapter and leaves the searched field as it is;
     * openIfSingleResult is true only for voice results.
     */
    public void searchQuery(String query, boolean openIfSingleResult) {
        final ArrayList<String> searched = new ArrayList<>();
        searched.add(query);
        getAdapter().search(searched, openIfSingleResult);
    }

    @Override
    public List<Integer> getMenuXmls() {
        List<Integer> menuXmls = super.getMenuXmls();
        // Inserted at index 0 so the search menu comes before the parent class's menus.
        menuXmls.add(0, R.menu.searchable_list_activity);
        return menuXmls;
    }

    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.search:
                Logger.info("Requesting Search..");
                onSearchRequested();
                return true;

            case R.id.quick_search:
                showQuickSearch(false);
                return true;

            case R.id.voice_search:
                startVoiceRecognitionActivity();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * With forceQuickSearch false, the info dialog is shown while Parameters still asks for it.
     * Both dialog buttons call back with true, which skips the check and starts
     * QuickSearchActivity, and the discard button also records that the info should be ignored.
     */
    private void showQuickSearch(boolean forceQuickSearch) {
        if (!forceQuickSearch && Parameters.shouldShowQuickSearchInfo(this)) {
            if (alertConfirmClear == null) {
                TpgDialogBuilder builder = new TpgDialogBuilder(this);
                builder.setCancelable(true);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setTitle(R.string.quicksearch_info_title);
                builder.setMessage(R.string.quicksearch_info_message);
                builder.setPositiveButton(R.string.KEY_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showQuickSearch(true);
                    }
                });
                builder.setNeutralButton(R.string.KEY_DISCARD, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Parameters.setIgnoreQuickSearchInfo(SearchableListActivity.this);
                        showQuickSearch(true);
                    }
                });

                alertConfirmClear = builder.create();
            }
            if (!isFinishing())
                alertConfirmClear.show();
        }
        else {
            final Intent intent = new Intent(this, QuickSearchActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Cleans the {@link SearchableAdapter}.
     */
    public void clearSearch() {
        // Drops the intent terms too, then has the adapter empty its terms and display the full
        // list.
        searched = null;
        getAdapter().clearSearch();
    }

    /**
     * @return The adapter as a {@link SearchableAdapter}.
     */
    @SuppressWarnings("unchecked")
    public SearchableAdapter<T> getAdapter() {
        return (SearchableAdapter<T>) super.getAdapter();
    }

    @Override
    /** {@link #onKeyUp} in order to open search */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Tracking the search key's down event makes the matching up event report isTracking,
        // which onKeyUp requires, and lets a long press reach onKeyLongPress.
        if(keyCode == KeyEvent.KEYCODE_SEARCH) {
            event.startTracking();
            return true;
        }
        else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    /**
     * Open search when needed.
     * @see #onKeyDown(int, KeyEvent)
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Opens text search only for a tracked, non-cancelled release of the search key.
        if (event.isTracking() && !event.isCanceled() && keyCode == KeyEvent.KEYCODE_SEARCH) {
            Logger.info("Requesting Search..");
            onSearchRequested();
            return true;
        }
        else {
            return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * Allows the voice search to be launched by holding the search key.
     */
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // Holding the search key starts speech recognition instead of text search.
        if(keyCode == KeyEvent.KEYCODE_SEARCH) {
            startVoiceRecognitionActivity();
            return true;
        }
        else {
            return super.onKeyLongPress(keyCode, event);
        }
    }

    /** Launches a voice recognition of the search. */
    private void startVoiceRecognitionActivity() {
        // Uses the free-form speech model with the subclass's search hint as prompt; the result
        // returns to onActivityResult under VOICE_RECOGNITION_REQUEST_CODE.
        try {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getSearchHint());
            startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
        }
        catch(ActivityNotFoundException e) {
            final String noObjectErrorMsg = getResources().getString(R.string.error_voice_search_not_supported);
            Toast.makeText(this, noObjectErrorMsg, Toast.LENGTH_SHORT).show();
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only a successful speech result is used. Its first phrase is searched with
        // openIfSingleResult true, so one matching stop opens its departures at once and no match
        // shows the adapter's dialog. Every result is still passed to the parent class.
        if (requestCode == VOICE_RECOGNITION_REQUEST_CODE && resultCode == RESULT_OK)
        {
            final ArrayList<String> speechToText = data.getStringArrayListExtra(
                    RecognizerIntent.EXTRA_RESULTS);
            Logger.info("Resultat recherche vocale : "+speechToText);
            if(speechToText != null)
            {
                searchQuery(
                        speechToText.get(0),
                        true);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * @return The {@link String} inviting to search on the search bar.
     */
    public abstract String getSearchHint();

    /**
     * @return a {@link SearchableAdapter} to update the list
     */
    @Override
    public abstract SearchableAdapter<T> createAdapter();

}
