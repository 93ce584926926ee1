package hu.ixsavan.fruitsysorder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Gradient button drawn entirely in onDraw with the text "Fizetés". A click calls fizetesclick on
 * the owning FizetesActivity.
 */
public class pirosgomb extends TextView {
    private Paint paint = new Paint();
    FizetesActivity mcontext;
    public int nyomva = 0;

    /**
     * Only this constructor sets mcontext.
     */
    public pirosgomb(FizetesActivity context) {
        super(context);
        mcontext = context;
    }

    public pirosgomb(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public pirosgomb(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        try {
            // The listeners are set again on every draw, and each call replaces the previous one.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mcontext.fizetesclick();
                }
            });



            setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // nyomva selects the pressed gradient, and invalidate triggers a redraw.
                    // Returning false lets the click listener still fire.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        nyomva = 1;

                        v.invalidate();
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        nyomva = 0;
                        v.invalidate();
                    }
                    return false;
                }

            });

            // canvas height and width
            final double w = this.getMeasuredWidth() - 1;
            // One is subtracted so the rectangle ends on the last pixel.
            final double h = this.getMeasuredHeight() - 1;

            paint = new Paint();


            // the color depends on the enabled and pressed state
            if (isEnabled() == true)
            {
                // The stops at 0.49 and 0.5 make a hard edge at mid-height. The pressed state
                // swaps the light and dark halves.
                if (nyomva == 1)
                {
                    // Gradient from dark red to lighter red
                    LinearGradient lg = new LinearGradient(0, 0, 0, (int) h,
                            new int[] { Color.parseColor("#700924"), Color.parseColor("#700924"), Color.parseColor("#CD083C"),  Color.parseColor("#FE7A9C")},
                            new float[] { 0f, 0.49f, 0.5f, 1f }, Shader.TileMode.CLAMP);
                    // here paint style of shader is filling up.
                    paint.setStyle(Paint.Style.FILL);
                    // here set the shader for the paint
                    paint.setShader(lg);
                }
                else
                {
                    // Gradient from light red to darker red
                    LinearGradient lg = new LinearGradient(0, 0, 0, (int) h,
                            new int[] { Color.parseColor("#FE7A9C"), Color.parseColor("#CD083C"), Color.parseColor("#700924"),  Color.parseColor("#700924")},
                            new float[] { 0f, 0.49f, 0.5f, 1f }, Shader.TileMode.CLAMP);
                    // here paint style of shader is filling up.
                    paint.setStyle(Paint.Style.FILL);
                    // here set the shader for the paint
                    paint.setShader(lg);

                }
            }
            else
            {
                // A grey gradient is used when the button is disabled.
                LinearGradient lg = new LinearGradient(0, 0, 0, (int) h,
                        new int[] { Color.parseColor("#B6B4B4"), Color.parseColor("#928E8F"), Color.parseColor("#837F7F"),  Color.parseColor("#817D7D")},
                        new float[] { 0f, 0.49f, 0.5f, 1f }, Shader.TileMode.CLAMP);
                // here paint style of shader is filling up.
                paint.setStyle(Paint.Style.FILL);
                // here set the shader for the paint
                paint.setShader(lg);

            }


            // draw only the filled box.
            canvas.drawRect(0, 0, (int) w, (int) h, paint);

            // set the color of the paint
            paint.setColor(Color.WHITE);

            // set the text size
            paint.setTextSize(FullscreenActivity.dpToPx(14));

            // The text is centred at baseline = mid-height − (ascent + descent) / 2. For example,
            // with ascent −14 and descent 4, the baseline is 5 px below the middle.
            TextPaint textPaint = new TextPaint();
            textPaint.setAntiAlias(true);
            textPaint.setTextSize(FullscreenActivity.dpToPx(14));

            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
            textPaint.setColor(Color.WHITE);
            textPaint.setTextAlign(Paint.Align.CENTER);



            // text centered horizontally and vertically
            canvas.drawText("Fizetés", (int) (w / 2),(int) ((h / 2) - ((textPaint.descent() + textPaint.ascent()) / 2)), textPaint);
        } catch (Exception ex) {
            mcontext.hiba(ex);
        }
    }
}
