// Stand-in for CameraX (androidx.camera), a device that is not rebuilt here: a camera that binds,
// takes torch and zoom commands, and delivers no frames.
package androidx.camera.core;

public final class FocusMeteringAction {
    final MeteringPoint point;

    FocusMeteringAction(MeteringPoint point) {
        this.point = point;
    }

    public static final class Builder {
        private final MeteringPoint point;

        public Builder(MeteringPoint point) { this.point = point; }
        public FocusMeteringAction build() { return new FocusMeteringAction(point); }
    }
}
