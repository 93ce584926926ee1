package hu.ixsavan.fruitsysorder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Keeps its RelativeLayout child, valoditerkep, at a 721:610 width-to-height ratio within its own
 * size. It also adds the asztalhatter image to that child.
 */
public class asztalterkeplayout extends RelativeLayout{

    public RelativeLayout  valoditerkep;
    ImageView asztalkep;
    Context mcontext;

    public asztalterkeplayout(Context context) {
        super(context);
        mcontext=context;
        init();

    }

    public asztalterkeplayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mcontext=context;
        init();
    }

    public asztalterkeplayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mcontext=context;
        init();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
    }

    /**
     * Runs from every constructor and once the children are inflated, but acts only while
     * valoditerkep is null. Any exception is ignored.
     */
    public void init()
    {



        try {

            if (valoditerkep == null) {
                View v=null;
                // If there are several RelativeLayout children, the last one wins.
                for (int i = 0; i < this.getChildCount(); i++) {

                     v = getChildAt(i);
                    if (v instanceof RelativeLayout) {
                        valoditerkep = (RelativeLayout)v;
                    }
                }
                asztalkep = new ImageView(mcontext);
                LayoutParams params = new LayoutParams(  ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                asztalkep.setAdjustViewBounds(true);
                asztalkep.setLayoutParams(params);
                valoditerkep.addView(asztalkep);
                asztalkep.setImageResource(R.drawable.asztalhatter);
            }
        }
        catch (Exception ex)
        {
        }

    }



    private int getDrawableWidth(Resources res, int drawableId) {
        Bitmap bmp = BitmapFactory.decodeResource(res, drawableId);
        return bmp.getWidth();
    }

    private int getDrawableHeight(Resources res, int drawableId) {
        Bitmap bmp = BitmapFactory.decodeResource(res, drawableId);
        return bmp.getHeight();
    }



    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // If wider than 721:610, the width is derived from the height. For example, 1442x610 gives
        // width 610*721/610 = 721. Otherwise the height is derived from the width: 721x1000 gives
        // height 610. With h = 0 the ratio is infinite and the width becomes 0. The other dimension
        // fills the view.
        double aktualisarany=(double)w/(double)h;
        double alaparany=721.0/610.0;
        try {
            if (aktualisarany > alaparany) {
                //vízszintesen állunk be
                int ujwidth = h * 721 / 610;
                LayoutParams params = (LayoutParams) valoditerkep.getLayoutParams();
                params.width = ujwidth;
                params.height = h;
                valoditerkep.setLayoutParams(params);
            } else {
                //a wudth menjen max-re és állítsuk be a magassast
                int ujheight = w * 610 / 721;
                LayoutParams params = (LayoutParams) valoditerkep.getLayoutParams();
                params.height = ujheight;
                params.width = w;
                valoditerkep.setLayoutParams(params);
            }
        }
        catch (Exception ex)
        {
        }


    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }


}
