/*
 * Adapter for a searchable list that mixes section headers, favourite stops, favourite addresses
 * and recent itinerary items. getItemViewTypeExtra sorts each row into one of the TYPE_ constants,
 * getViewData builds a fresh view for that type, and getSearchValue supplies the text the search
 * filter matches against. Message rows act as headers, and their message text picks the header
 * label.
 */
package ch.tpg.android.itineraire.favorites;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.tpg.android.R;
import ch.tpg.android.favorites.Favorite;
import ch.tpg.android.itineraire.data.ItineraireSavedItem;
import ch.tpg.android.lines.LinesView;
import ch.tpg.android.stopslist.Stop;
import ch.tpg.android.templateactivities.SearchableAdapter;
import ch.tpg.android.templateactivities.dataOrError.DataOrMessage;
import ch.tpg.android.utils.TalkBackHelper;

public class ItineraireFavoritesListAdapter extends SearchableAdapter<DataOrMessage> {

	/**
	 * View types returned by getItemViewTypeExtra; TYPE_EMPTY is a negative sentinel outside the 0
	 * to 3 range.
	 */
	public static final int TYPE_STOP = 0;
	public static final int TYPE_ADDRESS = 1;
	public static final int TYPE_SEPARATOR = 2;
	public static final int TYPE_RECENT = 3;

	public static final int TYPE_EMPTY = -777;

	/**
	 * Message values on header rows; only VALUE_ADDRESS is tested in this adapter.
	 */
	public static final String VALUE_STOP = "stop";
	public static final String VALUE_ADDRESS = "address";
	public static final String VALUE_RECENT = "recent";

	public ItineraireFavoritesListAdapter(Activity activity) {
		super(activity);
	}

	@Override
	public String getEmptyListMessage() {
		// Returning null means this adapter supplies no empty-list message.
		return null;
	}

	@Override
	public int getViewTypeCountExtra() {
		// Declares five extra view types to the base class.
		return 5;
	}

	@Override
	public int getItemViewTypeExtra(DataOrMessage item) {
		// Order matters: messages become headers before any Favorite check. A Favorite whose type
		// string is neither "type_stop" nor "type_address" and which is not empty falls through to
		// TYPE_RECENT, as does any other item.
		if (item.isMessage())
			return TYPE_SEPARATOR;
		
		if (item instanceof Favorite) {
			Favorite thisFavorite = (Favorite) item;
			
			if(thisFavorite.getFavoriteType().equals("type_stop"))
				 return TYPE_STOP;
			else if(thisFavorite.getFavoriteType().equals("type_address"))
				return TYPE_ADDRESS;
			else if(thisFavorite.isEmpty())
				return TYPE_EMPTY;
		}

		return TYPE_RECENT;
	}

