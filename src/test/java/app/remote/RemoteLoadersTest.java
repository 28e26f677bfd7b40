package app.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telrania.coupleSelfie.Loop;

import app.model.AdItem;
import app.model.BackgroundItem;
import app.model.FrameItem;
import app.model.PackageItem;
import app.promo.AdLoader;
import app.promo.BackgroundLoader;
import app.promo.FrameLoader;
import app.promo.PackagePromoLoader;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ConfigFetcher and the loaders against the seeded Parse Server of stubs/backend. */
@RunWith(RobolectricTestRunner.class)
public class RemoteLoadersTest {

    @Test
    public void configFetcherDeliversTheSeededJsonWithItsRefCode() throws Exception {
        AtomicReference<JSONObject> json = new AtomicReference<>();
        int[] code = new int[1];
        new ConfigFetcher(1876, new ConfigFetcher.ConfigCallback() {
            @Override
            public void onConfigLoaded(JSONObject loaded, int refCode) {
                code[0] = refCode;
                json.set(loaded);
            }

            @Override
            public void onError(String msg) {
            }
        });
        Loop.until("config 1876", () -> json.get() != null);
        assertEquals(1876, code[0]);
        assertTrue(json.get().getJSONArray("promoAds2").length() >= 2);
    }

    @Test
    public void adLoaderLeavesOutThisApp() {
        AtomicReference<List<AdItem>> ads = new AtomicReference<>();
        new AdLoader(ads::set, 535);
        Loop.until("exit apps", () -> ads.get() != null);
        assertTrue(ads.get().size() >= 2);
        for (AdItem ad : ads.get()) {
            assertTrue(!"com.telrania.coupleSelfie".equals(ad.getAppId()));
            assertTrue(ad.getIcon().startsWith("http://127.0.0.1"));
        }
    }

    @Test
    public void backgroundLoaderDeliversTheCategoryImages() {
        AtomicReference<List<BackgroundItem>> items = new AtomicReference<>();
        new BackgroundLoader(298, items::set);
        Loop.until("backgrounds", () -> items.get() != null);
        assertTrue(items.get().size() >= 2);
        assertTrue(items.get().get(0).getImage().startsWith("http://127.0.0.1"));
    }

    @Test
    public void frameLoaderFollowsTheNextPageUntilTheLast() {
        AtomicReference<List<FrameItem>> first = new AtomicReference<>();
        new FrameLoader(1302, null, first::set);
        Loop.until("frames 1302", () -> first.get() != null);
        String next = first.get().get(first.get().size() - 1).getNextKey();
        assertNotNull(next);

        AtomicReference<List<FrameItem>> second = new AtomicReference<>();
        new FrameLoader(1302, next, second::set);
        Loop.until("second frame page", () -> second.get() != null);
        assertTrue(second.get().size() >= 2);
        assertNull(second.get().get(0).getNextKey());
    }

    @Test
    public void packagePromoLoaderLeavesOutTheGivenPackage() {
        AtomicReference<List<PackageItem>> packages = new AtomicReference<>();
        new PackagePromoLoader(539, "com.telrania.coupleSelfie", packages::set);
        Loop.until("packages", () -> packages.get() != null);
        assertTrue(packages.get().size() >= 2);
        for (PackageItem item : packages.get()) {
            assertTrue(!"com.telrania.coupleSelfie".equals(item.getPackageId()));
        }
    }
}
