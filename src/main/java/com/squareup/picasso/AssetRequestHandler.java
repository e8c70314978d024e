/*
 * A Picasso request handler that loads images from the app's assets. canHandleRequest accepts file
 * URIs whose first path segment is android_asset. load opens the asset path that follows the
 * prefix, passes the stream to sh.r_2.I, and returns the result marked as loaded from disk. The
 * AssetManager is fetched on the first load.
 */
package com.squareup.picasso;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

import java.io.IOException;

import nj.y_2;

public class AssetRequestHandler extends RequestHandler {
    // Length of "file:///android_asset/"
    private static final int ASSET_PREFIX_LENGTH = 22;

    public final Context context;

    public final Object assetsLock = new Object();
    public AssetManager assets;

    public AssetRequestHandler(Context context) {
        this.context = context;
    }

    @Override
    public boolean canHandleRequest(Request data) {
        Uri uri = data.uri;
        return "file".equals(uri.getScheme())
                && !uri.getPathSegments().isEmpty()
                && "android_asset".equals(uri.getPathSegments().get(0));
    }

    @Override
    public RequestHandler.Result load(Request data, int networkPolicy)
            throws IOException {
        if (assets == null) {
            synchronized (assetsLock) {
                // Checked again inside the lock so that only one of several threads racing on the
                // first load assigns the field.
                if (assets == null) {
                    assets = context.getAssets();
                }
            }
        }
        y_2 source = sh.r_2.I(assets.open(data.uri.toString().substring(ASSET_PREFIX_LENGTH)));
        return new RequestHandler.Result(source, Picasso.LoadedFrom.DISK);
    }
}
