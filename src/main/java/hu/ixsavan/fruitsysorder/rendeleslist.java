/*
 * Shows a list of felutestype items as rows of rendeleslist_row, with three columns: count, name
 * plus the getmodosstring text, and the getosszeg value. getView reuses inflated rows through a
 * ViewHolder kept in the row's tag. On every bind it rewrites the text, padding, position tags,
 * stripe colour and font, so a recycled row keeps nothing from its earlier item. Tapping any
 * column reads the row position from that column's tag and passes it to the activity's
 * setselected. This class's own setselected stores selectedindex, refreshes the activity's
 * adapter2 and scrolls LW2 when it exists.
 */
package hu.ixsavan.fruitsysorder;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

public class rendeleslist extends BaseAdapter {

    FullscreenActivity activity;
    /**
     * The list is held by reference, not copied, so getCount and getView always read its current
     * contents.
     */
    public ArrayList< felutestype > felutlist;

    /**
     * Text colours: black by default, grey when elozorendeles is 1, blue for the selected row.
     */
    public int alapszin = Color.parseColor( "#000000" );
    public int elozoszin = Color.parseColor( "#5f5f5f" );
    public int kijeloltszin = Color.parseColor( "#1059FF" );


    /**
     * -1 matches no position, so no row is drawn as selected until setselected is called.
     */
    public int selectedindex = -1;

    public rendeleslist( FullscreenActivity activity,  ArrayList< felutestype > felutlist ){
        this.activity = activity;
        this.felutlist = felutlist;
    }

    /**
     * Does nothing when i is already selected, which skips a needless redraw and scroll. For
     * example, from -1, setselected(3) redraws and scrolls, and a second setselected(3) does
     * nothing.
     */
    public void setselected( int i ){
        if ( selectedindex != i ) {
            selectedindex = i;
            activity.adapter2.notifyDataSetChanged();
            if ( activity.pwa.LW2 != null )  activity.pwa.LW2.setSelection( i );
        }
    }



    @Override
    public int getCount() {
        return felutlist.size();
    }

    @Override
    public Object getItem(int position) {
        return felutlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids change whenever items are inserted or removed.
        return position;
    }


    private class ViewHolder {
        LinearLayout relativeLayout1;
        TextView col1;
        TextView col2;
        TextView col3;
    }




    /**
     * One listener instance serves every column of every row, because the row is found from the
     * tapped view's tag rather than from the listener.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick( View v ) {
            try {
                TextView akttextview = (TextView) v;
                // The tag is the Integer position written in getView, which is turned back into an
                // int here; any failure goes to the activity's hiba.
                int i = Integer.parseInt(akttextview.getTag().toString());
                activity.setselected( i );
            }
            catch ( Exception ex  ){   activity.hiba( ex );    }
        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        try{
            LayoutInflater inflater = activity.getLayoutInflater();
            // Inflation, view lookup and listener wiring happen only for new rows; recycled rows
            // get their holder back from the tag.
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.rendeleslist_row, parent, false);
                holder = new ViewHolder();
                holder.relativeLayout1 = (LinearLayout) convertView.findViewById(R.id.relativeLayout1);
                holder.col1 = (TextView) convertView.findViewById(R.id.col1);
                holder.col2 = (TextView) convertView.findViewById(R.id.col2);
                holder.col3 = (TextView) convertView.findViewById(R.id.col3);

                convertView.setTag(holder);

                holder.col1.setOnClickListener( clickListener );
                holder.col2.setOnClickListener( clickListener );
                holder.col3.setOnClickListener( clickListener );
            }
            else  {
                holder = (ViewHolder) convertView.getTag();
            }

            felutestype item = felutlist.get( position );

            // Prints up to four decimals and drops trailing zeros, so 2 shows as 2x and 1.5 as
            // 1.5x.
            NumberFormat formatter = new DecimalFormat("#.####");
            holder.col1.setText( formatter.format( item.darab )  + "x"); // textView has id as col1

            String val = item.nev;
            val += item.getmodosstring();
            holder.col2.setText( val ); // textView has id as col2

            int egydp = activity.dpToPx(1);
            // Rows with almenu 1 get a left indent from dpToPx(20); every other row gets dpToPx(1)
            // on all sides. The else branch is needed so a recycled row loses an earlier indent.
            if ( item.almenu == 1 ){
                int dp20 = activity.dpToPx(20);
                holder.col2.setPadding( dp20, egydp, egydp, egydp );
            }
            else   holder.col2.setPadding( egydp, egydp, egydp, egydp );

            // Rows with almenu 1 show no amount, and the text is cleared so a recycled row does
            // not keep an old value.
            if ( item.almenu != 1 ) {
                holder.col3.setText(formatter.format(item.getosszeg())); // textView has id as col3
            }
            else{
                holder.col3.setText("");
            }

            // Tags are set again on every bind because a recycled row can now stand for a
            // different position.
            holder.col1.setTag( position );
            holder.col2.setTag( position );
            holder.col3.setTag( position );

            // Even positions get the darker stripe and odd ones the lighter stripe.
            if ( (position % 2) == 0 ){
                holder.relativeLayout1.setBackgroundColor( Color.parseColor("#cccccc") );
            }
            else {
                holder.relativeLayout1.setBackgroundColor( Color.parseColor("#e5e5e5") );
            }

            // Styles are checked in order: selection wins, then elozorendeles together with
            // almenu, then elozorendeles alone, then almenu alone. Every branch sets all colours
            // and typefaces, so recycled rows are fully restyled.
            if ( selectedindex ==  position ){
                holder.col1.setTextColor(kijeloltszin);
                holder.col2.setTextColor(kijeloltszin);
                holder.col3.setTextColor(kijeloltszin);
                holder.col1.setTypeface(null, Typeface.BOLD);
                holder.col2.setTypeface(null, Typeface.BOLD);
                holder.col3.setTypeface(null, Typeface.BOLD);
            }
            else if ( ( item.elozorendeles == 1 ) && ( item.almenu == 1 )  ){
                holder.col1.setTextColor(elozoszin);
                holder.col2.setTextColor(elozoszin);
                holder.col3.setTextColor(elozoszin);
                holder.col1.setTypeface(null, Typeface.ITALIC);
                holder.col2.setTypeface(null, Typeface.ITALIC);
                holder.col3.setTypeface(null, Typeface.ITALIC);
            }
            else if ( item.elozorendeles == 1 ){
                holder.col1.setTextColor(elozoszin);
                holder.col2.setTextColor(elozoszin);
                holder.col3.setTextColor(elozoszin);
                holder.col1.setTypeface(null, Typeface.BOLD_ITALIC);
                holder.col2.setTypeface(null, Typeface.BOLD_ITALIC);
                holder.col3.setTypeface(null, Typeface.BOLD_ITALIC);
            }
            else if ( item.almenu == 1 ){
                holder.col1.setTextColor(alapszin);
                holder.col2.setTextColor(alapszin);
                holder.col3.setTextColor(alapszin);
                holder.col1.setTypeface(null, Typeface.ITALIC);
                holder.col2.setTypeface(null, Typeface.ITALIC);
                holder.col3.setTypeface(null, Typeface.ITALIC);
            }
            else{
                holder.col1.setTextColor(alapszin);
                holder.col2.setTextColor(alapszin);
                holder.col3.setTextColor(alapszin);
                holder.col1.setTypeface(null, Typeface.BOLD);
                holder.col2.setTypeface(null, Typeface.BOLD);
                holder.col3.setTypeface(null, Typeface.BOLD);
            }
        }
        catch ( Exception ex  ){ activity.hiba( ex ); }

        return convertView;
    }

}
