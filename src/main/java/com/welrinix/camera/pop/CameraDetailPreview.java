/*
 * Immutable value holding a required image URL, an optional origin URL and an optional width and
 * height. equals, hashCode and toString all use these four fields in the same order.
 */
package com.welrinix.camera.pop;

import kotlin.jvm.internal.Intrinsics;

public final class CameraDetailPreview {
    public final Integer height;
    public final String imageUrl;
    public final String originUrl;
    public final Integer width;


    public CameraDetailPreview(String imageUrl, String originUrl, Integer width, Integer height) {
        // Only imageUrl is required: null throws NullPointerException here, which is why hashCode
        // can call imageUrl.hashCode without a check.
        imageUrl.getClass();
        this.imageUrl = imageUrl;
        this.originUrl = originUrl;
        this.width = width;
        this.height = height;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof CameraDetailPreview)) return false;
        CameraDetailPreview i = (CameraDetailPreview) other;
        // Intrinsics.areEqual treats two nulls as equal, so absent originUrl, width or height on
        // both sides still match.
        boolean resImageUrl = Intrinsics.areEqual(this.imageUrl, i.imageUrl);

        if (!resImageUrl) return false;
        boolean resOriginUrl = Intrinsics.areEqual(this.originUrl, i.originUrl);

        if (!resOriginUrl) return false;
        boolean resWidth = Intrinsics.areEqual(this.width, i.width);

        if (!resWidth) return false;
        boolean resHeight = Intrinsics.areEqual(this.height, i.height);

        if (!resHeight) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds the fields with multiplier 31 in the order imageUrl, originUrl, width, height,
        // counting null as 0, so equal objects get equal hashes.
        return ((((this.imageUrl.hashCode() * 31) + (this.originUrl == null ? 0 : this.originUrl.hashCode())) * 31 +
                (this.width == null ? 0 : this.width.hashCode())) * 31) + (this.height != null ? this.height.hashCode() : 0);
    }

    @Override
    public final String toString() {
        // Absent fields print as null.
        Object h = height;
        Object w = width;
        String originUrlStr = this.originUrl;
        String l = this.imageUrl;
        return new StringBuilder("CameraDetailPreview(imageUrl=").append(l).append(", originUrl=").append(originUrlStr).append(", width=")
                .append(w).append(", height=").append(h).append(")").toString();
    }
}
