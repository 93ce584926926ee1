package hu.ixsavan.fruitsysorder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a row of dark semicircular bumps along a line 5dp down, centred across the width.
 */
public class HullamCanvas extends View {
    public HullamCanvas(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int szelesseg = this.getWidth();
        if (szelesseg != 0) {
            // Truncated, so a density of 1.5 counts as 1; below 1 it counts as 1 too.
            int density = Math.max(1, (int) Resources.getSystem().getDisplayMetrics().density);
            int szelesseg2 = 15 * density;
            // Integer division happens first. For example, with width 1080 and density 3: 45px
            // slots, 23 bumps (one fewer than fit) and 22px padding on the left.
            double tmp = szelesseg / szelesseg2;
            int fo = (int) (tmp-1);
            int hianyzo = szelesseg - (fo * szelesseg2);
            int paddingsize = hianyzo / 2;
            int rgtar = 10*density;
            int stepc = paddingsize;
            Path curvedPath =  new Path();
            curvedPath.moveTo(0, 5*density);
            curvedPath.lineTo(paddingsize, 5*density);
            for(int i = 0; i < fo; i++) {
                // Each slot is 3dp of line, a 10dp arc and 2dp of line, which together make
                // szelesseg2.
                stepc += 3 * density;
                curvedPath.lineTo(stepc, 5 * density);
                RectF rect = new RectF(stepc, 0, rgtar + stepc, 10 * density);
                curvedPath.addArc(rect, 180, 180);
                stepc += rgtar;
                curvedPath.moveTo(stepc, 5 * density);
                stepc += 2*density;
                curvedPath.lineTo(stepc, 5 * density);
            }
            Paint mPointedBackgroundPaint = new Paint();
            mPointedBackgroundPaint.setColor(Color.parseColor("#333333"));
            canvas.drawPath(curvedPath, mPointedBackgroundPaint);
        }
    }
}
