/*
 * Builds BackgroundItem objects from the "backgrounds" array of a JSON config and reports them
 * through BackgroundsCallback. Parsing runs from the constructor, so the list or the error reaches
 * the callback before construction finishes. Only the top-level "imageurl" key and the array
 * itself are required. That key is all lower case, unlike the "imageUrl" key the other parsers
 * read.
 */
package app.parser;

import app.model.BackgroundItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackgroundsParser {

    public JSONObject json;
    public BackgroundsCallback callback;

    public BackgroundsParser(JSONObject json, BackgroundsCallback callback) {
        this.json = json;
        this.callback = callback;
        parse();
    }

    public final void parse() {
        try {

            List<BackgroundItem> backgrounds = new ArrayList<>();

            String imageUrl = json.getString("imageurl");

            JSONArray backgroundsArray = json.getJSONArray("backgrounds");

            for (int i = 0; i < backgroundsArray.length(); i++) {

                BackgroundItem b = new BackgroundItem();

                JSONObject obj = backgroundsArray.getJSONObject(i);

                // Every per-item field is optional. An absent key leaves that property unset, but
                // the item is still added, so an empty object yields an empty BackgroundItem.
                if (obj.has("name")) {
                    String name = obj.getString("name");
                    b.setName(name);
                }

                if (obj.has("version")) {
                    String version = obj.getString("version");
                    b.setVersion(version);
                }

                if (obj.has("image")) {
                    String image = obj.getString("image");
                    // Image paths are relative to the base: imageurl "bg/" and image "a.png" store
                    // "bg/a.png".
                    b.setImage(imageUrl + image);
                }

                backgrounds.add(b);

            }

            if (callback != null) {
                callback.onParsed(backgrounds);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError(e.getMessage());
            }
        }
    }

    public interface BackgroundsCallback {
        void onParsed(List<BackgroundItem> backgrounds);
        void onError(String errMsg);
    }

}
