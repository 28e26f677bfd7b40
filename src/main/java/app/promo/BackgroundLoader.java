/*
 * Fetches the config JSON for a refCode through ConfigFetcher, parses its backgrounds with
 * BackgroundsParser and passes the result to BackgroundListener. The chain starts in the
 * constructor and completes asynchronously, after the remote config arrives.
 */
package app.promo;

import app.model.BackgroundItem;
import app.parser.BackgroundsParser;
import app.remote.ConfigFetcher;

import java.util.List;

import org.json.JSONObject;

public class BackgroundLoader {

    public BackgroundListener listener;

    /**
     * The argument order is refCode then listener, the reverse of AdLoader's.
     */
    public BackgroundLoader(int refCode, BackgroundListener listener) {

        this.listener = listener;

        fetchConfig(refCode);
    }

    public final void fetchConfig(int refCode) {

        // Fetch and parse failures reach empty handlers, so the listener is called only when both
        // succeed.
        new ConfigFetcher(refCode, new ConfigFetcher.ConfigCallback() {
            @Override
            public void onConfigLoaded(JSONObject json, int refCode) {
                parseBackgrounds(json);
            }

            @Override
            public void onError(String msg) {

            }
        });

    }

    /**
     * When called directly with JSON, the parse and the listener call happen synchronously on the
     * calling thread.
     */
    public final void parseBackgrounds(JSONObject json) {

        new BackgroundsParser(json, new BackgroundsParser.BackgroundsCallback() {
            @Override
            public void onParsed(List<BackgroundItem> backgrounds) {
                if (listener != null) {
                    listener.onBackgroundsLoaded(backgrounds);
                }
            }

            @Override
            public void onError(String errMsg) {

            }
        });

    }

    public interface BackgroundListener {
        void onBackgroundsLoaded(List<BackgroundItem> backgrounds);
    }

}
