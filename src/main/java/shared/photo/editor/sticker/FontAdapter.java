/*
 * An ArrayAdapter over font names. Its default getView inflates item_font and sets the name as the
 * text. The override then sets that row's typeface from FontHelper, which caches each loaded
 * typeface.
 */
package shared.photo.editor.sticker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.telrania.coupleSelfie.R;

import java.util.List;

/** Lists font names, each shown in its own typeface. */
public class FontAdapter extends ArrayAdapter<String> {

    private final FontHelper fontHelper;

    public FontAdapter(Context context, List<String> fontNames, FontHelper fontHelper) {
        super(context, R.layout.item_font, fontNames);
        this.fontHelper = fontHelper;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // ArrayAdapter's default view handling needs item_font to be a TextView at its root, which
        // is what makes this cast work.
        TextView view = (TextView) super.getView(position, convertView, parent);
        // The typeface is set again every time, because a recycled convertView still carries the
        // previous row's font.
        view.setTypeface(fontHelper.getTypeface(getItem(position)));
        return view;
    }
}
