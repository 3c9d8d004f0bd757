package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the uzmap engine's call context, which no registry serves: the parameters of one
 * call from a page, and the way back to whoever made the call.
 */
public class UZModuleContext {

    /** Whoever made the call; deleteCallback true ends the call. */
    public interface Caller {
        void answer(JSONObject ret, JSONObject err, boolean deleteCallback);
    }

    private final JSONObject mParams;

    private final Caller mCaller;

    public UZModuleContext(JSONObject params, Caller caller) {
        mParams = params;
        mCaller = caller;
    }

    public String optString(String name) {
        return mParams.optString(name);
    }

    public boolean optBoolean(String name, boolean fallback) {
        return mParams.optBoolean(name, fallback);
    }

    public JSONArray optJSONArray(String name) {
        return mParams.optJSONArray(name);
    }

    public void success(JSONObject ret, boolean deleteCallback) {
        mCaller.answer(ret, null, deleteCallback);
    }

    public void error(JSONObject ret, JSONObject err, boolean deleteCallback) {
        mCaller.answer(ret, err, deleteCallback);
    }
}
