/*
 * Models one saved itinerary place and converts it to and from JSON: a location plus a type
 * (unsaved, history or favorite), a last-used date, a name and an address. Setters that change
 * name, address or location clear a cached search string, which getSearchString rebuilds on
 * demand. Equality and hashing look only at the location. Ordering puts favorites first and then
 * compares text. createFrom turns loosely typed objects into items, and setFavorite writes the
 * change through ItineraireDataManager.
 */
package ch.tpg.android.itineraire.data;

import android.content.Context;

import ch.tpg.android.itineraire.ItineraireDataManager;
import ch.tpg.android.itineraire.ItineraireTools;
import ch.tpg.android.templateactivities.dataOrError.DataOrMessage;
import ch.tpg.android.utils.JSONHelper;
import ch.tpg.android.utils.JSONSerializable;
import ch.tpg.android.utils.Logger;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ItineraireSavedItem extends DataOrMessage implements JSONSerializable, Comparable<ItineraireSavedItem>
{	
	public static final String JSON_SERIALIZATION_KEY_LASTUSED = "lastUsed";
	public static final String JSON_SERIALIZATION_KEY_NAME = "name";	
	public static final String JSON_SERIALIZATION_KEY_ADDRESS = "address";
	public static final String JSON_SERIALIZATION_KEY_DEPARTURELOCATION = "location";
	public static final String JSON_SERIALIZATION_KEY_ITEMTYPE = "itemType";

	public static final int ITINERAIRE_SAVED_ITEM_TYPE_UNSAVED = -1;
	public static final int ITINERAIRE_SAVED_ITEM_TYPE_HISTORY = 0;
	public static final int ITINERAIRE_SAVED_ITEM_TYPE_FAVORITE = 1;	

	private int itemType;
	private Date lastUsed;
	private String name;
	private String address;
	
	private ItineraireLocation location;


	private String searchText = null;
	
	/**
	 * Name is assigned before setLocation, so non-empty text keeps the location's address from
	 * being copied into address.
	 */
	public ItineraireSavedItem(ItineraireLocation location, int itemType, Date lastUsed, String text){
		this.itemType = itemType;
		setLastUsed(lastUsed);
		this.name = text;
		resetSearchText();
		setLocation(location);
	}

	public ItineraireSavedItem(JSONObject json){
		JSONDeserialize(json);
		resetSearchText();
	}
			
	public boolean hasLocation(){
		return location!=null;
	}
	
	public ItineraireLocation getLocation() {
		return location;
	}

	public void setLocation(ItineraireLocation location) {
		this.location = location;
		// Address is derived only while name and address are both empty. With no name and a
		// location address "Rue X", address becomes "Rue X"; a non-empty name or address is never
		// overwritten.
		if(location!=null && ((name==null || name.length()==0) && (address==null || address.length()==0))){
			address = location.getAddress();
			resetSearchText();
		}
	}

	public int getItemType() {
		return itemType;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}
	
	public void setFavorite(Context c, boolean isFavorite) {
		if(isFavorite){
			itemType = ITINERAIRE_SAVED_ITEM_TYPE_FAVORITE;
		} else {
			itemType = ITINERAIRE_SAVED_ITEM_TYPE_HISTORY;
		}
		// The type is changed before saving so the stored copy carries the new type.
		ItineraireDataManager.saveItem(c, this, true);
	}

	public boolean isFavorite() {
		return itemType == ITINERAIRE_SAVED_ITEM_TYPE_FAVORITE;
	}

	public boolean isSaved() {
		return itemType != ITINERAIRE_SAVED_ITEM_TYPE_UNSAVED;
	}

	public Date getLastUsed() {
		return lastUsed;
	}
	
	public boolean hasLastUsed(){
		return lastUsed != null;
	}

	public void setLastUsed(Date lastUsed) {
		this.lastUsed = lastUsed;
	}

	public String getName() {
		return name;
	}

	public void setName(String text) {
		this.name = text;
		resetSearchText();
	}
	
	public boolean hasName(){
		return name!=null && name.length()>0;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
		resetSearchText();
	}
	
	public boolean hasAddress(){
		return address!=null && address.length()>0;
	}
	
	@Override
	public void JSONDeserialize(JSONObject json) {
		if (json != null) {
			// setLocation runs before name is read, so whether the address is copied depends on
			// the name already held, which is null when called from the JSON constructor; address
			// has no JSON key of its own.
			JSONObject locationJSON  = JSONHelper.getJSONObjectFromJSON( json, ItineraireSavedItem. JSON_SERIALIZATION_KEY_DEPARTURELOCATION);
			location = locationJSON != null?new ItineraireLocation(locationJSON):null;
			setLocation(location);
			itemType = JSONHelper.getInt(json, ItineraireSavedItem.JSON_SERIALIZATION_KEY_ITEMTYPE);
			setLastUsed(ItineraireTools.getDateFromJSON(json,ItineraireSavedItem.JSON_SERIALIZATION_KEY_LASTUSED));
			name  =  JSONHelper.getStringFromJSON(json, JSON_SERIALIZATION_KEY_NAME);
		}
	}

	@Override
	public JSONObject JSONSerialize() {
		// Keys written are location (only when present), type, last-used date and name, so a
		// reloaded item gets its address from the location.
		JSONObject json = new JSONObject();
		try {
			if (location != null) {
				json.put(ItineraireSavedItem.JSON_SERIALIZATION_KEY_DEPARTURELOCATION, location.JSONSerialize());
			}
			json.put(ItineraireSavedItem.JSON_SERIALIZATION_KEY_ITEMTYPE, itemType);
			json.put(ItineraireSavedItem.JSON_SERIALIZATION_KEY_LASTUSED, ItineraireTools.getDateAsString(lastUsed));
			json.put(ItineraireSavedItem.JSON_SERIALIZATION_KEY_NAME, name);
		} catch (JSONException e) {
			Logger.error("JSONSerialize Exception: ", e);
		}
		return json;
	}
	

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only location feeds the hash, matching equals, so items at one location with different
		// names or types count as duplicates in sets and maps.
		result = prime * result + ((location == null) ? 0 : location.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ItineraireSavedItem other = (ItineraireSavedItem) obj;
		if (location == null) {
			if (other.location != null)
				return false;
		} else if (!location.equals(other.location))
			return false;
		return true;
	}
	
	public String getSearchString(){
		// Built lazily as the name, then a space and the address, each part only if non-empty.
		// Name "Home" and address "Gare" give "Home Gare", an empty name gives " Gare", and both
		// empty give "".
		if(searchText==null) {
			searchText = hasName()?getName():"";
			searchText+=hasAddress()?" "+getAddress():"";
		}
		return searchText;
	}
	
	private void resetSearchText(){
		searchText = null;
	}

	public static ItineraireSavedItem createFrom(Context context, Object uncheckedObject) {
		// Null input gives null and an existing item is returned as is. A location, or anything
		// ItineraireLocation.createFrom accepts, becomes an unsaved item named by its display
		// text. Anything else is logged and yields null.
		ItineraireSavedItem result = null;
		if(uncheckedObject == null){
			result =  null;
		} else if(uncheckedObject instanceof ItineraireSavedItem){
			result = (ItineraireSavedItem)uncheckedObject;
		} else {
			ItineraireLocation loc = uncheckedObject instanceof ItineraireLocation?(ItineraireLocation)uncheckedObject:ItineraireLocation.createFrom(uncheckedObject);
			if(loc!=null){
				result = new ItineraireSavedItem(loc, ITINERAIRE_SAVED_ITEM_TYPE_UNSAVED, null, loc.getDisplayText(context));
			} else {
				Logger.warn("UNABLE TO CONVERT OBJECT TO SAVED ITEM "+uncheckedObject.getClass().getSimpleName());
			}
		}
		return result;
	}

	@Override
	public int compareTo(ItineraireSavedItem another) {
		// Favorites sort before non-favorites.
		if(this.isFavorite() && !another.isFavorite()){
			return -1;
		} else if(!this.isFavorite() && another.isFavorite()){
			return 1;
		} else {
			// On a tie, name, address and search string are joined and compared. Null parts
			// join as the text "null". This order is independent of equals.
			return (name+address+getSearchString()).compareTo(another.name+another.address+another.getSearchString());
		}

	}

}
