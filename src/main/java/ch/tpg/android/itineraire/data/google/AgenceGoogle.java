/*
 * Holds a transit agency's name and url and converts them to and from a JSONObject under the
 * "name" and "url" keys, so that JSONDeserialize can read back what JSONSerialize writes.
 * LineGoogle builds one of these for each entry of its agencies array.
 */
package ch.tpg.android.itineraire.data.google;

import ch.tpg.android.utils.JSONHelper;
import ch.tpg.android.utils.JSONSerializable;
import ch.tpg.android.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class AgenceGoogle implements JSONSerializable {

    public static final String JSON_SERIALIZATION_KEY_NAME = "name";
    public static final String JSON_SERIALIZATION_KEY_URL = "url";

    private String name;
    private String url;

    public AgenceGoogle(String name, String url){
        this.name=name;
        this.url = url;
    }

    public AgenceGoogle(JSONObject json){
        JSONDeserialize(json);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
    public String getUrl(){
        return url;
    }
    public void setUrl(String url){
        this.url = url;
    }

    @Override
    public void JSONDeserialize(JSONObject json) {
        // A null object leaves both fields as they were, which after the JSON constructor means
        // both stay null.
        if (json == null){
            return;
        }
        name = JSONHelper.getStringFromJSON(json,JSON_SERIALIZATION_KEY_NAME);
        url = JSONHelper.getStringFromJSON(json,JSON_SERIALIZATION_KEY_URL);

    }

    @Override
    public JSONObject JSONSerialize() {
        JSONObject json = new JSONObject();
        try{
            json.put(JSON_SERIALIZATION_KEY_NAME, name);
            json.put(JSON_SERIALIZATION_KEY_URL, url);
        } catch (JSONException e){
            Logger.error("JSONSerialize Exception: ", e);
        }
        return json;
    }
}
