/*
 * Loads ads in two stages. ConfigFetcher fetches the config JSON for refCode, then AdsParser turns
 * it into AdItem objects for the AdsListener. Work starts in the constructor, and the listener is
 * called asynchronously once the remote fetch completes.
 */
package app.promo;

import app.model.AdItem;
import app.parser.AdsParser;
import app.remote.ConfigFetcher;

import java.util.List;

import org.json.JSONObject;

public class AdLoader {

    public AdsListener listener;

    public AdLoader(AdsListener listener, int refCode) {

        this.listener = listener;

        fetchConfig(refCode);
    }

    public final void fetchConfig(int refCode) {

        // Both the fetch and the parse end failures in empty onError handlers, so the listener
        // hears only of success.
        new ConfigFetcher(refCode, new ConfigFetcher.ConfigCallback() {
            @Override
            public void onConfigLoaded(JSONObject json, int refCode) {
                parseAds(json);
            }

            @Override
            public void onError(String msg) {

            }
        });

    }

    /**
     * Can also be called directly with JSON already in hand. The listener then receives the ads
     * synchronously.
     */
    public final void parseAds(JSONObject json) {

        new AdsParser(json, new AdsParser.AdsCallback() {
            @Override
            public void onParsed(List<AdItem> ads) {
                if (listener != null) {
                    listener.onAdsLoaded(ads);
                }
            }

            @Override
            public void onError(String errMsg) {

            }
        });

    }

    public interface AdsListener {
        void onAdsLoaded(List<AdItem> ads);
    }

}
