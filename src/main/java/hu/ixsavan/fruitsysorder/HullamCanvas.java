/*
 * Draws a decorative strip: a row of arcs bulging upward from a baseline 5dp down, one per 15dp
 * slot, centred across the view's width. It reads getWidth on every pass and draws nothing while
 * the width is still 0.
 */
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
            int hullamszelesseg = 15 * density;
            // One slot is left over and split into equal side margins. A width of 320 at density 2
            // gives 30px slots, 9 arcs, 50px spare and 25px padding. A width under two slots gives
            // 0 or -1 arcs, and the loop is then skipped.
            int hullamdarab = szelesseg / hullamszelesseg - 1;
            int hianyzo = szelesseg - (hullamdarab * hullamszelesseg);
            int paddingsize = hianyzo / 2;
            int ivszelesseg = 10*density;
            int aktx = paddingsize;
            Path curvedPath =  new Path();
            curvedPath.moveTo(0, 5*density);
            curvedPath.lineTo(paddingsize, 5*density);
            for(int i = 0; i < hullamdarab; i++) {
                // Each slot is 3dp of line, a 10dp arc and 2dp of line, which together make
                // hullamszelesseg.
                aktx += 3 * density;
                curvedPath.lineTo(aktx, 5 * density);
                RectF rect = new RectF(aktx, 0, ivszelesseg + aktx, 10 * density);
                curvedPath.addArc(rect, 180, 180);
                aktx += ivszelesseg;
                curvedPath.moveTo(aktx, 5 * density);
                aktx += 2*density;
                curvedPath.lineTo(aktx, 5 * density);
            }
            Paint paint = new Paint();
            paint.setColor(Color.parseColor("#333333"));
            canvas.drawPath(curvedPath, paint);
        }
    }
}
