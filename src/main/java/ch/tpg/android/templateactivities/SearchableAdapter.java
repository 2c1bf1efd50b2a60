/*
 * Adds text filtering to UpdatableAdapter by keeping the full list in originalData and giving the
 * base class only the items that match the current search terms. update stores a new full list and
 * reruns the current search. search normalizes the terms and filters by index through isValid,
 * which checks each term against the subclass's getSearchValue. clearSearch displays the full list
 * again. With openIfSingleResult, a single match starts DeparturesActivity for that stop and no
 * match shows a dialog instead of changing the list.
 */
package ch.tpg.android.templateactivities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.widget.TextView;

import ch.tpg.android.R;
import ch.tpg.android.departures.DeparturesActivity;
import ch.tpg.android.stopslist.Stop;
import ch.tpg.android.templateactivities.dataOrError.DataOrMessage;
import ch.tpg.android.utils.Logger;
import ch.tpg.android.utils.Tools;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

@SuppressWarnings("all")
public abstract class SearchableAdapter<T extends DataOrMessage>  extends UpdatableAdapter<T> {

    /**
     * Full unfiltered list from the last update call; the base class holds only what is displayed,
     * which is this list or a filtered copy of it.
     */
    private List<T> originalData = null;
    /**
     * Normalized search terms; null or empty means no search is active, and an item matching any
     * one term passes the filter.
     */
    private List<String> searched = null;

    public SearchableAdapter(Activity activity) {
        super(activity);
    }

    /**
     * Wraps one term in a list for the list overload; a null text is only logged and changes
     * neither the terms nor the display.
     */
    public void search(String searchText, boolean openIfSingleResult) {
        if(searchText == null) {
            Logger.warn("searchText null!");
            return;
        }
        final List<String> searched = new ArrayList<>();
        searched.add(searchText);
        search(searched, openIfSingleResult);
    }

    /**
     * Replaces the terms with normalized copies, or with null for a null or empty list, then
     * rebuilds the displayed list from originalData.
     */
    public void search(List<String> searching, boolean openIfSingleResult){
        if(searching != null && !searching.isEmpty()) {
            searched = new ArrayList<>();
            for(String searchtxt : searching) {
                searched.add(Tools.normalize(searchtxt));
            }
        }
        else {
            searched = null;
        }

        if(isSearching()) {
            List<T> filtered = new ArrayList();
            // Filters by index over the full list; an item whose view type is in
            // getAlwaysDisplayedViewTypes is kept even when isValid rejects it.
            for(int i=0; i<getTotalCount(); i++){
                if(getAlwaysDisplayedViewTypes().contains(getItemViewType(
                        getTotalItem(i)))
                        || isValid(getTotalItem(i))) {
                    filtered.add(getTotalItem(i));
                }
            }
            // This branch changes the displayed list. With openIfSingleResult, it opens one
            // match, warns on none, and displays the filtered list for two or more.
            if(!openIfSingleResult || filtered.size() > 1) {
                super.update(filtered);
            }
            else if(openIfSingleResult && filtered.size() == 1){
                // The single match is cast to Stop, so this path expects stop items; this branch
                // leaves the displayed list unchanged, and a null stop or stop ID returns before
                // notifyDataSetChanged.
                Stop stop = (Stop) filtered.get(0);
                if (stop == null || stop.getStopID() == null) {
                    Logger.warn("onListItemClicked: stop or stopID null!");
                    return;
                }
                Intent toDepartures = new Intent(getActivity(), DeparturesActivity.class);
                toDepartures.putExtra("stopName", stop.getStopName());
                toDepartures.putExtra("stopID", stop.getStopID());
                getActivity().startActivity(toDepartures);
            }
            else if(openIfSingleResult && filtered.size() == 0) {
                TpgDialogBuilder dialogbuilder = new TpgDialogBuilder(getContext());
                dialogbuilder.setTitle(R.string.no_stops_found);
                // searched is non-null here because isSearching held, and only its first term is
                // quoted in the message.
                dialogbuilder.setMessage(getContext().getString(R.string.no_stops_found_for_text) + searched.get(0));
                dialogbuilder.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alert = dialogbuilder.show();

                ((TextView) alert.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
            }
        }
        else {
            super.update(originalData);
        }
        // Runs after every branch except the early return above, including the one that only
        // starts DeparturesActivity.
        notifyDataSetChanged();
    }

    @Override
    public void update(List<T> data) {
        this.originalData = data;
        search(searched, false);
    }

    public List<T> getOriginalData() {
        return originalData;
    }

    /**
     * While searching, the base count is the filtered size; otherwise the full list is displayed
     * and its size is returned.
     */
    public int getCount() {
        return isSearching() ? super.getCount() : getTotalCount();
    }

    public int getTotalCount() {
        return originalData == null ? 0 : originalData.size();
    }

    /**
     * Indexes the full list, not the displayed one; returns null when no data was given, and an
     * out-of-range index is passed on to List.get.
     */
    public T getTotalItem(int i) {
        return originalData == null ? null : originalData.get(i);
    }

    /** Retourne la liste des textes recherchés (normalisés). */
    public List<String> getSearched() {
        return searched;
    }

    /**
     * Empties the term list in place, so isSearching turns false and a list got from getSearched
     * is emptied too.
     */
    public void clearSearch() {
        if(searched != null) searched.clear();
        super.update(originalData);
        notifyDataSetChanged();
    }

    public boolean isSearching() {
        return searched != null && searched.size() > 0;
    }

    /*
     * methods that extending classes can override
     */

    public boolean isValid(T data) {
        // Null data or a null search value is always rejected; with no search, everything else is
        // accepted. Terms shorter than two characters are skipped. A term with spaces matches only
        // when each of its words is found in the normalized value, and any other term must be
        // found whole. One matching term is enough. Example: terms ["ab cd", "x"] accept a value
        // whose normalized form contains both "ab" and "cd", in any order; "x" never matches.
        if(data != null && getSearchValue(data) != null) {
            if (isSearching()) {
                for (String searching : getSearched()) {

                    if (searching.length() > 1) {
                        if(searching.contains(" ")) {
                            String[] split = searching.split(" ");
                            boolean contains = true;
                            for(String word : split) {
                                contains &= Tools.normalize(getSearchValue(data)).contains(word.toLowerCase());
                            }
                            if(contains) {
                                return true;
                            }
                        }
                        else {
                            if (Tools.normalize(getSearchValue(data)).contains(searching.toLowerCase())) {
                                return true;
                            }
                        }
                    }
                }
                return false;
            } else {
                return true;
            }
        }
        else {
            return false;
        }
    }

    /**
     * View types returned here bypass the text filter in search; the default empty set makes every
     * row pass isValid.
     */
    public HashSet<Integer> getAlwaysDisplayedViewTypes() {
        return new HashSet<Integer>();
    }

    /**
     * Text the terms are matched against, passed through Tools.normalize before each contains
     * check.
     */
    public abstract String getSearchValue(T data);

}
