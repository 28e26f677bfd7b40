/*
 * Lists and loads the fonts bundled as assets. getFontNames scans the asset root once per call.
 * getTypeface loads a font by the same bare name and keeps it in a map, so each name is read from
 * the assets only once.
 */
package shared.photo.editor.sticker;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Typeface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The *.ttf fonts at the root of the assets, by name without the extension. */
public class FontHelper {

    private final AssetManager assets;
    private final Map<String, Typeface> typefaces = new HashMap<>();

    public FontHelper(Resources resources) {
        assets = resources.getAssets();
    }

    public List<String> getFontNames() {
        List<String> names = new ArrayList<>();
        try {
            String[] files = assets.list("");
            if (files != null) {
                for (String file : files) {
                    // The match is case-sensitive. "Serif.ttf" becomes "Serif", while "Serif.TTF"
                    // is skipped.
                    if (file.endsWith(".ttf")) names.add(file.substring(0, file.length() - 4));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        Collections.sort(names);
        return names;
    }

    public Typeface getTypeface(String name) {
        // The first request for a name loads it from the assets. Later requests return the cached
        // instance.
        Typeface typeface = typefaces.get(name);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(assets, name + ".ttf");
            typefaces.put(name, typeface);
        }
        return typeface;
    }
}
