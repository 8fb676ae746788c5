/*
 * Reads styled attributes from an AttributeSet into four public fields, using ConstraintLayout's
 * PropertySet styleable.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

public final class ViewAttributes {
    public int type;
    public float minValue;
    public float maxValue;
    public int size;

    public final void readAttributes(Context context, AttributeSet attrs) {
        int[] attrsF = androidx.constraintlayout.widget.R.styleable.PropertySet;

        TypedArray a = context.obtainStyledAttributes(attrs, attrsF);
        int count = a.getIndexCount();

        for (int i = 0; i < count; i++) {
            int attr = a.getIndex(i);
            // Only indices 0, 1, 3 and 4 are handled. Each read uses the field's current value as
            // its default, so an attribute absent from the set leaves the earlier value in place.
            switch (attr) {
                case 4: {
                    this.size = a.getInt(attr, this.size);
                    break;
                }
                case 3: {
                    this.maxValue = a.getFloat(attr, this.maxValue);
                    break;
                }
                case 1: {
                    this.minValue = a.getFloat(attr, this.minValue);
                    break;
                }
                case 0: {
                    this.type = a.getInt(attr, this.type);
                    // The raw integer is replaced with the matching ModeTable entry, so type ends
                    // up holding the View constant rather than the attribute's value.
                    this.type = ModeTable.modes[this.type];
                    break;
                }
                default:
                    break;
            }
        }
        // The TypedArray is recycled only after every read has finished.
        a.recycle();
    }
}

final class ModeTable {
    // visibility attribute values 0, 1 and 2 as View.VISIBLE, View.INVISIBLE and View.GONE
    static final int[] modes = {android.view.View.VISIBLE, android.view.View.INVISIBLE, android.view.View.GONE};
}
