package ch.tpg.android.utils;

import org.json.JSONObject;

/**
 * To be implemented by all serializable classes.
 *
 */
public interface JSONSerializable {

    /**
     * @param jsonObject
     */
    public void JSONDeserialize(final JSONObject jsonObject);

    /**
     * @return
     */
    public JSONObject JSONSerialize();
}
