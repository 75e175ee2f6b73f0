// Stand-in for CameraX (androidx.camera), a device that is not rebuilt here: a camera that binds,
// takes torch and zoom commands, and delivers no frames.
package androidx.camera.core;

public final class CameraSelector {
    public static final int LENS_FACING_FRONT = 0;
    public static final int LENS_FACING_BACK = 1;

    public static final class Builder {
        public CameraSelector build() { return new CameraSelector(); }
    }
}
