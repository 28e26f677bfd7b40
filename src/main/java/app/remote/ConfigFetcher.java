/*
 * Resolves a numeric refCode to a config JSON. It queries the backend with the Parse SDK for the
 * first AppXML record whose refCode matches and takes that record's jsonFile. It then downloads
 * the file with Volley and gives the JSON object and refCode to ConfigCallback. The query starts
 * in the constructor, and the query and the download both complete off the caller's thread. Query
 * and network failures are reported through onError.
 */
package app.remote;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.telrania.coupleSelfie.MyApplication;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.Arrays;

import org.json.JSONObject;

public class ConfigFetcher {

    public int refCode;
    /**
     * Called with no null check on every path, so it must be non-null.
     */
    public ConfigCallback callback;

    public ConfigFetcher(int refCode, ConfigCallback callback) {
        this.refCode = refCode;
        this.callback = callback;
        fetch();
    }

    public final void fetch() {

        try {

            ParseQuery<ParseObject> query = ParseQuery.getQuery("AppXML");
            // Only the file field and a change tag are fetched, so the record's other columns are
            // not loaded.
            query.selectKeys(Arrays.asList("jsonFile", "jsonChangeTag"));
            query.whereEqualTo("refCode", refCode);

            query.getFirstInBackground((parseObject, e) -> onQueryDone(parseObject, e));

        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(e.getMessage());
        }

    }

    private void onQueryDone(ParseObject object, ParseException e) {
        // A failed query, e.g. no matching record or no network, is passed to onError.
        if (e == null) {
            // The record's jsonFile is a ParseFile, and its URL is what the download requests.
            ParseFile jsonFile = (ParseFile) object.get("jsonFile");
            Log.e("url",jsonFile.getUrl());
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, jsonFile.getUrl(),
                    null, json -> deliverJson(json),
                    error -> onNetworkError(error));

            MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);

        } else {
            callback.onError(e.getMessage());
        }
    }

    private void deliverJson(JSONObject json) {
        // The stored refCode is echoed back with the JSON, so the callback knows which code
        // produced it.
        callback.onConfigLoaded(json, refCode);
    }

    private void onNetworkError(VolleyError error) {
        callback.onError(error.getMessage());
    }

    public interface ConfigCallback {
        void onConfigLoaded(JSONObject json, int refCode);
        void onError(String msg);
    }

}
