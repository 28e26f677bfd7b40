/*
 * Turns a JSON config into a list of AdItem objects and gives it to an AdsCallback. The
 * constructor stores its arguments and runs parse at once, so the callback fires before the
 * constructor returns. A missing required key ends the whole parse in onError, and no partial list
 * is delivered.
 */
package app.parser;

import app.model.AdItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsParser {

    public JSONObject json;
    public AdsCallback callback;

    public AdsParser(JSONObject json, AdsCallback callback) {
        this.json = json;
        this.callback = callback;
        parse();
    }

    public final void parse() {

        List<AdItem> ads = new ArrayList<>();

        try {

            // One host substring in the icon base URL is rewritten first. Every icon URL below is
            // this base plus the entry's relative icon value.
            String iconUrl = json.getString("iconUrl").replace("old-images.example", "images.example");
            String appUrl = json.getString("appUrl");

            JSONArray adsArray = json.getJSONArray("promoAds");

            for (int i = 0; i < adsArray.length(); i++) {

                AdItem ad = new AdItem();

                JSONObject obj = adsArray.getJSONObject(i);

                // name, icon and appId are required for each entry. One missing key throws
                // JSONException and drops every ad parsed so far.
                String name = obj.getString("name");
                String icon = obj.getString("icon");
                String appId = obj.getString("appId");

                // Skip the ad for this app itself
                if (appId.equals("com.telrania.coupleSelfie")) {
                    continue;
                }

                ad.setName(name);
                // Icon and store links are plain concatenations: base "icons/" and icon "a.png"
                // give "icons/a.png".
                ad.setIcon(iconUrl + icon);
                ad.setAppUrl(appUrl + appId);
                ad.setAppId(appId);

                ads.add(ad);

            }

            if (callback != null) {
                callback.onParsed(ads);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError(e.getMessage());
            }
        }

    }

    public interface AdsCallback {
        void onParsed(List<AdItem> ads);
        void onError(String errMsg);
    }

}
