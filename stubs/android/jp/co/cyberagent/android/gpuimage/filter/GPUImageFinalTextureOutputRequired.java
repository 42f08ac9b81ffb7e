// Stands for jp.co.cyberagent.android.gpuimage.filter.GPUImageFinalTextureOutputRequired of the
// modified GPUImage the app's filters were written for: marks composites whose last pass must be
// able to re-bind the chain's target after their inner framebuffer passes.
package jp.co.cyberagent.android.gpuimage.filter;

public interface GPUImageFinalTextureOutputRequired {
    boolean requiresFinalTextureOutput();
}
