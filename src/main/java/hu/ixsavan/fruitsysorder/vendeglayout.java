/*
 * Draws a filled band 40 dp tall across the top of a RelativeLayout with a two-colour vertical
 * gradient, its right end shaped by a short arc and a slanted edge; errors while drawing go to the
 * activity's hiba.
 */
package hu.ixsavan.fruitsysorder;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;
import android.widget.RelativeLayout;

public class vendeglayout extends RelativeLayout {

    public vendeglayout(FullscreenActivity context) {
        super(context);
        mcontext = context;
        // A ViewGroup skips onDraw by default; clearing this flag makes the band get drawn.
        setWillNotDraw(false);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    FullscreenActivity mcontext;

    private Paint paint = new Paint();
    public int vanfizetes = 0;


    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        try {
            final int width = getMeasuredWidth()-1;
            final double height = getMeasuredHeight()-1;

            paint = new Paint();

            LinearGradient lg = new LinearGradient(0f, 0f, 0f, FullscreenActivity.dpToPx(40), new int[]{Color.parseColor("#739FFF"), Color.parseColor("#0E40AD")}, new float[]{0, 1}, Shader.TileMode.CLAMP);
            final LinearGradient lg2 = new LinearGradient(0f, 0f, 0f, FullscreenActivity.dpToPx(40), new int[]{Color.parseColor("#bc7e7c"), Color.parseColor("#a93a35")}, new float[]{0, 1}, Shader.TileMode.CLAMP);

            paint.setStyle(Paint.Style.FILL);

            paint.setShader(lg);

            Path path = new Path();

            path.moveTo(0, 0);
            path.lineTo(width-FullscreenActivity.dpToPx(50), 0);

            // Oval of 10 dp centred on width-50dp at the top edge; starting at 270 degrees, its
            // top point where the line ended, a 60 degree sweep ends near width-45.7dp, 2.5dp, and
            // from there the edge slants down to the bottom-right corner.
            RectF rect = new RectF(width-FullscreenActivity.dpToPx(55), 0, width-FullscreenActivity.dpToPx(45),FullscreenActivity.dpToPx(10));
            path.arcTo(rect,270f, 60f);

            path.lineTo(width,FullscreenActivity.dpToPx(40));
            path.lineTo(0,FullscreenActivity.dpToPx(40));
            path.lineTo(0,0);

            path.close();
            canvas.drawPath(path, paint);

        } catch (Exception ex) {
            mcontext.hiba(ex);
        }


    }
}
