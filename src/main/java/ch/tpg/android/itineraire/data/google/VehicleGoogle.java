/*
 * Describes the vehicle of a transit line, with its icon URL, name and type, and maps the type to
 * a drawable to display. Type codes are matched, ignoring case, against a table of Google vehicle
 * codes and TALNOLOR codes, and each match has a parallel drawable entry. An unknown, empty or
 * null type falls back to the bus drawable. getIconResource caches the result after its first
 * call. JSONDeserialize gives protocol-less icon URLs an http prefix before they are stored and
 * written back by JSONSerialize.
 */
package ch.tpg.android.itineraire.data.google;

import ch.tpg.android.R;
import ch.tpg.android.utils.JSONHelper;
import ch.tpg.android.utils.JSONSerializable;
import ch.tpg.android.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class VehicleGoogle implements JSONSerializable {
    public static final String JSON_SERIALIZATION_KEY_ICON = "iconUrl";
    public static final String JSON_SERIALIZATION_KEY_NAME = "name";
    public static final String JSON_SERIALIZATION_KEY_TYPE = "type";

    private String iconUrl;
    private String name;
    private String type;

    /**
     * cache for best-matching icon res ID
     * computed on first use of {@link #getIconResource()}
     */
    private int iconResource = -1;

    /**
     * codes google
     * Indicates the type of vehicle used on a transit step that includes transit information.
     */
    private static final String GOOGLE_VEHICLE_TYPE_RAIL = "RAIL";
    private static final String GOOGLE_VEHICLE_TYPE_METRO_RAIL = "METRO_RAIL";
    private static final String GOOGLE_VEHICLE_TYPE_SUBWAY = "SUBWAY";
    private static final String GOOGLE_VEHICLE_TYPE_TRAM = "TRAM";
    private static final String GOOGLE_VEHICLE_TYPE_MONORAIL = "MONORAIL";
    private static final String GOOGLE_VEHICLE_TYPE_HEAVY_RAIL = "HEAVY_RAIL";
    private static final String GOOGLE_VEHICLE_TYPE_COMMUTER_TRAIN = "COMMUTER_TRAIN";
    private static final String GOOGLE_VEHICLE_TYPE_HIGH_SPEED_TRAIN = "HIGH_SPEED_TRAIN";
    private static final String GOOGLE_VEHICLE_TYPE_BUS = "BUS";
    private static final String GOOGLE_VEHICLE_TYPE_INTERCITY_BUS = "INTERCITY_BUS";
    private static final String GOOGLE_VEHICLE_TYPE_TROLLEYBUS = "TROLLEYBUS";
    private static final String GOOGLE_VEHICLE_TYPE_SHARE_TAXI = "SHARE_TAXI";
    private static final String GOOGLE_VEHICLE_TYPE_FERRY = "FERRY";
    private static final String GOOGLE_VEHICLE_TYPE_CABLE_CAR = "CABLE_CAR";
    private static final String GOOGLE_VEHICLE_TYPE_GONDOLA_LIFT = "GONDOLA_LIFT";
    private static final String GOOGLE_VEHICLE_TYPE_FUNICULAR = "FUNICULAR";
    private static final String GOOGLE_VEHICLE_TYPE_OTHER = "OTHER";

    /**
     * codes talnolor
     */
    private static final String TALNOLOR_VEHICLE_TYPE_ICE = "TALNOLOR_ICE";
    private static final String TALNOLOR_VEHICLE_TYPE_IC = "TALNOLOR_IC";
    private static final String TALNOLOR_VEHICLE_TYPE_IR_D = "TALNOLOR_IR_D";
    private static final String TALNOLOR_VEHICLE_TYPE_RE_RB = "TALNOLOR_RE_RB";
    private static final String TALNOLOR_VEHICLE_TYPE_SHIP = "TALNOLOR_SHIP";
    private static final String TALNOLOR_VEHICLE_TYPE_S = "TALNOLOR_S";
    private static final String TALNOLOR_VEHICLE_TYPE_BUS = "TALNOLOR_BUS";
    private static final String TALNOLOR_VEHICLE_TYPE_AERIAL = "TALNOLOR_AERIAL";
    private static final String TALNOLOR_VEHICLE_TYPE_TRAM = "TALNOLOR_TRAM";
    private static final String TALNOLOR_VEHICLE_TYPE_METRO = "TALNOLOR_METRO";

    /**
     * GOOGLE_VEHICLE_TYPES and GOOGLE_VEHICLE_ICON_RESOURCES are parallel arrays of 27 entries
     * each, so index i of one matches index i of the other. Adding a type requires adding its
     * drawable at the same position.
     */
    private static final String[] GOOGLE_VEHICLE_TYPES = {
            GOOGLE_VEHICLE_TYPE_RAIL,
            GOOGLE_VEHICLE_TYPE_METRO_RAIL,
            GOOGLE_VEHICLE_TYPE_SUBWAY,
            GOOGLE_VEHICLE_TYPE_TRAM,
            GOOGLE_VEHICLE_TYPE_MONORAIL,
            GOOGLE_VEHICLE_TYPE_HEAVY_RAIL,
            GOOGLE_VEHICLE_TYPE_COMMUTER_TRAIN,
            GOOGLE_VEHICLE_TYPE_HIGH_SPEED_TRAIN,
            GOOGLE_VEHICLE_TYPE_BUS,
            GOOGLE_VEHICLE_TYPE_INTERCITY_BUS,
            GOOGLE_VEHICLE_TYPE_TROLLEYBUS,
            GOOGLE_VEHICLE_TYPE_SHARE_TAXI,
            GOOGLE_VEHICLE_TYPE_FERRY,
            GOOGLE_VEHICLE_TYPE_CABLE_CAR,
            GOOGLE_VEHICLE_TYPE_GONDOLA_LIFT,
            GOOGLE_VEHICLE_TYPE_FUNICULAR,
            GOOGLE_VEHICLE_TYPE_OTHER,
            TALNOLOR_VEHICLE_TYPE_ICE,
            TALNOLOR_VEHICLE_TYPE_IC,
            TALNOLOR_VEHICLE_TYPE_IR_D,
            TALNOLOR_VEHICLE_TYPE_RE_RB,
            TALNOLOR_VEHICLE_TYPE_SHIP,
            TALNOLOR_VEHICLE_TYPE_S,
            TALNOLOR_VEHICLE_TYPE_BUS,
            TALNOLOR_VEHICLE_TYPE_AERIAL,
            TALNOLOR_VEHICLE_TYPE_TRAM,
            TALNOLOR_VEHICLE_TYPE_METRO
    };
    /**
     * associated resources for {@link #GOOGLE_VEHICLE_TYPES}
     */
    private static final int[] GOOGLE_VEHICLE_ICON_RESOURCES = {
            R.drawable.itineraire_transport_type_train,
            R.drawable.itineraire_transport_type_tram,
            R.drawable.itineraire_transport_type_tram,
            R.drawable.itineraire_transport_type_tram,
            R.drawable.itineraire_transport_type_train,
            R.drawable.itineraire_transport_type_train,
            R.drawable.itineraire_transport_type_train,
            R.drawable.itineraire_transport_type_train,
            R.drawable.itineraire_transport_type_bus,
            R.drawable.itineraire_transport_type_bus,
            R.drawable.itineraire_transport_type_bus,
            R.drawable.itineraire_transport_type_bus,
            R.drawable.itineraire_transport_type_ferry,
            R.drawable.itineraire_transport_type_train,
            R.drawable.itineraire_transport_type_bus,
            R.drawable.itineraire_transport_type_bus,
            R.drawable.itineraire_transport_type_bus,
            R.drawable.itineraire_ice,
            R.drawable.itineraire_ic,
            R.drawable.itineraire_ir_d,
            R.drawable.itineraire_re_rb,
            R.drawable.itineraire_ship,
            R.drawable.itineraire_s,
            R.drawable.itineraire_bus,
            R.drawable.itineraire_aerial,
            R.drawable.itineraire_tram,
            R.drawable.itineraire_metro
    };

    /**
     * @param vehicleType the Google type ({@link #GOOGLE_VEHICLE_TYPES})
     * @return the integer constant id for the associated icon resource to display ({@link R.drawable}), or the bus icon if there's no associated icon
     */
    private static int getIconResource(final String vehicleType) {
        // Scans the type table linearly and returns the drawable at the first matching index. For
        // example, "tram" matches index 3 and gives itineraire_transport_type_tram, and
        // "CABLE_CAR" at index 13 gives the train drawable.
        int index;
        if (null != vehicleType && 0 != vehicleType.length()) {
            for (index = 0; index < GOOGLE_VEHICLE_TYPES.length; index++) {
                if (vehicleType.equalsIgnoreCase(GOOGLE_VEHICLE_TYPES[index])) {
                    return GOOGLE_VEHICLE_ICON_RESOURCES[index];
                }
            }
        }
        // The fallback is itineraire_bus, which is a different drawable from the
        // itineraire_transport_type_bus entries used by the Google bus codes.
        return R.drawable.itineraire_bus;
    }

    public VehicleGoogle(String iconUrl, String name, String type) {
        this.iconUrl = iconUrl;
        this.name = name;
        this.type = type;
    }

    public VehicleGoogle(JSONObject json) {
        JSONDeserialize(json);
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public int getIconResource() {
        // -1 means the icon has not been computed yet, since Android resource IDs are positive.
        // Once computed, the value stays, even if setType or JSONDeserialize later changes type.
        if (iconResource < 0) {
            iconResource = getIconResource(type);
        }
        return iconResource;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public void JSONDeserialize(JSONObject json) {
        if (json == null) {
            return;
        }
        String iconUrl = JSONHelper.getStringFromJSON(json, JSON_SERIALIZATION_KEY_ICON);
        if (iconUrl != null && iconUrl.contains("//") && !iconUrl.contains("://")) { //if no protocol (starting with //), default to http
            iconUrl = iconUrl.replaceFirst("//", "http://");
        }
        this.iconUrl = iconUrl;
        name = JSONHelper.getStringFromJSON(json, JSON_SERIALIZATION_KEY_NAME);
        type = JSONHelper.getStringFromJSON(json, JSON_SERIALIZATION_KEY_TYPE);
    }

    @Override
    public JSONObject JSONSerialize() {
        // Uses the same three keys that JSONDeserialize reads. The stored URL already includes any
        // http prefix that was added, and the cached icon is not written.
        JSONObject json = new JSONObject();
        try {
            json.put(JSON_SERIALIZATION_KEY_ICON, iconUrl);
            json.put(JSON_SERIALIZATION_KEY_NAME, name);
            json.put(JSON_SERIALIZATION_KEY_TYPE, type);
        } catch (JSONException e) {
            Logger.error("JSONSerialize Exception: ", e);
        }
        return json;
    }
}
