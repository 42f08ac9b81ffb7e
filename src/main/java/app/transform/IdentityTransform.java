/*
 * Transformation singleton that returns the given resource unchanged, ignoring context and sizes,
 * and writes nothing into the disk-cache key digest.
 */
package app.transform;

import android.content.Context;

import b3.Transformation;

import d3.Resource;

import java.security.MessageDigest;

public final class IdentityTransform implements Transformation {
    public static final IdentityTransform INSTANCE = new IdentityTransform();

    @Override // b3.Transformation
    public final Resource transform(Context context, Resource resource, int i2, int i3) {
        return resource;
    }

    @Override
    public final void updateDiskCacheKey(MessageDigest messageDigest) {
    }
}
