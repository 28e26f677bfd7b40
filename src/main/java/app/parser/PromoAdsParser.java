/*
 * Reads the "promoAds2" array into PromoAppItem objects and passes them to PromoAdsCallback from
 * within the constructor. Unlike AdsParser, it keeps every entry and uses the icon base URL
 * unchanged.
 */
package app.parser;

import app.model.PromoAppItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromoAdsParser {

    public JSONObject json;
    public PromoAdsCallback callback;

    public PromoAdsParser(JSONObject json, PromoAdsCallback callback) {
        this.json = json;
        this.callback = callback;
        parse();
    }

    public final void parse() {

        List<PromoAppItem> apps = new ArrayList<>();

        try {

            // Both top-level keys must be present, or the parse fails before any entry is read.
            String iconUrl = json.getString("iconUrl");
            String appUrl = json.getString("appUrl");

            JSONArray appsArray = json.getJSONArray("promoAds2");

            for (int i = 0; i < appsArray.length(); i++) {

                PromoAppItem app = new PromoAppItem();

                JSONObject obj = appsArray.getJSONObject(i);

                // All three fields are required for each entry. One missing field fails the whole
                // parse and delivers no list.
                String name = obj.getString("name");
                String icon = obj.getString("icon");
                String appId = obj.getString("appId");

                app.setName(name);
                app.setIcon(iconUrl + icon);
                app.setAppId(appId);
                // The appId is also used as the package name, so both properties hold the same
                // string.
                app.setPackageName(appId);

                apps.add(app);

            }

            if (callback != null) {
                callback.onParsed(apps);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError(e.getMessage());
            }
        }

    }

    public interface PromoAdsCallback {
        void onParsed(List<PromoAppItem> apps);
        void onError(String errMsg);
    }

}
