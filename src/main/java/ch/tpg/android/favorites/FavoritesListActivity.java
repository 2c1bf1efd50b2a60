/*
 * Shows the user's saved stop and address favorites as a sectioned list; when started with the
 * itinerary-search extra it also appends recent searches, and a tap hands the picked location back
 * to the location picker instead of opening another screen. Each resume inits the stops loader,
 * and its success callback rebuilds the list in refreshFavorites: fetch, sort, append recents,
 * insert empty-state messages, insert section headers, then push to the adapter. Adding a favorite
 * goes through the location picker. A "current location" pick waits for a GPS fix and a
 * reverse-geocoded address before the rename dialog saves it. Row positions index straight into
 * the favorites field, so the list and the adapter must stay in step.
 */
package ch.tpg.android.favorites;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import ch.tpg.android.R;
import ch.tpg.android.departures.DeparturesActivity;
import ch.tpg.android.googleanalytics.AnalyticsManager;
import ch.tpg.android.itineraire.ItineraireDataManager;
import ch.tpg.android.itineraire.ItineraireSearchActivity;
import ch.tpg.android.itineraire.ItineraireTools;
import ch.tpg.android.itineraire.data.ItineraireLocation;
import ch.tpg.android.itineraire.data.ItineraireSavedItem;
import ch.tpg.android.itineraire.favorites.ItineraireFavoritesListAdapter;
import ch.tpg.android.itineraire.selectLocation.ItineraireSelectLocationActivity;
import ch.tpg.android.lines.LineColor;
import ch.tpg.android.location.LocationManager;
import ch.tpg.android.stopslist.Stop;
import ch.tpg.android.templateactivities.LoadableListActivity;
import ch.tpg.android.templateactivities.TpgDialogBuilder;
import ch.tpg.android.templateactivities.UpdatableAdapter;
import ch.tpg.android.templateactivities.dataOrError.DataOrMessage;
import ch.tpg.android.utils.Logger;
import ch.tpg.android.utils.TpgException;
import ch.tpg.android.utils.geocoding.AddressFromLocationCallback;
import ch.tpg.android.utils.geocoding.AddressFromLocationTask;
import ch.tpg.android.webservice.loaders.AbstractArrayListLoaderCallbacks;
import ch.tpg.android.webservice.loaders.DatedArrayList;
import ch.tpg.android.webservice.loaders.LineColorsLoader;
import ch.tpg.android.webservice.loaders.StopsLoader;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity listant l'ensemble des favoris.
 */
public class FavoritesListActivity extends LoadableListActivity<DataOrMessage> implements LocationManager.LocationUpdate, AddressFromLocationCallback {

    /**
     * Key of a boolean intent extra; when it is present and true the activity runs in
     * itinerary-search mode.
     */
    public static final String INTENT_KEY_FOR_RI = "for_RI";

    /**
     * Written by manageEmptyCases and read by addSectionSeparators, so those two must run in that
     * order. It is true only when there is neither a favorite nor a recent item.
     */
    private boolean isAllEmpty;
    /**
     * Coordinates of the latest fix whose address is being looked up. They are cleared when the
     * lookup finishes or the GPS dialog is cancelled.
     */
    private LatLng waitingLatLng;
    /**
     * Progress dialog shown while waiting for a fix and its address. Both onLocationFailed and
     * addressFromLocationDidFinish dismiss it.
     */
    private ProgressDialog GPSAlert;
    /**
     * Request code passed to the location picker. onActivityResult saves a picked non-GPS location
     * only when the returned code equals this value (1).
     */
    private int activityRequestCode = 1;
    /**
     * Favorite built from a "current location" pick that is still waiting for its address. While
     * it is null, addressFromLocationDidFinish ignores any result.
     */
    private Favorite waitingGPSFavorite;
    private Location currentLocation;
    /**
     * Only the newest address lookup is kept; loadAddress cancels the previous one before starting
     * another.
     */
    private AddressFromLocationTask loadingAddressTask;
    /**
     * Rows handed to the adapter: favorites, recent items, empty-state messages and section
     * headers. A click position is used directly as an index into this list.
     */
    private ArrayList<DataOrMessage> favorites;
    /**
     * Fixed once in onCreate. It selects both the adapter class and the branches taken in the
     * click handlers.
     */
    private boolean isForItinerarySearch = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        // Without the extra the flag stays false, which gives the plain favorites screen.
        if(extras != null && extras.containsKey(INTENT_KEY_FOR_RI)){
            this.isForItinerarySearch = extras.getBoolean(INTENT_KEY_FOR_RI);
        }

