/*
 * Parses promoted packages from a JSON config into PackageItem objects, leaving out the package
 * whose id the caller passes in, and hands the list to PackagesCallback. The constructor runs
 * parse with that id right away, so the result arrives synchronously. The base image URL has one
 * host substring rewritten, and relative image and icon paths are joined to it. The outer
 * promoPackages object, its packages array and imageUrl are required, while each field inside an
 * entry is optional.
 */
package app.parser;

import app.model.PackageItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackagesParser {

    public JSONObject json;
    public PackagesCallback callback;

    /**
     * packageId names the package to exclude. It is only passed to parse and is not stored.
     */
    public PackagesParser(JSONObject json, PackagesCallback callback, String packageId) {
        this.json = json;
        this.callback = callback;
        parse(packageId);
    }

    public final void parse(String packageId) {
        try {

            List<PackageItem> packages = new ArrayList<>();

            String imageUrl = json.getString("imageUrl").replace("old-images.example", "images.example");

            // Packages sit one level down, under promoPackages.packages. A missing object or array
            // sends the error to onError.
            JSONObject promoPackages = json.getJSONObject("promoPackages");
            JSONArray packagesArray = promoPackages.getJSONArray("packages");

            for (int i = 0; i < packagesArray.length(); i++) {

                PackageItem p = new PackageItem();

                JSONObject obj = packagesArray.getJSONObject(i);

                // An entry is kept only when it has a packageId that differs from the argument.
                // With argument "p1", entries p1, p2 and one without an id yield a single item,
                // p2. With a null argument, equals never matches, so every entry that has an id is
                // kept.
                if (obj.has("packageId") && !obj.getString("packageId").equals(packageId)) {

                    if (obj.has("imageNew")) {
                        String imageNew = obj.getString("imageNew");
                        // imageNew and icon are relative paths joined to the rewritten base. The
                        // remaining fields are copied as they are, and any absent one stays unset.
                        p.setImageNew(imageUrl + imageNew);
                    }

                    if (obj.has("promoApp")) {
                        String promoApp = obj.getString("promoApp");
                        p.setPromoApp(promoApp);
                    }

                    if (obj.has("refCode")) {
                        String refCode = obj.getString("refCode");
                        p.setRefCode(refCode);
                    }

                    if (obj.has("icon")) {
                        String icon = obj.getString("icon");
                        p.setIcon(imageUrl + icon);
                    }

                    if (obj.has("cta")) {
                        String cta = obj.getString("cta");
                        p.setCta(cta);
                    }

                    if (obj.has("version")) {
                        String version = obj.getString("version");
                        p.setVersion(version);
                    }

                    if (obj.has("packageDesc")) {
                        String packageDesc = obj.getString("packageDesc");
                        p.setPackageDesc(packageDesc);
                    }

                    if (obj.has("packageId")) {
                        String packageIdItem = obj.getString("packageId");
                        p.setPackageId(packageIdItem);
                    }

                    if (obj.has("packageName")) {
                        String packageName = obj.getString("packageName");
                        p.setPackageName(packageName);
                    }

                    if (obj.has("framesType")) {
                        String framesType = obj.getString("framesType");
                        p.setFramesType(framesType);
                    }

                    // Because of the filter, the list can be shorter than the array, or empty.
                    packages.add(p);

                }

            }

            if (callback != null) {
                callback.onParsed(packages);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError(e.getMessage());
            }
        }
    }

    public interface PackagesCallback {
        void onParsed(List<PackageItem> packages);
        void onError(String errMsg);
    }

}
