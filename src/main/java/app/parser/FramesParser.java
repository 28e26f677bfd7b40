/*
 * Reads a page of frames from a JSON config into FrameItem objects and passes them to
 * FramesCallback, all from inside the constructor. Besides the required "imageUrl" base and
 * "frames" array, an optional "nextPage" path is turned into one absolute link that is copied onto
 * every frame.
 */
package app.parser;

import app.model.FrameItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FramesParser {

    public JSONObject json;
    public FramesCallback callback;

    public FramesParser(JSONObject json, FramesCallback callback) {
        this.json = json;
        this.callback = callback;
        parse();
    }

    public final void parse() {
        try {

            List<FrameItem> frames = new ArrayList<>();

            String imageUrl = json.getString("imageUrl");
            // nextPage is optional. When it is absent, each frame gets a null next-page link.
            String nextPage = json.has("nextPage") ? json.getString("nextPage") : null;

            JSONArray framesArray = json.getJSONArray("frames");

            for (int i = 0; i < framesArray.length(); i++) {

                FrameItem f = new FrameItem();

                JSONObject obj = framesArray.getJSONObject(i);

                if (obj.has("name")) {
                    String name = obj.getString("name");
                    f.setName(name);
                }

                if (obj.has("image")) {
                    String image = obj.getString("image");
                    f.setImage(imageUrl + image);
                }

                // The same link is built for every frame in the batch. Base "frames/" plus
                // nextPage "p2.json" gives "frames/p2.json", a URL of the kind FrameLoader accepts
                // as frameUrl.
                String nextPageUrl = nextPage == null ? null : (imageUrl + nextPage);
                f.setNextPage(nextPageUrl);

                // Frames with neither name nor image are still added, with those properties unset.
                frames.add(f);

            }

            if (callback != null) {
                callback.onParsed(frames);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError(e.getMessage());
            }
        }

    }

    public interface FramesCallback {
        void onParsed(List<FrameItem> frames);
        void onError(String errMsg);
    }

}
