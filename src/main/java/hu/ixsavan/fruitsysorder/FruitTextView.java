package hu.ixsavan.fruitsysorder;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A button of the product grid, the category list and the table list, carrying the data of what
 * it stands for. tipus 0 is a product, 1 a category, 2 a back button.
 */
public class FruitTextView extends TextView {
    public int tipus;
    public Long termekid;
    public Long termekkiszerelesid;
    public Long menu_id;
    public int vankore;
    public String termek_mod;
    public String termek_mod_kot;
    public TextView darabmezo;
    public int alapszin;
    public double ar;

    Runnable darabtorles = new Runnable() {
        @Override
        public void run() {
            darabmezo.setText("");
        }
    };

    public FruitTextView(Context context) {
        super(context);
    }

    public FruitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FruitTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * (Re)starts the 1.5 s timer that clears the tap count in darabmezo, the same 1.5 s within
     * which termeklist merges taps into one line.
     */
    public void clearstart() {
        removeCallbacks(darabtorles);
        postDelayed(darabtorles, 1500);
    }
}
