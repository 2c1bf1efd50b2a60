package ch.tpg.android.favorites;

import ch.tpg.android.ContentManager;
import ch.tpg.android.itineraire.data.ItineraireLocation;
import ch.tpg.android.stopslist.Stop;
import ch.tpg.android.templateactivities.dataOrError.DataOrMessage;
import ch.tpg.android.utils.JSONHelper;
import ch.tpg.android.utils.JSONSerializable;

import java.text.Collator;

import org.json.JSONException;
import org.json.JSONObject;

public class Favorite extends DataOrMessage implements JSONSerializable, Comparable<Favorite> {

	private String stopID;
	private String name;
	private String address;
	private String latitude;
	private String longitude;
	
	private boolean empty = false;

	/**
	 * Location of the favorite.
	 * For stops, this contains a stop ID
	 * For addresses, this contains a latitude / longitude
	 * 
	 * This attribute may be null for serialised favorites without a location
	 */
	private ItineraireLocation location;

	public static final String JSON_FAV_SERIALIZATION_NAME = "name";
	public static final String JSON_FAV_SERIALIZATION_ADDRESS = "address";
	public static final String JSON_FAV_SERIALIZATION_ID = "favoriteID";
	public static final String JSON_FAV_SERIALIZATION_LATITUDE = "latitude";
	public static final String JSON_FAV_SERIALIZATION_LONGITUDE = "longitude";
	public static final String JSON_FAV_SERIALIZATION_TYPE = "favoriteType";
	public static final String JSON_FAV_SERIALIZATION_LOCATION = "location";
	
	public static final String TYPE_ADDRESS = "type_address";
	public static final String TYPE_STOP = "type_stop";
	public static final String TYPE_OTHER = "type_other";	//used for displaying an empty message
	private String favoriteType;

	private Favorite(String type) {
		this.favoriteType = type;
	}

	public Favorite(JSONObject jsonObject) {
		this.JSONDeserialize(jsonObject);
	}

	// ----------- GETTERS / SETTERS --------------
	public String getStopID() {return this.stopID;}
	public void setStopID(String stopID) {this.stopID = stopID;}
	/**
	 * Falls back to the address, so message favorites display their message and unnamed addresses
	 * display the address.
	 */
	public String getName() {
		if(this.name != null)
			return this.name;
		else 
			return this.address;
	}
	public void setName(String name) {this.name = name;}
	public String getAddress() {return this.address;}
	public void setAddress(String address) {this.address = address;}
	public String getFavoriteType() {return this.favoriteType;}
	public String getLatitude() {return this.latitude;}
	public void setLatitude(String latitude) {this.latitude = latitude;}
	public String getLongitude() {return this.longitude;}
	public void setLongitude(String longitude) {this.longitude = longitude;}
	
	public ItineraireLocation getLocation() {
		return this.location;
	}
	/**
	 * Overwrites address, coordinates and stop ID from the location, but never the name.
	 */
	public void setLocation(ItineraireLocation location) {
		this.location = location;
		this.address = location.getAddress();
		this.longitude = location.getLongitude();
		this.latitude = location.getLatitude();
		this.stopID = location.getStopId();
	}
	
	public void setEmpty(boolean empty) {
		this.empty = empty;
	}
	
	public boolean isEmpty() {
		return this.empty;
	}
	
	/** Returns an empty favorite with the type "message displaying" */
	public static Favorite createOtherFavorite() {
		return new Favorite(TYPE_OTHER);
	}
	
	/** Returns an empty favorite with the type "message displaying" and the message stored as its address */
	public static Favorite createEmptyMessageFavorite(String message) {
		// The message goes into the address so that getName() returns it.
		Favorite favorite = new Favorite(TYPE_OTHER);
		favorite.setEmpty(true);
		favorite.setAddress(message);
		return favorite;
	}

	public static Favorite createFromStopData(String stopId, String stopName) {
		Favorite favorite = new Favorite(Favorite.TYPE_STOP);
		favorite.setStopID(stopId);
		favorite.setName(stopName);
		return favorite;
	}

	public static Favorite createFromStop(Stop stop) {
		return createFromStopData(stop.getStopID(), stop.getStopName());
	}

	public static Favorite createFromAddress(String address, String addressName) {
		Favorite favorite = new Favorite(Favorite.TYPE_ADDRESS);
		favorite.setAddress(address);
		favorite.setName(addressName);
		return favorite;
	}
	
	/**
	 * Create a favorite from an address or a stop location.
	 * The favorite is of type TYPE_STOP if the p_location.getStop() 
	 * is not null, of type TYPE_ADDRESS otherwise
	 */
	public static Favorite createFromLocation(ItineraireLocation p_location) {
		Favorite favorite;
		// The type follows getStop(), while the stored stop ID comes from getStopId() in
		// setLocation.
		if(p_location.getStop() != null) {
			favorite = new Favorite(Favorite.TYPE_STOP);
		} else {
			favorite = new Favorite(Favorite.TYPE_ADDRESS);
		}
		
		favorite.setLocation(p_location);
		return favorite;
	}