        // Loader id 1 fetches line colors, separately from the stops loader (id 0). Its result
        // only redraws the rows.
        getSupportLoaderManager().initLoader(1, null, lineColorsCallbacks);
        AnalyticsManager.reportScreen(this, "Arrets_Favoris");
    }

    @Override
    public void loadData(boolean forceReload) {
        // The list is rebuilt in stopsCallbacks.onSuccess, not here. This call only makes sure
        // loader 0 is running or delivers its result.
        getSupportLoaderManager().initLoader(0, null, stopsCallbacks);
    }

    @Override
    public UpdatableAdapter<DataOrMessage> createAdapter() {
        // The adapter chosen here produces the view types (0 stop, 1 address, 3 recent) that the
        // click handlers switch on.
        if(isForItinerarySearch){
            return new ItineraireFavoritesListAdapter(this);
        } else {
            return new MainFavoritesListAdapter(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // LocationManager is driven through static lifecycle calls, so each activity callback is
        // forwarded to it.
        LocationManager.onResume();
        // Reloading on every resume shows favorites changed on other screens.
        loadData(false);
    }

    @Override
    protected void onPause() {
        super.onPause();

        LocationManager.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();

        LocationManager.onStop();
    }

    @Override
    public void onListItemClicked(int position) {
        // Types de ligne : 0 = arrêt, 1 = adresse, 3 = élément récent
        int typeInt = getAdapter().getItemViewType(position);
        // In itinerary mode the row's view type decides the cast: type 3 is an ItineraireSavedItem
        // and types 0 and 1 are a Favorite. Headers and empty messages have other types and are
        // ignored.
        if (isForItinerarySearch) {
            Object tempFavOrSavedItem = favorites.get(position);
            if ((typeInt == 0 || typeInt == 1 || typeInt == 3)) {
                // The picked location is returned through the location picker instead of opening a
                // new screen.
                ItineraireSelectLocationActivity.finishWithSelectedLocation(this, typeInt == 3 ? ((ItineraireSavedItem)tempFavOrSavedItem).getLocation() : ((Favorite)tempFavOrSavedItem).getLocation());
            }
        } else {
            Favorite tempFavorite = (Favorite) favorites.get(position);
            // In the plain mode an address favorite (1) opens an itinerary search with it as the
            // arrival, and a stop favorite (0) opens its next departures.
            if (typeInt == 0 || typeInt == 1) {
                // Classic mode - click on fav
                if (typeInt == 1) {
                    startSearchItineraireActivity(tempFavorite);
                } else {
                    startNextDeparturesActivity((tempFavorite).getStop());
                }
            }
        }
    }

    /**
     * Returns true when a menu was shown, and false for headers and messages so the default
     * long-click handling can continue.
     */
    @Override
    public boolean onListItemLongClicked(int position) {
        int typeInt = getAdapter().getItemViewType(position);
        if (isForItinerarySearch) {
            if ((typeInt == 0 || typeInt == 1 || typeInt == 3)) {
                // Recent items offer "make favorite" or "delete", address favorites offer "rename"
                // or "delete", and stop favorites go straight to the delete confirmation.
                if (typeInt == 3) {
                    ItineraireSavedItem tmpSavedItem = (ItineraireSavedItem) favorites.get(position);
                    AlertDialog deleteFavAlert = createDeleteDialogRecent(tmpSavedItem.getName(), tmpSavedItem);
                    AlertDialog addToFavAlert = createAddToFavoriteDialog(tmpSavedItem);
                    // The label order must match createDualChoiceDialog: item 0 opens its first
                    // dialog and item 1 its second, whatever the parameter names say.
                    createDualChoiceDialog(new CharSequence[] {getString(R.string.KEY_MAKE_FAVORIT), getString(R.string.KEY_DELETE)}, addToFavAlert, deleteFavAlert).show();
                } else if (typeInt == 1) {
                    Favorite tmpFavorite = (Favorite) favorites.get(position);
                    AlertDialog deleteFavAlert = createDeleteDialogFavorite(tmpFavorite.getName(), tmpFavorite);
                    AlertDialog renameFavAlert = createRenameDialog(tmpFavorite.getName(), tmpFavorite);
                    createDualChoiceDialog(new CharSequence[] {getString(R.string.KEY_RENAME), getString(R.string.KEY_DELETE)}, renameFavAlert, deleteFavAlert).show();
                } else {
                    Favorite tmpFavorite = (Favorite) favorites.get(position);
                    AlertDialog deleteStopFavAlert = createDeleteDialogFavorite(tmpFavorite.getStop().getStopName(), tmpFavorite);
                    deleteStopFavAlert.show();
                }

                return true;
            }
        } else {
            if (typeInt == 0 || typeInt == 1) {
                Favorite tempFavorite = (Favorite) favorites.get(position);
                String tmpFavoriteName;
                // Address favorites have no Stop, so their own name is shown in the dialog
                // instead.
                if(tempFavorite.getStop() == null) {
                    tmpFavoriteName = tempFavorite.getName();
                } else {
                    tmpFavoriteName = tempFavorite.getStop().getStopName();
                }

                AlertDialog deleteFavAlert = createDeleteDialogFavorite(tmpFavoriteName, tempFavorite);

                // The stored type string picks the menu: "type_stop" gets only deletion,
                // "type_address" gets rename or delete.
                if(tempFavorite.getFavoriteType().equals("type_stop")){
                    deleteFavAlert.show();
                }
                if(tempFavorite.getFavoriteType().equals("type_address")) {
                    AlertDialog renameFavAlert = createRenameDialog(tmpFavoriteName, tempFavorite);
                    createDualChoiceDialog(new CharSequence[] {getString(R.string.KEY_RENAME), getString(R.string.KEY_DELETE)}, renameFavAlert, deleteFavAlert).show();
                }

                return true;
            }
        }

        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.add:
                // Opens the location picker with request code 1, titled with the favorites menu
                // label; the choice comes back in onActivityResult.
                startSelectLocationActivity(activityRequestCode, R.string.menu_favorites);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A cancelled picker returns another result code, and nothing is saved.
        if(resultCode == Activity.RESULT_OK) {
            // The picker returns the chosen location as a JSON string under "SELECTED_LOCATION".
            String selectedLocationAsJSONString = intent.getStringExtra("SELECTED_LOCATION");
            Favorite resultFavorite = null;

            try {
                ItineraireLocation tempLocation = new ItineraireLocation(new JSONObject(selectedLocationAsJSONString));

                // "Current location" has no address yet. The favorite is parked in
                // waitingGPSFavorite, location updates start with this activity as listener, and a
                // cancellable progress dialog appears. The flow continues in onLocation, then
                // loadAddress, then addressFromLocationDidFinish.
                if(tempLocation.isCurrentLocation()) {
                    waitingGPSFavorite = Favorite.createFromLocation(tempLocation);
                    LocationManager.onCreate(this, this);
                    GPSAlert = new ProgressDialog(this);
                    GPSAlert.setCancelable(true);
                    GPSAlert.setMessage(getResources().getString(R.string.gps_loading));
                    // Cancelling the progress dialog stops location updates and drops any pending
                    // address lookup.
                    GPSAlert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            LocationManager.onStop();
                            if (loadingAddressTask != null) {
                                loadingAddressTask.cancel(false);
                            }
                            waitingLatLng = null;
                            waitingGPSFavorite = null;
                        }
                    });
                    GPSAlert.show();
                } else {
                    resultFavorite = Favorite.createFromLocation(tempLocation);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Address favorites go through the rename dialog, which saves them only when
            // confirmed. Stop favorites are saved at once.
            if(resultFavorite != null && activityRequestCode == requestCode) {
                if(resultFavorite.getFavoriteType().equals("type_address")) {
                    AlertDialog alert = createRenameDialog(resultFavorite.getName(), resultFavorite);
                    alert.show();
                } else {
                    FavoritesManager.saveFavorite(this, resultFavorite);
                }
            }
        }
    }

    @Override
    public void onLocation(Location location) {
        // Each new fix starts a fresh address lookup for its coordinates and cancels the previous
        // lookup.
        currentLocation = location;
        waitingLatLng = ItineraireTools.getLatLngFromLocation(currentLocation);
        loadAddress(waitingLatLng);
    }

    @Override
    public void onLastLocation(Location lastLocation) {
        // A last known position is handled exactly like a fresh fix.
        onLocation(lastLocation);
    }

    @Override
    public void onLocationFailed(Integer errorType) {
        // Dismiss loading
        GPSAlert.dismiss();

        // Show alert
        TpgDialogBuilder builder = new TpgDialogBuilder(this);
        // Only the dialogs change here; the generic GPS error text is always shown, whatever
        // errorType is.
        builder.setTitle(this.getString(R.string.error_gps_connection_title));
        builder.setMessage(this.getString(R.string.error_gps_connection_message_default));
        builder.setPositiveButton(R.string.KEY_OK, null);
        builder.create().show();
    }

    @Override
    public void addressFromLocationWillStart() { }

    private void loadAddress(LatLng latLng) {
        // cancel(false) is asked of the previous lookup so a result for an older position does not
        // compete with the new one.
        if (loadingAddressTask != null) {
            loadingAddressTask.cancel(false);
        }

        loadingAddressTask = new AddressFromLocationTask(this, this, latLng);
        loadingAddressTask.execute();
    }

    @Override
    public void addressFromLocationDidFinish(Location location, String address, TpgException exception) {
        // Results arriving while the activity finishes, or after the GPS dialog was cancelled
        // (which nulls waitingGPSFavorite), are dropped.
        if (isFinishing() || waitingGPSFavorite == null) return;

        GPSAlert.dismiss();

        // On success the address and the fix's coordinates become a departure-type location on the
        // waiting favorite, and the rename dialog saves it on confirm. Both branches clear the
        // pending state, so a late callback is ignored by the check above.
        if (exception == null && waitingLatLng != null) {
            // Create ItineraireLocation
            ItineraireLocation tempLocation = ItineraireLocation.createAddress(address, waitingLatLng, ItineraireLocation.LOCATION_TYPE_DEPARTURE);
            waitingGPSFavorite.setLocation(tempLocation);

            AlertDialog alert = createRenameDialog(waitingGPSFavorite.getName(), waitingGPSFavorite);
            alert.show();
            waitingLatLng = null;
            waitingGPSFavorite = null;
        } else {
            // A failed lookup is only logged; the user just sees the progress dialog close.
            Logger.error("FavoritesListActivity : failed to load address", exception);
            waitingLatLng = null;
            waitingGPSFavorite = null;
        }
    }

    /*-- Pour la gestion du rafraichissement et l'ordre de la liste --*/

    /**
     * Refresh de notre liste
     */
    public void refreshFavorites() {
        // Fetch des favoris (stop + adresse)
        this.favorites = new ArrayList<DataOrMessage>();

        // If reading favorites throws, nothing is added, and manageEmptyCases then shows both
        // empty messages.
        try {
            this.favorites.addAll(FavoritesManager.getAllFavorites(this));
        } catch (JSONException e){
            e.printStackTrace();
        }

        // Tri des favoris
        orderFavoritesData();

        // Fetch and add recently used location
        if(this.isForItinerarySearch) {
            // Recents are appended after sorting. orderFavoritesData casts every element to
            // Favorite, and appending afterwards keeps recents below all favorites in their own
            // order.
            List<DataOrMessage> tempList = DataOrMessage.convert(ItineraireDataManager.getRecentlyUsedItems(this, 8));
            if (tempList.size() > 0) {
                this.favorites.addAll(tempList);
            }
        }

        // Gestion des états vides
        manageEmptyCases();

        // Gestion des entêtes
        addSectionSeparators();

        // The adapter receives the fully decorated list, so adapter positions match indices of
        // this.favorites.
        getAdapter().update(this.favorites);
    }

    @Override
    public String getActivityTitle() {
        return getResources().getString(R.string.main_title_favorites);
    }

    /**
     * Obtenir le menu de cette page
     */
    @Override
    public List<Integer> getMenuXmls() {
        List<Integer> menuXmls = new ArrayList<Integer>();
        menuXmls.add(0, R.menu.add);
        return menuXmls;
    }

    /**
     * Gestion des états vides (vide-total ou vide par catégorie).
     */
    private void manageEmptyCases() {

        // The count is taken before any empty message is inserted, so zero means neither favorites
        // nor recents.
        int nbFavorites = this.favorites.size();

        // Création de favoris type "stop" correspondant à un état vide
        Favorite emptyStopsFav = Favorite.createEmptyMessageFavorite(getResources().getString(R.string.favorites_main_empty_stop_info));

        // Création de favoris type "address" correspondant à un état vide
        Favorite emptyAddressFav = Favorite.createEmptyMessageFavorite(getResources().getString(R.string.favorites_main_empty_address_info));

        // On a au moins 1 favoris
        if(nbFavorites > 0){
            // Stays false even when only recents exist; in that case both empty messages and
            // separate headers are used.
            isAllEmpty = false; // Inutile d'afficher un unique séparateur

            // Pas de favoris, seulement des éléments récents
            if(!this.favorites.get(0).getClass().equals(Favorite.class)) {
                // Messages vides en tête pour les deux types de favoris (stops et adresses)
                this.favorites.add(0, emptyStopsFav);
                // Only recents, e.g. [R1, R2], becomes [emptyStops, emptyAddress, R1, R2]. The
                // sort put favorites first, so a non-Favorite at index 0 means there are no
                // favorites at all.
                this.favorites.add(1, emptyAddressFav);
            } else {
                // Cas où le premier élément est une adresse
                if(!((Favorite) this.favorites.get(0)).getFavoriteType().equals("type_stop")) {
                    // On ajoute le message vide d'arrêt ligne 0
                    this.favorites.add(0, emptyStopsFav);
                }

                // S'il n'y a aucune adresse, on ajoute le message vide des adresses avant le premier élément récent (ou à la fin de la liste)
                boolean categoryEmpty = true; // On considère que la catégorie adresse est vide
                // Despite its name, this ends up holding the index of the first non-Favorite row,
                // which is the first recent item.
                int indexFirstAddress = -1;
                // Example [stopA, R1, R2]: stopA is not an address, R1 sets the index to 1, and no
                // address is found, so the message is inserted at 1, giving [stopA, emptyAddress,
                // R1, R2].
                for(int i=0, size=this.favorites.size(); i<size; i++) {
                    Object currentCheckObject = this.favorites.get(i);
                    if(currentCheckObject.getClass().equals(Favorite.class)) {
                        if(((Favorite)currentCheckObject).getFavoriteType().equals("type_address")) {
                            categoryEmpty = false;
                            break;
                        }
                    } else {
                        // Only the first non-Favorite counts; later recents do not move the
                        // insertion point.
                        if(indexFirstAddress == -1) {
                            indexFirstAddress = i;
                        }
                    }
                }
                // For [stopA] with no recents the index stays -1 and the message is appended:
                // [stopA, emptyAddress].
                if(categoryEmpty) {
                    if(indexFirstAddress != -1) {
                        // On l'ajoute avant le premier élément récent
                        this.favorites.add(indexFirstAddress, emptyAddressFav);
                    } else {
                        // On l'ajoute juste ici car il n'y a que des stops ou rien
                        this.favorites.add(emptyAddressFav);
                    }
                }
            }
        } else {
            // Both messages are added in order; addSectionSeparators then puts headers at 0 and 2
            // around them.
            isAllEmpty = true; // Une unique entête  et une unique phrase pour tout vide
            this.favorites.add(emptyStopsFav);
            this.favorites.add(emptyAddressFav);
        }
    }

    /**
     * Trie les favoris selon leur ordre naturel
     */
    private void orderFavoritesData(){
        // Tri des favoris avant de les ajouter à la liste
        if(this.favorites != null && this.favorites.size() > 0) {
            // Liste tampon de tri
            ArrayList<Favorite> listToOrder = new ArrayList<Favorite>();

            // The cast requires the list to hold only favorites here, which holds because recents
            // are appended after this runs.
            for(DataOrMessage d :  this.favorites) {
                listToOrder.add((Favorite)d);
            }

            // Triage
            Collections.sort(listToOrder);

            // Ajout dans notre liste classé
            this.favorites.clear();

            // Favorite's own natural order decides the result. manageEmptyCases treats a non-stop
            // first element as meaning there are no stop favorites.
            this.favorites.addAll(listToOrder);
        }
    }

    /**
     * Ajoute à la liste source les séparateurs de catégorie (passant des arrêts aux adresses et aux recherches récentes)
     */
    private void addSectionSeparators() {
        // Si tout est vide on met juste deux entêtes pour les différents types de favoris (on peut avoir des favris d'adresses et non d'arrêts)
        if(this.isAllEmpty) {

            // [emptyStops, emptyAddress] becomes [stopHeader, emptyStops, emptyAddress] after this
            // line. The next insert at 2 gives [stopHeader, emptyStops, addressHeader,
            // emptyAddress].
            this.favorites.add(0, DataOrMessage.createInfo("stop"));
            this.favorites.add(2, DataOrMessage.createInfo("address"));

        } else {
            // Recherche index pour l'entête des types de localisation
            int indexBeginAddress = -1;
            // Both indices are found before any header is inserted, so every later insert must
            // allow for the shift caused by the ones before it.
            int indexBeginRecent = -1;
            // indexOf finds an equal element, not necessarily this same position, so the index
            // comes from the first match in the list.
            for(Object dom : this.favorites) {

                // Favoris
                if(dom.getClass().equals(Favorite.class)) {
                    // Si c'est la première entrée d'adresses
                    if(((Favorite)dom).getFavoriteType().equals("type_address") && indexBeginAddress == -1) {
                        indexBeginAddress = this.favorites.indexOf(dom);
                    }
                } else { // Items de recherche
                    // Si c'est la première entrée de recent
                    if(dom.getClass().equals(ItineraireSavedItem.class) && indexBeginRecent == -1) {
                        indexBeginRecent = this.favorites.indexOf(dom);
                    }
                }
            }

            // On en gère le placement "conditionné" par l'existance
            // des favoris possibles (indexes, attention entre les arrêts et les adresses ils ne ser pas forcémment à la même place)
            // Ajout de l'entête des entrées de recherches récentes lié à une catégorie
            if(indexBeginAddress != -1 && indexBeginRecent != -1) {
                // Example [stopA, addrB, R1]: address index 1 and recent index 2. Inserting the
                // address header at 1 shifts R1 to 3, which is why the recent header goes at
                // indexBeginRecent + 1, giving [stopA, addressHeader, addrB, recentHeader, R1].
                this.favorites.add(indexBeginAddress, DataOrMessage.createInfo("address"));
                this.favorites.add(indexBeginRecent + 1, DataOrMessage.createInfo("recent"));
            } else {
                // Au moins une catégorie vide
                if(indexBeginAddress != -1 && indexBeginRecent == -1) {
                    // No recents: only the address header is needed before the first address.
                    this.favorites.add(indexBeginAddress, DataOrMessage.createInfo("address"));
                } else if(indexBeginAddress == -1 && indexBeginRecent != -1) {
                    // No address favorite: manageEmptyCases put the empty-address message just
                    // before the first recent. For [stopA, emptyAddress, R1] the recent header
                    // goes at 2, then the address header at 1: [stopA, addressHeader,
                    // emptyAddress, recentHeader, R1].
                    this.favorites.add(indexBeginRecent, DataOrMessage.createInfo("recent"));
                    // This insert comes second, so the earlier insert at indexBeginRecent has not
                    // shifted the target index.
                    this.favorites.add(indexBeginRecent - 1, DataOrMessage.createInfo("address"));
                } else {
                    // Neither addresses nor recents: the empty-address message was appended last,
                    // so the header goes just before it. [stopA, emptyAddress] becomes [stopA,
                    // addressHeader, emptyAddress].
                    this.favorites.add(this.favorites.size() - 1, DataOrMessage.createInfo("address"));
                }
            }

            // Ajout de l'entête des entrées d'arrêts en première place
            this.favorites.add(0, DataOrMessage.createInfo("stop"));
        }
    }

    /*-- Lancement de la recherche d'itinéraire --*/

    private void startSearchItineraireActivity(Favorite favorite) {
        // The favorite's location is passed as a JSON string under "arrivalLocation".
        Intent intent = new Intent(this, ItineraireSearchActivity.class);
        intent.putExtra("arrivalLocation", favorite.getLocation().JSONSerialize().toString());
        startActivity(intent);
    }

    /*-- Lancement de la page des prochains départs --*/

    private void startNextDeparturesActivity(Stop stop) {
        // The departures screen receives the stop by name and id.
        Intent intent = new Intent(this, DeparturesActivity.class);
        intent.putExtra("stopName", stop.getStopName());
        intent.putExtra("stopID", stop.getStopID());
        startActivity(intent);
    }

    /*-- Lancement de la page recherche de lieu --*/

    /**
     * L'activité de recherche de lieu attend en retour un paramètre définissant si l'on a demander une
     * localisation pour un itinéraire ou pour notre liste des favoris.
     *
     * @param requestCode Implémentation d'un code d'appel.
     * @param titleRes Constante de chaîne de caractères avec le titre à afficher
     */
    private void startSelectLocationActivity(int requestCode, int titleRes) {
        // The picker's result, with the same requestCode, is handled in onActivityResult.
        startActivityForResult(ItineraireSelectLocationActivity.getIntentSelectLocation(this, getString(titleRes), true), requestCode);
    }

    /*-- Boite de dialogue suppression --*/

    /**
     * Dialog de suppression d'un favoris
     */
    private AlertDialog createDeleteDialogFavorite(String cleanStopName, final Favorite selectedFavorite) {
        // Confirming removes the favorite and reloads, which rebuilds the list; cancel just closes
        // the dialog.
        TpgDialogBuilder builder = new TpgDialogBuilder(this);
        builder.setCancelable(true);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(R.string.KEY_DELETE);
        builder.setMessage(getResources().getString(R.string.favorite_remove, cleanStopName));

        builder.setPositiveButton(R.string.KEY_OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FavoritesManager.removeFavorite(FavoritesListActivity.this, selectedFavorite);
                loadData(true);
            }
        });
        builder.setNeutralButton(R.string.KEY_CANCEL, null);

        return builder.create();
    }

    /**
     * Dialog de suppression d'un item récent
     */
    private AlertDialog createDeleteDialogRecent(String cleanStopName, final ItineraireSavedItem deletedRecentItem) {
        // Confirming removes the recent item and reloads the list.
        TpgDialogBuilder builder = new TpgDialogBuilder(this);
        builder.setCancelable(true);
        builder.setMessage(getResources().getString(R.string.recent_remove, cleanStopName));

        builder.setPositiveButton(R.string.KEY_OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ItineraireDataManager.removeSavedItem(FavoritesListActivity.this, deletedRecentItem, null);
                loadData(true);
            }
        });
        builder.setNeutralButton(R.string.KEY_CANCEL, null);

        return builder.create();
    }

    /**
     * Dialog pour ajouter un élément recherche récent en favoris
     */
    private AlertDialog createAddToFavoriteDialog(final ItineraireSavedItem recentItemSelected) {
        // Turns a recent item into a favorite, but only if an equal favorite does not already
        // exist.
        TpgDialogBuilder builder = new TpgDialogBuilder(this);
        builder.setCancelable(true);
        builder.setMessage(getResources().getString(R.string.from_recent_to_favorite));

        // This empty listener only makes the builder create a positive button. The real handler is
        // attached once the dialog is shown.
        builder.setPositiveButton(R.string.KEY_OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) { }
        });
        builder.setNeutralButton(R.string.KEY_CANCEL, null);

        // The dialog is kept in a final variable so the button handler below can dismiss it.
        final AlertDialog dialog = builder.create();

        // Le bouton OK est remplacé pour ne fermer le dialog que si le favori n'existe pas déjà
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The button exists only after the dialog is shown. A listener set directly on the
                // view does not close the dialog by itself, so the dialog stays open when the
                // favorite is a duplicate.
                Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A fresh Favorite is built from the recent item's location and checked
                        // against saved favorites before saving.
                        Favorite favorite = Favorite.createFromLocation(recentItemSelected.getLocation());
                        if(FavoritesManager.isFavorite(FavoritesListActivity.this, favorite)) {
                            Toast.makeText(FavoritesListActivity.this, R.string.favorite_already_exist, Toast.LENGTH_LONG).show();
                        } else {
                            FavoritesManager.saveFavorite(FavoritesListActivity.this, favorite);
                            dialog.dismiss();
                            loadData(true);
                        }
                    }
                });
            }
        });

        return dialog;
    }

    /**
     * Dialog de choix entre deux actions
     */
    private AlertDialog createDualChoiceDialog(CharSequence[] array, final AlertDialog renameAlert, final AlertDialog deleteAlert) {
        // Presents the two labels as a list and opens the matching prepared dialog.
        TpgDialogBuilder builder = new TpgDialogBuilder(this);
        builder.setCancelable(true);
        builder.setTitle(getString(R.string.DIRECTIONS_FAVORITE_MODIFY));

        builder.setItems(array, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Index 0 shows the first dialog argument and index 1 the second; any other index
                // does nothing.
                if(item == 0) {
                    renameAlert.show();
                } else if(item == 1) {
                    deleteAlert.show();
                }
            }
        });

        return builder.create();
    }

    /*-- Boite de dialogue de renommage --*/
    /**
     * Dialog permettant de nommer son favoris
     */
    private AlertDialog createRenameDialog(String selectedFavoriteTitle, final Favorite candidateFavorite) {
        // Header with title
        TpgDialogBuilder builder = new TpgDialogBuilder(this);
        // Used both to rename existing address favorites and to name new ones before their first
        // save.
        builder.setTitle(getString(R.string.KEY_RENAME));

        // Dialog
        final EditText favoriteName = new EditText(this);
        // A single EditText is the dialog's whole content, prefilled with the current name.
        favoriteName.setTextColor(getResources().getColor(R.color.text_grey));

        favoriteName.setText(selectedFavoriteTitle);
        favoriteName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        favoriteName.requestFocus();
        // The cursor is placed after the prefilled name so typing appends to it.
        favoriteName.setSelection(favoriteName.getText().length());

        builder.setView(favoriteName);

        // OK Button
        builder.setPositiveButton(R.string.KEY_SAVE, new DialogInterface.OnClickListener() {
            // The typed name is checked first; if a favorite address already matches it, a toast
            // is shown and nothing is saved or renamed.
            public void onClick(DialogInterface dialog, int whichButton) {

                String input = favoriteName.getText().toString();
                // The duplicate check runs on the typed text through isFavoriteAddress.
                if (FavoritesManager.isFavoriteAddress(FavoritesListActivity.this, input)) {
                    Toast.makeText(FavoritesListActivity.this, R.string.favorite_already_exist, Toast.LENGTH_LONG).show();
                } else {
                    // Save current favorite
                    if(!FavoritesManager.isFavoriteAddress(FavoritesListActivity.this, candidateFavorite.getAddress())) {
                        // A candidate whose address is not saved yet (from the picker or GPS) is
                        // saved first, so renameFavorite then has a stored entry to update.
                        FavoritesManager.saveFavorite(FavoritesListActivity.this, candidateFavorite);
                    }
                    renameFavorite(candidateFavorite, input);
                    dialog.dismiss();
                }
            }
        });

        final AlertDialog dialog = builder.create();

        // Clearing these window flags lets the EditText take focus and receive the soft keyboard
        // inside the dialog.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        // Together with the cleared flags, this makes the keyboard open as soon as the dialog
        // appears.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        return dialog;
    }

    private void renameFavorite(Favorite favorite, String newName) {
        // The name is changed on the object itself before it is persisted.
        favorite.setName(newName);
        // The list is reloaded only when the update reports success.
        if(FavoritesManager.updateFavoriteAddress(this, favorite)){
            loadData(true);
        }
    }

    /*-- Gestion webservice --*/

    private AbstractArrayListLoaderCallbacks<Stop> stopsCallbacks = new AbstractArrayListLoaderCallbacks<Stop>() {
        @Override
        public Loader<DatedArrayList<Stop>> buildLoader(int id, Bundle args) {
            // The stops result itself is not read; a successful stops load is what triggers the
            // rebuild, which reads favorites from FavoritesManager.
            return new StopsLoader(FavoritesListActivity.this);
        }

        @Override
        public void onSuccess(DatedArrayList<Stop> result) {
            // The list is filled before the loading indicator is hidden.
            refreshFavorites();
            hideLoading();
        }
    };

    private AbstractArrayListLoaderCallbacks<LineColor> lineColorsCallbacks = new AbstractArrayListLoaderCallbacks<LineColor>() {

        @Override
        public Loader<DatedArrayList<LineColor>> buildLoader(int id, Bundle args) {
            return new LineColorsLoader(FavoritesListActivity.this);
        }

        @Override
        public void onSuccess(DatedArrayList<LineColor> result) {
            // Colors do not change the row list; a redraw is enough to apply them.
            getAdapter().notifyDataSetChanged();
        }

    };

    @Override
    public Intent getUpIntent() {
        return null;
    }
}
