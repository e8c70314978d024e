/*
 * Base state for a camera use case: its current and default configuration, the attached camera,
 * surface size, crop rect and listeners. Reads of the attached camera synchronize on mLockedFlags.
 * getSessionStreamState returns an empty controls object when no camera is attached. The
 * constructor stores the given config as both default and current, and the other objects it builds
 * are local and not kept.
 */
package app.core;

import android.graphics.Rect;
import android.util.ArrayMap;
import android.util.Size;

import camera.BoundCamera;
import camera.CameraControls;
import camera.CaptureCallback;
import camera.DeferredSurface;
import camera.MutableTags;
import camera.Tags;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class UseCase {

    /** Callback that receives a use case. */
    public interface Listener {
        void onChanged(UseCase useCase);
    }

    /** Registered listeners. */
    public final Set<Listener> mEventListeners = new HashSet<UseCase.Listener>();
    /**
     * Lock object that the camera accessors below hold while they read mSessionConfig.
     */
    public final Object mLockedFlags = new Object();
    public int mState = 2;
    public BoundCamera mSessionConfig;
    public androidx.camera.core.impl.o_2<?> mCurrentConfig;
    public androidx.camera.core.impl.o_2<?> mDefaultConfig;
    public Size mSurfaceSize;
    public Rect mCropRect;

    /**
     * Retrieves the currently attached camera.
     *
     * @return The attached camera, or null.
     */
    public BoundCamera getSessionConfig() {
        synchronized (mLockedFlags) {
            return mSessionConfig;
        }
    }

    /** Returns the controls of the attached camera, or an empty instance if none is attached. */
    public CameraControls getSessionStreamState() {
        synchronized (mLockedFlags) {
            // The null test and getControl both read mSessionConfig while the lock is held.
            if (mSessionConfig == null) {
                return CameraControls.EMPTY;
            }
            return mSessionConfig.getControl();
        }
    }

    public String getName() {
        // Passes a fallback label built from hashCode(), for example "<UnknownUseCase-12345>" for
        // hash 12345.
        return mCurrentConfig.f("<UnknownUseCase-" + hashCode() + ">");
    }

    public int getRelativeRotation(BoundCamera cameraInfoInternal) {
        // Needs mCurrentConfig to also be an h_2, or the cast throws ClassCastException; the
        // degrees come from the camera info of the given camera.
        return cameraInfoInternal.getInfo().getRotationDegrees(((androidx.camera.core.impl.h_2) mCurrentConfig).h(0));
    }

    public UseCase(androidx.camera.core.impl.o_2<?> userConfig) {
        new ArrayList<>();
        final List<Object> mAttachedSessionConfigCaptureCallbacks = Collections.unmodifiableList
                (new ArrayList<Object>(
                0));
        final List<Object> mAttachedSessionConfigRepeatingCaptureCallbacks = Collections.unmodifiableList(new ArrayList<Object>(0));
        final List<Object> mAttachedSessionConfigSingleCaptureCallbacks = Collections.unmodifiableList(new ArrayList<Object>(0));
        final List<Object> mAttachedSessionConfigImplementationOptions = Collections.unmodifiableList(new ArrayList<Object>(0));
        HashSet<Object> surfaces = new HashSet<>();
        androidx.camera.core.impl.j_2 mutableOptions = androidx.camera.core.impl.j_2.l();
        ArrayList<CaptureCallback> captureCallbacks = new ArrayList<>();
        ArrayMap<String, Object> tagMap = new ArrayMap<>();
        Tags tags = new MutableTags(tagMap);
        Object captureOption = androidx.camera.core.impl.b_2.e;
        ArrayList<Object> surfaceList = new ArrayList<>(surfaces);
        androidx.camera.core.impl.k_2 options = androidx.camera.core.impl.k_2.i(mutableOptions);
        Tags emptyTags = Tags.EMPTY;
        // Copies every tag into a new bundle.
        ArrayMap<String, Object> tagCopy = new ArrayMap<>();
        // tagMap was created empty just above, so the loop never runs and the snapshot holds no
        // tags.
        for (String key : tagMap.keySet()) {
            tagCopy.put(key, tags.getTag(key));
        }
        Tags tagSnapshot = new Tags(tagCopy);
        new androidx.camera.core.impl.b_2(surfaceList, options, -1, captureCallbacks, false, tagSnapshot);
        // Both fields start as the same object reference.
        mDefaultConfig = userConfig;
        mCurrentConfig = userConfig;
    }

    /**
     * Marks every surface of the given config that has no owner class yet with the class of this
     * use case.
     */
    public void assignUseCaseClasses(
            androidx.camera.core.impl.n_2 config) {
        // Only surfaces with no container class are marked, so the first class to claim a surface
        // keeps it. getClass() records the runtime subclass, not UseCase.
        for (DeferredSurface deferrableSurface : Collections.unmodifiableList(config.a)) {
            if (deferrableSurface.containerClass == null) {
                deferrableSurface.containerClass = getClass();
            }
        }
    }
}