	// ------------ JSON SERIALIZE / JSON DESERIALIZE ---------------
	@Override
	public void JSONDeserialize(JSONObject jsonObject) {
		if (jsonObject != null) {
			this.address = JSONHelper.getStringFromJSON(jsonObject, JSON_FAV_SERIALIZATION_ADDRESS);
			this.stopID = JSONHelper.getStringFromJSON(jsonObject, JSON_FAV_SERIALIZATION_ID);
			this.latitude = JSONHelper.getStringFromJSON(jsonObject, JSON_FAV_SERIALIZATION_LATITUDE);
			// Location is applied after the flat fields, so its address, coordinates and stop ID
			// overwrite the values just read; only the name keeps its serialised value.
			this.longitude = JSONHelper.getStringFromJSON(jsonObject, JSON_FAV_SERIALIZATION_LONGITUDE);
			this.favoriteType = JSONHelper.getStringFromJSON(jsonObject, JSON_FAV_SERIALIZATION_TYPE);
			this.name = JSONHelper.getStringFromJSON(jsonObject, JSON_FAV_SERIALIZATION_NAME);
			
			
			try {
				String locationString = JSONHelper.getStringFromJSON(jsonObject, JSON_FAV_SERIALIZATION_LOCATION);
				if (locationString != null) {
					this.setLocation(new ItineraireLocation(new JSONObject(locationString)));

				} else {
					//No serialized location: if the favorite has a stop ID,
					//we rebuild the location from the stop information
					if (this.stopID != null) {
						// Older entries may carry only a stop ID. The location is rebuilt with the
						// favorite's name as its address and coordinates looked up from the stop
						// ID.
						ItineraireLocation location = new ItineraireLocation(ItineraireLocation.LOCATION_TYPE_NONE);
						location.setAddress(this.name, false);
						location.setStopId(this.stopID);

						location.setLatLng(ContentManager.getLocationForCommersialStopId(this.stopID));
						this.setLocation(location);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public JSONObject JSONSerialize() {
		JSONObject jsonObject = new JSONObject();
		try {

			// org.json drops a key whose value is null, so unset fields are left out of the
			// output.
			jsonObject.put(JSON_FAV_SERIALIZATION_NAME, this.name);
			jsonObject.put(JSON_FAV_SERIALIZATION_ADDRESS, this.address);
			jsonObject.put(JSON_FAV_SERIALIZATION_ID, this.stopID);
			jsonObject.put(JSON_FAV_SERIALIZATION_LATITUDE, this.latitude);
			jsonObject.put(JSON_FAV_SERIALIZATION_LONGITUDE, this.longitude);
			jsonObject.put(JSON_FAV_SERIALIZATION_TYPE, this.favoriteType);
			if(this.location != null)
				jsonObject.put(JSON_FAV_SERIALIZATION_LOCATION, this.location.JSONSerialize().toString());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * Stops register by stop ID, addresses by display name; TYPE_OTHER gives null.
	 */
	public String getRegisterID() {
		if (this.favoriteType.equals(Favorite.TYPE_STOP))
			return this.stopID;
		else if (this.favoriteType.equals(Favorite.TYPE_ADDRESS))
			return this.getName();
		
		return null;
	}
	
	/** Returns the associated stop from ContentManager */
	public Stop getStop() {
		if(this.stopID != null)
			return ContentManager.getStop(this.stopID);
		else
			// Without a stop ID there is no associated stop
			return null;
	}

	/**
	 * We suppose that there will be no favorite of stop type and favorite of
	 * address type with the same name: there should be no address "stop1" and a
	 * stop which name is "stop1"
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || this.getClass() != o.getClass()) 
			return false;
		
		// Two stops are compared by their id only
		if(this.getFavoriteType().equals(TYPE_STOP) && ((Favorite) o).getFavoriteType().equals(TYPE_STOP)) {
			return this.getStopID().equals(((Favorite) o).getStopID());
		}
		
		// We test if they have the same name
		if(!this.getName().equals(((Favorite) o).getName()))
			return false;
		
		return true;
	}

	/**
	 * Consistent with equals: stops hash by their id, other favorites by their name
	 */
	@Override
	public int hashCode() {
		if (TYPE_STOP.equals(this.favoriteType))
			return this.stopID != null ? this.stopID.hashCode() : 0;
		String favoriteName = this.getName();
		return favoriteName != null ? favoriteName.hashCode() : 0;
	}

	@Override
	public int compareTo(Favorite another) {
		Collator collator = Collator.getInstance();
		// PRIMARY ignores case and accents, so "Gare" and "gare" compare as 0.
		collator.setStrength(Collator.PRIMARY);
		
		// Stops come before addresses
		if (this.favoriteType.equals(TYPE_ADDRESS)) {
			if (another.getFavoriteType().equals(TYPE_STOP))
				return 1;
		} else if (another.getFavoriteType().equals(TYPE_ADDRESS)) {
			return -1;
		}
		
		return collator.compare(this.getName(), another.getName());
	}


}
