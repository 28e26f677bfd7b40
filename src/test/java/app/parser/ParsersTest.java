/*
 * Checks the config parsers' rules on small JSON configs written inline. Each parser is handed its
 * JSON and a callback in its constructor, and the assertions run right after construction, so
 * every test relies on the callback firing synchronously. Results and error messages are collected
 * in lists and counted.
 */
package app.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import app.model.AdItem;
import app.model.BackgroundItem;
import app.model.FrameItem;
import app.model.PackageItem;
import app.model.PromoAppItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

/** The parsers' rules on hand-made configs. */
public class ParsersTest {

    /**
     * JUnit makes a new instance for each test, so these lists start empty every time.
     */
    private final List<Object> parsed = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();

    @Test
    public void aMissingRequiredKeyGoesToOnErrorWithNoList() throws Exception {
        // Compared with the AdsParser input below, the array sits under promoAds2 and its second
        // entry has no icon. Either way, the test expects the parse as a whole to fail rather than
        // return the valid entries.
        JSONObject json = new JSONObject("{\"iconUrl\":\"i/\",\"appUrl\":\"a/\",\"promoAds2\":"
                + "[{\"name\":\"A\",\"icon\":\"a.png\",\"appId\":\"x.a\"},{\"name\":\"B\",\"appId\":\"x.b\"}]}");
        new PromoAdsParser(json, new PromoAdsParser.PromoAdsCallback() {
            @Override
            public void onParsed(List<PromoAppItem> apps) {
                parsed.add(apps);
            }

            @Override
            public void onError(String errMsg) {
                errors.add(errMsg);
            }
        });
        // No partial list reaches onParsed, and exactly one error is reported rather than one per
        // bad entry.
        assertEquals(0, parsed.size());
        assertEquals(1, errors.size());
    }

    @Test
    public void absentOptionalKeysStayUnset() throws Exception {
        // Neither entry is complete: the first has no image and the second no name. The prefix key
        // here is spelled imageurl.
        JSONObject json = new JSONObject("{\"imageurl\":\"base/\",\"backgrounds\":[{\"name\":\"n\"},{\"image\":\"b.png\"}]}");
        List<BackgroundItem> items = new ArrayList<>();
        new BackgroundsParser(json, new BackgroundsParser.BackgroundsCallback() {
            @Override
            public void onParsed(List<BackgroundItem> backgrounds) {
                items.addAll(backgrounds);
            }

            @Override
            public void onError(String errMsg) {
                errors.add(errMsg);
            }
        });
        // Entries missing optional keys are still kept.
        assertEquals(2, items.size());
        // An absent image stays null rather than becoming the bare prefix base/.
        assertNull(items.get(0).getImage());
        // A present image is appended to the prefix: base/ plus b.png gives base/b.png.
        assertEquals("base/b.png", items.get(1).getImage());
    }

    @Test
    public void theOwnAppAndTheOwnPackageAreLeftOut() throws Exception {
        // The first entry's appId is the app's own package, and the test expects it to be dropped.
        JSONObject ads = new JSONObject("{\"iconUrl\":\"i/\",\"appUrl\":\"a/\",\"promoAds\":["
                + "{\"name\":\"Me\",\"icon\":\"m.png\",\"appId\":\"com.telrania.coupleSelfie\"},"
                + "{\"name\":\"B\",\"icon\":\"b.png\",\"appId\":\"x.b\"}]}");
        List<AdItem> adItems = new ArrayList<>();
        new AdsParser(ads, new AdsParser.AdsCallback() {
            @Override
            public void onParsed(List<AdItem> list) {
                adItems.addAll(list);
            }

            @Override
            public void onError(String errMsg) {
                errors.add(errMsg);
            }
        });
        assertEquals(1, adItems.size());
        // Only the other app survives.
        assertEquals("x.b", adItems.get(0).getAppId());

        // Three packages: one whose packageId equals the id passed last to the constructor, one
        // with no packageId, and one kept.
        JSONObject packages = new JSONObject("{\"imageUrl\":\"http://old-images.example/p/\",\"promoPackages\":{\"packages\":["
                + "{\"packageId\":\"own\",\"imageNew\":\"o.png\"},{\"imageNew\":\"none.png\"},"
                + "{\"packageId\":\"other\",\"imageNew\":\"n.png\",\"promoApp\":\"x.other\"}]}}");
        List<PackageItem> packageItems = new ArrayList<>();
        new PackagesParser(packages, new PackagesParser.PackagesCallback() {
            @Override
            public void onParsed(List<PackageItem> list) {
                packageItems.addAll(list);
            }

            @Override
            public void onError(String errMsg) {
                errors.add(errMsg);
            }
        }, "own");
        assertEquals(1, packageItems.size());
        // The expected URL has a different host from the imageUrl given, so the parser rewrites
        // the prefix as well as appending imageNew.
        assertEquals("http://images.example/p/n.png", packageItems.get(0).getImageNew());
        // Neither parser reported an error, even though entries were dropped; skipping them is not
        // treated as a failure.
        assertEquals(0, errors.size());
    }

    @Test
    public void theNextPageIsJoinedToTheImagePrefix() throws Exception {
        // nextPage is a relative name, like the frame images.
        JSONObject json = new JSONObject("{\"imageUrl\":\"base/\",\"nextPage\":\"p2.json\",\"frames\":[{\"image\":\"f.png\"}]}");
        List<FrameItem> frames = new ArrayList<>();
        new FramesParser(json, new FramesParser.FramesCallback() {
            @Override
            public void onParsed(List<FrameItem> list) {
                frames.addAll(list);
            }

            @Override
            public void onError(String errMsg) {
                errors.add(errMsg);
            }
        });
        assertNotNull(frames.get(0));
        // The next page is joined to the same prefix and stored on each frame item.
        assertEquals("base/p2.json", frames.get(0).getNextKey());
        // The frame image gets the same join: base/ plus f.png.
        assertEquals("base/f.png", frames.get(0).getImageUrl());
    }
}
