/*
 * Stand-in for androidx.constraintlayout's ConstraintLayout, whose resources Debian's aapt cannot
 * compile. The code only constructs it with a Context and inflates a layout into it, so a
 * FrameLayout does that work.
 */
package androidx.constraintlayout.widget;

import android.content.Context;
import android.widget.FrameLayout;

public class ConstraintLayout extends FrameLayout {
    public ConstraintLayout(Context context) {
        super(context);
    }
}
