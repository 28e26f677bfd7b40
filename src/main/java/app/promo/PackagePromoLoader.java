/*
 * Finds the packages to promote for refCode, excluding the one identified by packageId. It fetches
 * the config through ConfigFetcher, filters and parses it with PackagesParser, and reports the
 * list to PackageListener. The fetch starts in the constructor and completes asynchronously.
 */
package app.promo;

import app.model.PackageItem;
import app.parser.PackagesParser;
import app.remote.ConfigFetcher;

import java.util.List;

import org.json.JSONObject;

public class PackagePromoLoader {

    public PackageListener listener;
    /**
     * Stored because the parse runs later, in the fetch callback, and still needs the id to
     * exclude.
     */
    public String packageId;

    public PackagePromoLoader(int refCode, String packageId, PackageListener listener) {

        // packageId is assigned before fetchConfig starts, so it is set by the time parsing runs.
        this.packageId = packageId;
        this.listener = listener;

        fetchConfig(refCode);
    }

    public final void fetchConfig(int refCode) {

        new ConfigFetcher(refCode, new ConfigFetcher.ConfigCallback() {
            @Override
            public void onConfigLoaded(JSONObject json, int refCode) {
                parsePackages(json);
            }

            @Override
            public void onError(String msg) {

            }
        });

    }

    public final void parsePackages(JSONObject json) {

        // packageId goes last, matching PackagesParser's constructor. Parse errors end in the
        // empty handler below.
        new PackagesParser(json, new PackagesParser.PackagesCallback() {
            @Override
            public void onParsed(List<PackageItem> packages) {
                if (listener != null) {
                    listener.onPackagesLoaded(packages);
                }
            }

            @Override
            public void onError(String errMsg) {

            }
        }, packageId);

    }

    public interface PackageListener {
        void onPackagesLoaded(List<PackageItem> packages);
    }

}
