// Stand-in for CameraX (androidx.camera), a device that is not rebuilt here: a camera that binds,
// takes torch and zoom commands, and delivers no frames.
package androidx.camera.core;

import com.google.common.util.concurrent.ListenableFuture;

public interface CameraControl {
    ListenableFuture<Void> enableTorch(boolean torch);
    ListenableFuture<Void> setZoomRatio(float ratio);
    ListenableFuture<Void> setLinearZoom(float linearZoom);
    ListenableFuture<Void> startFocusAndMetering(FocusMeteringAction action);
}
