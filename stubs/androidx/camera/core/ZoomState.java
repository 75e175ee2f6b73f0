// Stand-in for CameraX (androidx.camera), a device that is not rebuilt here: a camera that binds,
// takes torch and zoom commands, and delivers no frames.
package androidx.camera.core;

public interface ZoomState {
    float getZoomRatio();
    float getMaxZoomRatio();
    float getMinZoomRatio();
    float getLinearZoom();
}
