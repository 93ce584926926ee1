/*
 * A TextView that can add the custom drawable state state_fizetes, so a state-list background or
 * text colour can style it differently while fizetes is true.
 */
package hu.ixsavan.fruitsysorder;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

public class fizetesgomb extends TextView {

    public boolean fizetes;
    private static final int[] STATE_FIZETES = { R.attr.state_fizetes };

    public fizetesgomb(Context context) {
        super(context);

    }

    public fizetesgomb(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public fizetesgomb(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // When fizetes is on, one extra slot is reserved in the state array and state_fizetes is
        // merged into it.
        if (fizetes) {
            // +1 parameter of this method defines number of additional possible states.
            final int[] drawableState = super.onCreateDrawableState(extraSpace+1);
            mergeDrawableStates(drawableState, STATE_FIZETES);
            return drawableState;
        } else {
            return super.onCreateDrawableState(extraSpace);
        }
    }

    public void setFizetes(boolean fiz){

        // Refreshes only on a real change, so the drawable state is rebuilt once per switch.
        if (this.fizetes!=fiz) {
            this.fizetes = fiz;
            refreshDrawableState();
        }

    }

}