	@Override
	public View getViewData(int position, View convertView, ViewGroup parent) {

		Favorite thisFavorite;

		View itemLayout = convertView;
		// Row views are inflated anew in each branch rather than reused from convertView.
		int type = getItemViewType(position);
		
		if (type ==TYPE_SEPARATOR) 
		{
			itemLayout = getLayoutInflater().inflate(R.layout.itineraire_location_header_cell, null);
			TextView textView = (TextView) itemLayout.findViewById(R.id.itineraire_location_header_cell_name);
			String key = getItem(position).getMessage();

			// The row at position 0 always gets the stop label whatever its message; a message
			// equal to "address" gets the address label, and any other message gets the history
			// label.
			if (position == 0)
				textView.setText(getActivity().getString(R.string.separator_stop_text));
			else if (key.equals(VALUE_ADDRESS))
				textView.setText(getActivity().getString(R.string.separator_address_text));
			else
				textView.setText(getActivity().getString(R.string.main_title_historique));
		}
		
		else if (type ==TYPE_STOP) 
		{
			thisFavorite = (Favorite) getItem(position);
			
			itemLayout = configureCellForStop(convertView, thisFavorite.getStop());
		}
		
		else if (type ==TYPE_ADDRESS || type == TYPE_EMPTY) 
		{
			// Address and empty favourites share one layout, and the "go" text is hidden for both.
			itemLayout = getLayoutInflater().inflate(R.layout.favorites_addresslist_cell, null);

			thisFavorite = (Favorite) getItem(position);
			
			TextView TXTaddress = (TextView) itemLayout.findViewById(R.id.favorite_address_txt);
			TextView TXTname = (TextView) itemLayout.findViewById(R.id.favorite_name_txt);
			TextView TXTjustAddress = (TextView) itemLayout.findViewById(R.id.favorite_just_address_txt);
			TextView TXTgo = (TextView) itemLayout.findViewById(R.id.favorite_go_txt);
			TXTgo.setVisibility(View.GONE);

			// An empty favourite shows only its address, in the single-line field, and returns
			// early.
			if(type == TYPE_EMPTY)
			{		
				TXTname.setVisibility(View.GONE);
				TXTaddress.setVisibility(View.GONE);
				TXTjustAddress.setVisibility(View.VISIBLE);
				TXTjustAddress.setText(thisFavorite.getAddress());
				return itemLayout;
			}
			
			// When name and address are equal, one line is enough; otherwise name and address get
			// separate lines.
			if(thisFavorite.getName().equals(thisFavorite.getAddress()))
			{		
				TXTname.setVisibility(View.GONE);
				TXTaddress.setVisibility(View.GONE);
				TXTjustAddress.setVisibility(View.VISIBLE);
				TXTjustAddress.setText(thisFavorite.getName());
			}
			else
			{
				TXTname.setVisibility(View.VISIBLE);
				TXTaddress.setVisibility(View.VISIBLE);
				TXTjustAddress.setVisibility(View.GONE);
				TXTname.setText(thisFavorite.getName());
				TXTaddress.setText(thisFavorite.getAddress());
			}
		}
		else if (type == TYPE_RECENT) //Recent
		{
			ItineraireSavedItem thisRecent = (ItineraireSavedItem) getItem(position);
			
			// A recent item tied to a stop reuses the stop cell; otherwise it gets a single line
			// with its name.
			if(thisRecent.getLocation().getStop() != null)
				itemLayout = configureCellForStop(convertView, thisRecent.getLocation().getStop());
			else
			{
				itemLayout = getLayoutInflater().inflate(R.layout.favorites_addresslist_cell, null);

				TextView TXTaddress = (TextView) itemLayout.findViewById(R.id.favorite_address_txt);
				TextView TXTname = (TextView) itemLayout.findViewById(R.id.favorite_name_txt);
				TextView TXTjustAddress = (TextView) itemLayout.findViewById(R.id.favorite_just_address_txt);
				TextView TXTgo = (TextView) itemLayout.findViewById(R.id.favorite_go_txt);
				TXTgo.setVisibility(View.GONE);

				TXTaddress.setVisibility(View.GONE);
				TXTname.setVisibility(View.GONE);
				TXTjustAddress.setVisibility(View.VISIBLE);
				TXTjustAddress.setText(thisRecent.getName());
			}		
		}
		
		return itemLayout;	
	}
	
	/**
	 * convertView is not used: a new stop cell is inflated each time with the distance field
	 * hidden, and with a null stop the name, lines and TalkBack description stay unset.
	 */
	private View configureCellForStop(View convertView, Stop stop) {
		View convertViewNew;
		convertViewNew = getLayoutInflater().inflate(R.layout.stopslist_cell, null);

		TextView nomArret = (TextView) convertViewNew.findViewById(R.id.stoplist_cell_stopname);
		TextView distance = (TextView) convertViewNew.findViewById(R.id.stoplist_cell_distance);
		LinesView linesView = (LinesView) convertViewNew.findViewById(R.id.stoplist_cell_lignes);
		distance.setVisibility(View.GONE);
		
		if (stop != null) {
			nomArret.setText(stop.getStopName());
			linesView.update(stop.getLines());
			convertViewNew.setContentDescription(TalkBackHelper.getStopToText(getActivity(), stop, false));
		}

		return convertViewNew;
	}

	@Override
	public String getSearchValue(DataOrMessage item) {
		if ("CL".equals(item))
			return "";
		// Favorites are searched by name, saved itinerary items by their search string, and
		// anything else by toString.
		if (item instanceof Favorite) {
			Favorite favorite = (Favorite) item;
			return favorite.getName();
		}
		if (item instanceof ItineraireSavedItem) {
			return ((ItineraireSavedItem) item).getSearchString();
		}
		return item.toString();
	}
}
