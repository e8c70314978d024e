/*
 * Drains an image source by taking its latest image and closing it, logging each discard, or
 * logging an error when acquisition throws IllegalStateException.
 */
package app.core;

import android.util.Log;

import camera.ImageSource;

/**
 * Acquires the latest image from an {@link ImageSource} and closes it right away.
 */
public final class ImageDiscarder implements ImageSource.Listener {

    public static final ImageDiscarder INSTANCE = new ImageDiscarder();

    @Override
    public final void onImageAcquired(ImageSource imageProxy) {
        StillCapture.Defaults defaults = StillCapture.DEFAULTS;
        // try-with-resources closes the image when the block exits, after the debug log.
        try (CapturedImage image = imageProxy.acquireLatest()) {
            Log.d("ImageCapture",
                    "Discarding ImageProxy which was inadvertently acquired: " + image);
        } catch (IllegalStateException e) {
            Log.e("ImageCapture", "Failed to acquire latest image.", e);
        }
    }
}
