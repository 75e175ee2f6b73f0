// Stand-in for CameraX (androidx.camera), a device that is not rebuilt here: a camera that binds,
// takes torch and zoom commands, and delivers no frames.
package androidx.camera.core;

import androidx.lifecycle.LiveData;

public interface CameraInfo {
    LiveData<Integer> getTorchState();
    LiveData<ZoomState> getZoomState();
    boolean hasFlashUnit();
}
