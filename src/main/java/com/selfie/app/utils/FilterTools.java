package com.selfie.app.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;

/**
 * Builds the tone-curve effects. Each type reads its curve from the asset acv/&lt;name&gt;.acv, the
 * name being the type's lowercase name without the ACV_ prefix (ACV_FUGU reads acv/fugu.acv).
 */
public class FilterTools {
    public enum FilterType {
        ACV_FUGU, ACV_DANHUANG, ACV_DANLAN, ACV_AIMEI, ACV_GAOLENG, ACV_HUAIJIU, ACV_JIAOPIAN, ACV_KEAI,
        ACV_LOMO, ACV_MORENJIAQIANG, ACV_NUANXIN, ACV_QINGXIN, ACV_RIXI, ACV_WENNUAN, ACV_CURVES01,
        ACV_CURVES02, ACV_CURVES03, ACV_AQUA, ACV_ARROW, ACV_BERRY, ACV_GREEN, ACV_MIXED, ACV_YELLOW,
        ACV_ZEEBRA;

        public String curveName() {
            return name().substring(4).toLowerCase(Locale.ROOT);
        }
    }

    /** A missing or malformed curve file throws, so the caller can report the failure. */
    public static GPUImageFilter createFilter(Context context, FilterType type) {
        GPUImageToneCurveFilter filter = new GPUImageToneCurveFilter();
        try (InputStream in = context.getAssets().open("acv/" + type.curveName() + ".acv")) {
            filter.setFromCurveFileInputStream(in);
        } catch (IOException e) {
            throw new IllegalStateException("No curve for " + type, e);
        }
        return filter;
    }
}
