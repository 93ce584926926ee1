/*
 * Fills a list whose rows each show up to three tables as tappable cells, with one asztaltype per
 * row. getView inflates or reuses a row. For each slot it either hides the cell when the slot id
 * is null, or sets the cell's ids, name, search highlight and a background chosen by the slot
 * type. The constructor builds two gradient drawables that all coloured cells share as
 * backgrounds. Tapping a cell flashes it grey and hands its id, text and view to the activity's
 * asztalbelep, and errors from either path go to the activity's hiba.
 */
package hu.ixsavan.fruitsysorder;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class asztaladapter extends BaseAdapter {

    /**
     * The owning screen: it supplies the inflater and the search bar and field read in getView,
     * and it receives taps and errors.
     */
    asztalvalaszt activity;
    public ArrayList<asztaltype> asztallist;

    public asztaladapter(asztalvalaszt activity, ArrayList<asztaltype> asztallist) {

         this.activity = activity;
         this.asztallist = asztallist;

         // Positions 0.49 and 0.5 sit almost together, so each gradient is two bands: light to mid
         // colour over the top half, then a sharp step to the darker pair over the bottom half.
         int colors[] = {   Color.parseColor("#78A3FD"),  Color.parseColor("#2F45BC"), Color.parseColor("#13398B"), Color.parseColor("#0C2E6D")};
         float positions[] = { 0f, 0.49f, 0.5f, 1.0f};
         // The gradient runs downward over 60 dp from the top edge, and CLAMP keeps the last
         // colour below that, so taller cells end in a solid dark band.
         Shader hattershader = new LinearGradient(0, 0, 0, dpToPx(60),
                 colors, positions, Shader.TileMode.CLAMP);

         // Built once here and set as the background of every blue cell, so all those cells share
         // this one drawable and its paint.
         kekhatter = new ShapeDrawable(new RectShape());
         kekhatter.getPaint().setShader(hattershader);

        // Green version of the same two-band gradient, using the same positions and height.
        int colors2[] = {   Color.parseColor("#78fda3"),  Color.parseColor("#2fbc45"), Color.parseColor("#138b39"), Color.parseColor("#0c6d2e")};
        hattershader = new LinearGradient(0, 0, 0, dpToPx(60),
                colors2, positions, Shader.TileMode.CLAMP);

        zoldhatter = new ShapeDrawable(new RectShape());
        zoldhatter.getPaint().setShader(hattershader);



    }

    ShapeDrawable kekhatter;
    ShapeDrawable zoldhatter;

    /**
     * Multiplies by the system display density and truncates: density 2.0 turns 60 into 120, and
     * density 1.5 turns 1 into 1.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    @Override
    public int getCount() {
        return asztallist.size();
    }

    @Override
    public Object getItem(int position) {
        return asztallist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so an id follows the position, not the row's tables.
        return position;
    }

    /**
     * One listener shared by every cell of every row; it takes the id and text from the tapped
     * view itself, so it expects to be attached only to FruitTextView cells.
     */
    View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            try {
                final FruitTextView akttextview = ((FruitTextView)view);

                akttextview.setBackgroundColor(Color.parseColor("#969696"));
                // Fades from grey to the cell's alapszin over 300 ms; getView sets alapszin to
                // white for every shown cell, so the flash always ends on a plain white background
                // colour.
                ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(),Color.parseColor("#969696"), akttextview.alapszin);
                colorAnimation.setDuration(300); // milliseconds
                colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        akttextview.setBackgroundColor((int) animator.getAnimatedValue());
                    }
            });
               colorAnimation.start();


                // termekid holds the slot's table id, which getView copied there, and the text is
                // the name as currently shown.
                activity.asztalbelep(akttextview.termekid,akttextview.getText().toString(),akttextview);
            }
            catch (Exception ex)
            {
                activity.hiba(ex);
            }

        }


    };

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewholder=null;
        try {

            LayoutInflater inflater = activity.getLayoutInflater();

            // Rows are recycled: a new row gets its holder and the shared click listener once, and
            // a reused row takes its holder back from the tag, so each cell's text, ids,
            // visibility and colours below must be set again on every call or a previous row's
            // values would show.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.asztallist_row, parent, false);
                viewholder = new ViewHolder();
                viewholder.col1=(FruitTextView)convertView.findViewById(R.id.col1);
                viewholder.col2=(FruitTextView)convertView.findViewById(R.id.col2);
                viewholder.col3=(FruitTextView)convertView.findViewById(R.id.col3);

                viewholder.col1.setOnClickListener(clickListener);
                viewholder.col2.setOnClickListener(clickListener);
                viewholder.col3.setOnClickListener(clickListener);

                convertView.setTag(viewholder);
            } else {

                viewholder = (ViewHolder) convertView.getTag();
            }

             asztaltype item = asztallist.get(position);

            // A null id means an empty slot; INVISIBLE rather than GONE keeps the cell's space, so
            // the other cells stay in their columns.
            if (item.asztalid1!=null)
            {
                // Both id fields get the table id; the click listener reads termekid.
                viewholder.col1.alapszin=Color.WHITE;
                viewholder.col1.termekkiszerelesid=item.asztalid1;
                viewholder.col1.termekid=item.asztalid1;

                // Highlighting happens only while the search bar is shown and its field is not
                // empty.
                if (activity.kereses.getVisibility()==View.VISIBLE && !activity.keresesmezo.getText().toString().equals("")) {
                    SpannableString spannableString;
                    // Name and search text are both lowercased and run through ekezettorles, and
                    // the match position found there is applied to the original name. Example:
                    // name "Terasz 2" and search "ter" give index 0, so characters 0 to 3 turn
                    // pink and bold. Only the first match is marked.
                    String kijelolesszoveg = beallitasok.ekezettorles(item.nev1).toLowerCase();
                    String keresendo = beallitasok.ekezettorles(activity.keresesmezo.getText().toString()).toLowerCase();

                    spannableString = new SpannableString(item.nev1);
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ff4081")), kijelolesszoveg.indexOf(keresendo), kijelolesszoveg.indexOf(keresendo) + keresendo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new StyleSpan(Typeface.BOLD), kijelolesszoveg.indexOf(keresendo), kijelolesszoveg.indexOf(keresendo) + keresendo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    viewholder.col1.setText(spannableString, TextView.BufferType.SPANNABLE );
                }
                else
                {
                    viewholder.col1.setText(item.nev1);
                }

                viewholder.col1.setVisibility(View.VISIBLE);
                // Type 0 gets a plain white background with black text, type 2 the green gradient,
                // and any other value the blue gradient, both with white text.
                if (item.tipus1==0)
                {
                    viewholder.col1.setBackgroundColor(Color.WHITE);
                    viewholder.col1.setTextColor(Color.BLACK);
                }
                else
                {

                    if (item.tipus1==2)
                    {
                        viewholder.col1.setBackground(zoldhatter);
                        viewholder.col1.setTextColor(Color.WHITE);
                    }
                    else
                    {
                        viewholder.col1.setBackground(kekhatter);
                        viewholder.col1.setTextColor(Color.WHITE);
                    }
                }
            }
                else
                {
                    viewholder.col1.setVisibility(View.INVISIBLE);
                }

            // Same steps as the first slot, applied to the second cell.
            if (item.asztalid2!=null)
            {
                viewholder.col2.alapszin=Color.WHITE;
                viewholder.col2.termekkiszerelesid=item.asztalid2;
                viewholder.col2.termekid=item.asztalid2;

                if (activity.kereses.getVisibility()==View.VISIBLE && !activity.keresesmezo.getText().toString().equals("")) {
                    SpannableString spannableString;
                    String kijelolesszoveg = beallitasok.ekezettorles(item.nev2).toLowerCase();
                    String keresendo = beallitasok.ekezettorles(activity.keresesmezo.getText().toString()).toLowerCase();

                    spannableString = new SpannableString(item.nev2);
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ff4081")), kijelolesszoveg.indexOf(keresendo), kijelolesszoveg.indexOf(keresendo) + keresendo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new StyleSpan(Typeface.BOLD), kijelolesszoveg.indexOf(keresendo), kijelolesszoveg.indexOf(keresendo) + keresendo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    viewholder.col2.setText(spannableString, TextView.BufferType.SPANNABLE );
                }
                else
                {
                    viewholder.col2.setText(item.nev2);
                }

                viewholder.col2.setVisibility(View.VISIBLE);
                if (item.tipus2==0)
                {
                    viewholder.col2.setBackgroundColor(Color.WHITE);
                    viewholder.col2.setTextColor(Color.BLACK);
                }
                else
                {
                    if (item.tipus2==2)
                    {
                        viewholder.col2.setBackground(zoldhatter);
                        viewholder.col2.setTextColor(Color.WHITE);
                    }
                    else
                    {
                        viewholder.col2.setBackground(kekhatter);
                        viewholder.col2.setTextColor(Color.WHITE);
                    }
                }
            }
            else
            {
                viewholder.col2.setVisibility(View.INVISIBLE);
            }


            // Same steps as the first slot, applied to the third cell.
            if (item.asztalid3!=null)
            {
                viewholder.col3.alapszin=Color.WHITE;
                viewholder.col3.termekkiszerelesid=item.asztalid3;
                viewholder.col3.termekid=item.asztalid3;

                if (activity.kereses.getVisibility()==View.VISIBLE && !activity.keresesmezo.getText().toString().equals("")) {
                    SpannableString spannableString;
                    String kijelolesszoveg = beallitasok.ekezettorles(item.nev3).toLowerCase();
                    String keresendo = beallitasok.ekezettorles(activity.keresesmezo.getText().toString()).toLowerCase();

                    spannableString = new SpannableString(item.nev3);
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ff4081")), kijelolesszoveg.indexOf(keresendo), kijelolesszoveg.indexOf(keresendo) + keresendo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new StyleSpan(Typeface.BOLD), kijelolesszoveg.indexOf(keresendo), kijelolesszoveg.indexOf(keresendo) + keresendo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    viewholder.col3.setText(spannableString, TextView.BufferType.SPANNABLE );
                }
                else
                {
                    viewholder.col3.setText(item.nev3);
                }
                viewholder.col3.setVisibility(View.VISIBLE);
                if (item.tipus3==0)
                {
                    viewholder.col3.setBackgroundColor(Color.WHITE);
                    viewholder.col3.setTextColor(Color.BLACK);
                }
                else
                {
                    if (item.tipus3==2)
                    {
                        viewholder.col3.setBackground(zoldhatter);
                        viewholder.col3.setTextColor(Color.WHITE);
                    }
                    else
                    {
                        viewholder.col3.setBackground(kekhatter);
                        viewholder.col3.setTextColor(Color.WHITE);
                    }
                }

            }
            else
            {
                viewholder.col3.setVisibility(View.INVISIBLE);
            }



        }
        catch (Exception ex)
        {
            activity.hiba(ex);
        }

        return convertView;
    }


    /**
     * Holds the three cells of one inflated row so recycled rows skip the findViewById lookups.
     */
    private class ViewHolder {




        FruitTextView col1;
        FruitTextView col2;
        FruitTextView col3;


    }
}
