// Stand-in for GPUImage (a renderer): a filter given as its vertex and fragment shaders, which nothing
// compiles here; the plain one passes the image through unchanged.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {

    public GPUImageFilter() {
    }

    public GPUImageFilter(String vertexShader, String fragmentShader) {
    }
}
