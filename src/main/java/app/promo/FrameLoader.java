/*
 * Loads frame lists and gives them to FrameListener after FramesParser has processed the JSON. The
 * JSON comes either from an explicit URL or, when none is given, from the config looked up for
 * refCode. The source is chosen once, in the constructor, and both paths finish asynchronously.
 */
package app.promo;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.telrania.coupleSelfie.MyApplication;

import app.model.FrameItem;
import app.parser.FramesParser;
import app.remote.ConfigFetcher;

import java.util.List;

import org.json.JSONObject;

public class FrameLoader {

    public FrameListener listener;

    public FrameLoader(int refCode, String frameUrl, FrameListener listener) {

        this.listener = listener;

        // A non-null frameUrl skips the config lookup, and refCode is then ignored. This is how a
        // follow-up page, such as a frame's next-page link, can be fetched.
        if (frameUrl != null) {
            fetchUrl(frameUrl);
        } else {
            fetchConfig(refCode);
        }
    }

    public final void fetchConfig(int refCode) {

        new ConfigFetcher(refCode, new ConfigFetcher.ConfigCallback() {
            @Override
            public void onConfigLoaded(JSONObject json, int refCode) {
                parseFrames(json);
            }

            @Override
            public void onError(String msg) {

            }
        });

    }

    public final void fetchUrl(String url) {
        Log.e("url",url);
        // The URL is fetched with a Volley GET through the app-wide request queue. Errors go to an
        // empty handler, so the listener gets no call on failure.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, response -> parseFrames(response),
                error -> {

                });
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Shared by both the direct-URL and the config path, so both produce frames the same way.
     */
    public final void parseFrames(JSONObject json) {

        new FramesParser(json, new FramesParser.FramesCallback() {
            @Override
            public void onParsed(List<FrameItem> frames) {
                if (listener != null) {
                    listener.onFramesLoaded(frames);
                }
            }

            @Override
            public void onError(String errMsg) {

            }
        });

    }

    public interface FrameListener {
        void onFramesLoaded(List<FrameItem> frames);
    }

}
