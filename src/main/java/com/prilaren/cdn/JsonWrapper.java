/*
 * Wraps a JSONObject behind a key check and a string getter that returns an empty string rather
 * than throwing.
 */
package com.prilaren.cdn;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonWrapper {

    private JSONObject json;

    public JsonWrapper(JSONObject json) {
        this.json = json;
    }


    public boolean hasKey(String key) {
        return json.has(key);
    }


    /**
     * Missing keys and read failures both give an empty string.
     */
    public String getStringOrEmpty(String key) {
        try {
            return json.has(key) ? json.getString(key) : "";
        } catch (JSONException e) {
            return "";
        }
    }


    @Override
    public String toString() {
        return json.toString();
    }

}
