/*
 * Immutable value that pairs a result code with a non-null Surface. It counts as equal to any
 * SurfaceHandoff.Result with the same code and an equal surface.
 */
package app.core;

import android.view.Surface;

import java.util.Objects;

public final class SurfaceResult extends SurfaceHandoff.Result {
    public final int resultCode;
    public final Surface surface;

    public SurfaceResult(int resultCode, Surface surface) {
        this.resultCode = resultCode;
        // Rejecting null here lets equals and hashCode call surface methods without checks.
        Objects.requireNonNull(surface, "Null surface");
        this.surface = surface;
    }

    @Override
    public int getResultCode() {
        return this.resultCode;
    }

    @Override
    public Surface getSurface() {
        return this.surface;
    }

    @Override
    public boolean equals(Object that) {
        if (that == this) {
            return true;
        }
        boolean z = true;
        if (!(that instanceof SurfaceHandoff.Result)) {
            return false;
        }
        SurfaceHandoff.Result aVar = (SurfaceHandoff.Result) that;
        if (this.resultCode != aVar.getResultCode() || !this.surface.equals(aVar.getSurface())) {
            z = false;
        }
        return z;
    }


    @Override
    public int hashCode() {
        // Both compared fields feed the hash, so equal results hash alike; for example code 0
        // gives 1000003 squared (with int overflow) XOR the surface hash.
        return ((this.resultCode ^ 1000003) * 1000003) ^ this.surface.hashCode();
    }

    @Override
    public String toString() {
        return "Result{resultCode=" + this.resultCode + ", surface=" + this.surface + "}";
    }
}
