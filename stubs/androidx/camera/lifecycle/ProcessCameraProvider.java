// Stand-in for CameraX (androidx.camera), a device that is not rebuilt here: a camera that binds,
// takes torch and zoom commands, and delivers no frames.
package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.UseCase;
import androidx.camera.core.ZoomState;
import androidx.camera.core.impl.utils.futures.Futures;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.common.util.concurrent.ListenableFuture;

public final class ProcessCameraProvider {
    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();
    private static final float MAX_ZOOM = 4f;

    private Camera bound;

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        return Futures.immediateFuture(INSTANCE);
    }

    public Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
        bound = new BoundCamera();
        return bound;
    }

    public void unbindAll() {
        bound = null;
    }

    private static final class Zoom implements ZoomState {
        final float ratio;

        Zoom(float ratio) { this.ratio = Math.max(1f, Math.min(MAX_ZOOM, ratio)); }
        @Override public float getZoomRatio() { return ratio; }
        @Override public float getMaxZoomRatio() { return MAX_ZOOM; }
        @Override public float getMinZoomRatio() { return 1f; }
        @Override public float getLinearZoom() { return (ratio - 1f) / (MAX_ZOOM - 1f); }
    }

    private static final class BoundCamera implements Camera, CameraControl, CameraInfo {
        private final MutableLiveData<Integer> torch = new MutableLiveData<>(0);
        private final MutableLiveData<ZoomState> zoom = new MutableLiveData<>(new Zoom(1f));

        @Override public CameraControl getCameraControl() { return this; }
        @Override public CameraInfo getCameraInfo() { return this; }
        @Override public LiveData<Integer> getTorchState() { return torch; }
        @Override public LiveData<ZoomState> getZoomState() { return zoom; }
        /**
         * Fixed true in this stub; CameraX reports whether the bound camera has a flash unit.
         */
        @Override public boolean hasFlashUnit() { return true; }

        @Override public ListenableFuture<Void> enableTorch(boolean on) {
            torch.setValue(on ? 1 : 0);
            return Futures.immediateFuture(null);
        }

        /**
         * Ratios outside 1 to 4 are clamped by Zoom and succeed here; CameraX instead fails the
         * returned future with IllegalArgumentException.
         */
        @Override public ListenableFuture<Void> setZoomRatio(float ratio) {
            zoom.setValue(new Zoom(ratio));
            return Futures.immediateFuture(null);
        }

        @Override public ListenableFuture<Void> setLinearZoom(float linearZoom) {
            return setZoomRatio(1f + linearZoom * (MAX_ZOOM - 1f));
        }

        /**
         * Ignores the action and completes at once, where CameraX focuses and meters the camera.
         */
        @Override public ListenableFuture<Void> startFocusAndMetering(FocusMeteringAction action) {
            return Futures.immediateFuture(null);
        }
    }
}
