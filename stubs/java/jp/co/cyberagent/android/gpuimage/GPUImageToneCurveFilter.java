// Stand-in for GPUImage (a renderer): the tone-curve filter. It reads a Photoshop curves (.acv) file for
// real: big-endian shorts: version (1 or 4), curve count, then per curve a point count and
// (output, input) pairs in 0..255. Curve 0 is the composite, 1..3 red, green and blue.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.PointF;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GPUImageToneCurveFilter extends GPUImageFilter {
    private PointF[][] curves = new PointF[0][];

    /** Reads the curves; a malformed file throws IllegalArgumentException. */
    public void setFromCurveFileInputStream(InputStream input) {
        try {
            DataInputStream in = new DataInputStream(input);
            int version = in.readShort(), count = in.readShort();
            if ((version != 1 && version != 4) || count < 1)
                throw new IllegalArgumentException("Not a curves file: version " + version + ", " + count + " curves");
            PointF[][] read = new PointF[count][];
            for (int c = 0; c < count; c++) {
                int points = in.readShort();
                if (points < 2) throw new IllegalArgumentException("Curve " + c + " has " + points + " points");
                read[c] = new PointF[points];
                int lastInput = -1;
                for (int p = 0; p < points; p++) {
                    int output = in.readShort(), inputValue = in.readShort();
                    if (output < 0 || output > 255 || inputValue < 0 || inputValue > 255
                            || inputValue <= lastInput)
                        throw new IllegalArgumentException("Curve " + c + " point " + p + " is out of order or range");
                    read[c][p] = new PointF(inputValue / 255f, output / 255f);
                    lastInput = inputValue;
                }
            }
            curves = read;
        } catch (IOException e) {
            throw new IllegalArgumentException("Truncated curves file", e);
        }
    }
}
