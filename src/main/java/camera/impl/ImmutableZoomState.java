/*
 * Snapshot of four zoom values behind the d1_2 interface, with value equality. from copies any
 * d1_2 by calling each of its four getters once, and floats are primitives, so later changes to
 * the source don't reach the copy. equals and hashCode both work on the floats' bit patterns, so
 * equal objects always hash alike.
 */
package camera.impl;

import b0.d1_2;

public final class ImmutableZoomState implements d1_2
{
    public final float zoomRatio;
    public final float maxZoomRatio;
    public final float minZoomRatio;
    public final float linearZoom;

    public ImmutableZoomState(float zoomRatio, float maxZoomRatio, float minZoomRatio,
            float linearZoom)
    {
        this.zoomRatio = zoomRatio;
        this.maxZoomRatio = maxZoomRatio;
        this.minZoomRatio = minZoomRatio;
        this.linearZoom = linearZoom;
    }

    /**
     * Getter letters map to fields: b to zoomRatio, a to maxZoomRatio, d to minZoomRatio and c to
     * linearZoom, the same pairing the overrides below use.
     */
    public static ImmutableZoomState from(d1_2 zoomState) {
        return new ImmutableZoomState(zoomState.b(),
                zoomState.a(),
                zoomState.d(),
                zoomState.c());
    }

    @Override
    public float b() {
        return zoomRatio;
    }

    @Override
    public float a() {
        return maxZoomRatio;
    }

    @Override
    public float d() {
        return minZoomRatio;
    }

    @Override
    public float c() {
        return linearZoom;
    }

    @Override
    public boolean equals(Object o)
    {
        boolean zoomRatio;
        if (o == this) {
            zoomRatio = true;
        } else {
            // Comparing bits makes NaN equal to NaN and keeps 0.0f and -0.0f apart, unlike == on
            // floats.
            zoomRatio =
                    o instanceof ImmutableZoomState &&
                    Float.floatToIntBits(this.zoomRatio) == Float.floatToIntBits(((ImmutableZoomState)o).zoomRatio) &&
                    Float.floatToIntBits(maxZoomRatio) == Float.floatToIntBits(((ImmutableZoomState)o).maxZoomRatio) &&
                    Float.floatToIntBits(minZoomRatio) == Float.floatToIntBits(((ImmutableZoomState)o).minZoomRatio) &&
                    Float.floatToIntBits(linearZoom) == Float.floatToIntBits(((ImmutableZoomState)o).linearZoom);
        }
        return zoomRatio;
    }

    @Override
    public int hashCode() {
        // Folds the four fields in declaration order, xoring in each field's bits and multiplying
        // by 1000003 between steps; int overflow just wraps.
        return(((Float.floatToIntBits(zoomRatio) ^ 1000003) * 1000003
                ^ Float.floatToIntBits(maxZoomRatio)) * 1000003
                ^ Float.floatToIntBits(minZoomRatio)) * 1000003
                ^ Float.floatToIntBits(linearZoom);
    }

    public String toString()
    {
        return"ImmutableZoomState{zoomRatio=" + zoomRatio + ", maxZoomRatio=" + maxZoomRatio + ", minZoomRatio=" + minZoomRatio + ", linearZoom=" + linearZoom + "}";
    }
}
