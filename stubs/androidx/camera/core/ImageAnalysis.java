// Stand-in for CameraX (androidx.camera), a device that is not rebuilt here: a camera that binds,
// takes torch and zoom commands, and delivers no frames.
package androidx.camera.core;

import android.util.Size;

import java.util.concurrent.Executor;

public final class ImageAnalysis extends UseCase {
    public static final int STRATEGY_KEEP_ONLY_LATEST = 0;

    private Analyzer analyzer;

    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    /** The analyzer waits for frames; this camera has none to give it. */
    public void setAnalyzer(Executor executor, Analyzer analyzer) {
        this.analyzer = analyzer;
    }

    public static final class Builder {
        public Builder setBackpressureStrategy(int strategy) { return this; }
        public Builder setTargetAspectRatio(int aspectRatio) { return this; }
        public Builder setTargetResolution(Size resolution) { return this; }
        public ImageAnalysis build() { return new ImageAnalysis(); }
    }
}
