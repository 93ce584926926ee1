/*
 * Draws one table tile for a floor plan: a RelativeLayout holding a centred bold white label, with
 * a shape painted behind it in onDraw. The constructor stores the shape code, scale factor and
 * state, adds the label and turns drawing on, and every redraw reads those fields again. The paint
 * comes from status and the outline from tipus. Failures while drawing are not rethrown but handed
 * to the owning asztalvalaszt's hiba method.
 */
package hu.ixsavan.fruitsysorder;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CustomRelativeLayout extends RelativeLayout {

    private Paint paint;
    Integer tipus;
    double arany;
    asztalvalaszt mcontext;

    public Long asztalid;
    public String nev;
    int status;
    LayerDrawable composite2;
    /**
     * The label fills the whole layout and is centred by gravity, so it sits in the middle of
     * whatever shape is drawn. tipus and status are read only in onDraw, so a change to them shows
     * on the next redraw.
     */
    public CustomRelativeLayout(asztalvalaszt context, Integer tipus, double arany, String nev, Long asztalid, int status) {
        super(context);
        paint = new Paint();
        mcontext = context;
        this.tipus = tipus;
        this.arany = arany;
        this.asztalid = asztalid;
        this.nev = nev;
        this.status = status;
        TextView asztalnev = new TextView(context);
        RelativeLayout.LayoutParams textViewDetails = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        asztalnev.setLayoutParams(textViewDetails);
        asztalnev.setTextColor(Color.WHITE);
        asztalnev.setTextSize(10);
        asztalnev.setTypeface(null, Typeface.BOLD);
        asztalnev.setText(nev);
        asztalnev.setGravity(Gravity.CENTER);
        this.addView(asztalnev);

        // A ViewGroup skips onDraw by default, and without this line only the text would appear.
        // The second line makes this view render in software.
        this.setWillNotDraw(false);
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {

       // One pixel is taken off each size so the far edges land on the last pixel row and column
       // inside the view; a tile 201px wide gives szelesseg 200.
       int szelesseg = getMeasuredWidth()-1;
        int magassag = getMeasuredHeight()-1;
            paint = new Paint();
            // status 0 gives a dashed white outline 2dp thick with 1dp dashes and gaps, 2 gives a
            // filled gradient in the first palette, and any other value gives the second palette.
            if(status == 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setPathEffect(new DashPathEffect(new float[]{FullscreenActivity.dpToPx(1), FullscreenActivity.dpToPx(1)}, 0));
                paint.setColor(Color.WHITE);
                paint.setStrokeWidth(FullscreenActivity.dpToPx( 2));
            } else if(status == 2){
                // The stops at 0.49 and 0.5 make a hard step halfway down, so the upper half fades
                // between the two lighter colours and the lower half between the two darker ones;
                // the same holds for the other palette.
                Shader shader = new LinearGradient(0, 0, 0, magassag, new int[]{Color.parseColor("#78fda3"), Color.parseColor("#2fbc45"), Color.parseColor("#138b39"), Color.parseColor("#0c6d2e")}, new float[]{0, 0.49f, 0.5f, 1}, Shader.TileMode.CLAMP);
                paint.setStyle(Paint.Style.FILL);
                paint.setShader(shader);
            } else {
                Shader shader = new LinearGradient(0, 0,0, magassag, new int[] { Color.parseColor("#78A3FD"), Color.parseColor("#2F45BC"), Color.parseColor("#13398B"), Color.parseColor("#0C2E6D") }, new float[] { 0, .49f, .5f, 1 }, Shader.TileMode.CLAMP);
                paint.setStyle(Paint.Style.FILL);
                paint.setShader(shader);
            }
            // Every shape is inset by 10*arany on each side, so with arany 1.5 and szelesseg 200
            // the rectangle runs from x 15 to x 185. A null tipus throws when unboxed and lands in
            // the catch, and values outside 1 to 7 draw no shape.
            if (tipus == 1) {
                canvas.drawRect(  (int)(10*arany),  (int)(10*arany), (int)(szelesseg-10*arany), (int)(magassag-10*arany), paint);
            } else if (tipus == 2) {
                Path diamond = new Path();
                diamond.moveTo( (int)(10*arany),  (int)(0.5*magassag));
                diamond.lineTo( (int)(0.5*szelesseg),  (int)(10*arany));
                diamond.lineTo( (int)(szelesseg-10*arany),  (int)(0.5*magassag));
                diamond.lineTo( (int)(0.5*szelesseg),  (int)(magassag-10*arany));
                diamond.lineTo( (int)(10*arany),  (int)(0.5*magassag));
                diamond.close();
                canvas.drawPath(diamond, paint);
            } else if (tipus == 3) {
                canvas.drawOval(new RectF(  (int)(10*arany),  (int)(10*arany),   (int)(szelesseg-10*arany),   (int)(magassag-10*arany)), paint);
            } else if (tipus == 4) {
                Path p = new Path();

                p.moveTo( (int)(szelesseg-10*arany),  (int)(magassag-10*arany));
                p.lineTo( (int)(10*arany),  (int)(magassag-10*arany));
                // The oval runs from the top inset down to 2*magassag-30*arany, so its centre
                // falls on the bottom inset line; with magassag 100 and arany 1 that is top 10,
                // bottom 170 and centre 90. The upper half arc therefore ends on that line, giving
                // a dome standing on the bottom edge.
                RectF rect = new RectF( (int)(10*arany),  (int)(10*arany),   (int)(szelesseg-10*arany),   (int)(magassag*2-30*arany));
                p.addArc(rect, 180, 180);
                p.close();
                canvas.drawPath(p, paint);
            } else if (tipus == 5) {
                Path p = new Path();

                p.moveTo( (int)(szelesseg-10*arany),  (int)(10*arany));
                p.lineTo( (int)(10*arany),  (int)(10*arany));

                // Here the centre is at y 10*arany, so the arc from 0 to 180 degrees is the lower
                // half, hanging from the top edge.
                RectF rect = new RectF( (int)(10*arany),  (int)(30*arany-magassag),   (int)(szelesseg-10*arany),   (int)(magassag-10*arany));
                p.addArc(rect, 0, 180);
                p.close();
                canvas.drawPath(p, paint);
            } else if (tipus == 6) {
                Path p = new Path();

                p.moveTo( (int)(10*arany),  (int)(magassag-10*arany));
                p.lineTo( (int)(10*arany),  (int)(10*arany));

                // Here the centre is at x 10*arany, so the arc swept from 270 through 0 to 90
                // degrees is the right half, bulging away from the left edge.
                RectF rect = new RectF( (int)(30*arany-szelesseg),  (int)(10*arany),   (int)(szelesseg-10*arany),   (int)(magassag-10*arany));
                p.addArc(rect, 270, 180);
                p.close();
                canvas.drawPath(p, paint);
            } else if (tipus == 7) {
                Path p = new Path();

                p.moveTo( (int)(szelesseg-10*arany),  (int)(magassag-10*arany));
                p.lineTo( (int)(szelesseg-10*arany),  (int)(10*arany));

                // Here the centre is at x szelesseg-10*arany, so the arc from 90 to 270 degrees is
                // the left half, bulging away from the right edge.
                RectF rect = new RectF( (int)(10*arany),  (int)(10*arany),   (int)(2*szelesseg-30*arany),   (int)(magassag-10*arany));
                p.addArc(rect, 90, 180);
                p.close();
                canvas.drawPath(p, paint);
            }
        } catch (Exception ex) {
            mcontext.hiba(ex);
        }
    }
}
