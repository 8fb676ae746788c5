/*
 * Appends an elliptical arc, bounded by a fixed rectangle and given start and sweep angles, to a
 * path that is kept in transformed space.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import com.google.android.material.shape.ShapePath.PathOperation;

public final class ArcShape extends PathOperation {
    public static final RectF scratchRect = new RectF();
    public float startAngle;
    public float sweepAngle;
    public final float left;
    public final float top;
    public final float right;
    public final float bottom;

    public ArcShape(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override // unnamed.PathOperation
    public final void applyToPath(Matrix matrix, Path path) {
        Matrix inverse = this.matrix;
        // The path is first mapped back by the inverse of the given matrix, so the arc can be
        // added in the shape's own coordinates. The final transform then maps the whole path
        // forward again.
        matrix.invert(inverse);
        path.transform(inverse);
        float left = this.left;
        float top = this.top;
        float right = this.right;
        float bottom = this.bottom;
        // One static rectangle is reused by every instance and call instead of allocating per
        // call.
        RectF rectF = scratchRect;
        rectF.set(left, top, right, bottom);
        // forceMoveTo false joins the arc to the path's current point with a line instead of
        // starting a new contour.
        path.arcTo(rectF, this.startAngle, this.sweepAngle, false);
        path.transform(matrix);
    }
}
