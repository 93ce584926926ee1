/*
 * Shows the same felutestype list as rendeleslist2 rows: count and name columns plus six cells,
 * korm1 and kor0 to kor4, that set and show each item's kor value from -1 to 4. Rows are recycled
 * through a ViewHolder, and the per-cell listeners are attached once, when a row is inflated. Each
 * bind then refreshes the position tags those listeners read at click time. A kor click changes
 * the item, and every item with an equal menu_id, in the shared list, then refreshes the
 * activity's adapter3 and calls korgombcheck. Taps on the count and name columns go to the
 * activity's setselected. This class's own setselected drives adapter3 and LW3.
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

public class rendeleslist2 extends BaseAdapter {

    FullscreenActivity activity;
    /**
     * Held by reference; the kor click handlers write to these same felutestype objects, so the
     * change is visible to anything else holding the list.
     */
    public ArrayList< felutestype > felutlist;

    public int alapszin = Color.parseColor( "#000000" );
    public int elozoszin = Color.parseColor( "#5f5f5f" );
    public int kijeloltszin = Color.parseColor( "#1059FF" );

    /**
     * -1 matches no position, so no row is highlighted until setselected is called.
     */
    public int selectedindex = -1;

    public rendeleslist2( FullscreenActivity activity,  ArrayList< felutestype > felutlist ){
        this.activity = activity;
        this.felutlist = felutlist;
    }

    /**
     * Skips the work when the index is unchanged. Otherwise it redraws through the activity's
     * adapter3 and scrolls LW3 only when that view exists.
     */
    public void setselected( int i ){
        if ( selectedindex != i ) {
            selectedindex = i;
            activity.adapter3.notifyDataSetChanged();
            if ( activity.pwa.LW3 != null )  activity.pwa.LW3.setSelection( i );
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
        // Row ids are positions, so they shift when the list changes.
        return position;
    }


    /**
     * korm1 and kor0 to kor4 are the six kor choice cells, matching the values -1 to 4 in that
     * order.
     */
    private class ViewHolder {
        LinearLayout relativeLayout1;
        TextView col1;
        TextView col2;
        TextView korm1;
        TextView kor0;
        TextView kor1;
        TextView kor2;
        TextView kor3;
        TextView kor4;
    }

    /**
     * Shared by the count and name columns of all rows; the position comes from the tapped view's
     * tag.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick( View v ) {
            try {
                TextView akttextview = (TextView) v;
                int i = Integer.parseInt(akttextview.getTag().toString());
                activity.setselected( i );
            }
            catch ( Exception ex  ){   activity.hiba( ex );    }
        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        try{

            LayoutInflater inflater = activity.getLayoutInflater();
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.rendeleslist_row2, parent, false);
                holder = new ViewHolder();

                holder.relativeLayout1 = (LinearLayout) convertView.findViewById(R.id.relativeLayout1);
                holder.col1 = (TextView) convertView.findViewById(R.id.col1);
                holder.col2 = (TextView) convertView.findViewById(R.id.col2);

                holder.korm1 = (TextView) convertView.findViewById(R.id.korm1);
                holder.kor0 = (TextView) convertView.findViewById(R.id.kor0);
                holder.kor1 = (TextView) convertView.findViewById(R.id.kor1);
                holder.kor2 = (TextView) convertView.findViewById(R.id.kor2);
                holder.kor3 = (TextView) convertView.findViewById(R.id.kor3);
                holder.kor4 = (TextView) convertView.findViewById(R.id.kor4);

                // Only col1 and col2 select a row. The kor cells get their own listeners, which
                // change kor without touching the selection.
                holder.col1.setOnClickListener( clickListener );
                holder.col2.setOnClickListener( clickListener );
                // The listener reads the position from the tag at click time, so it stays right
                // after the row is recycled for another item.
                holder.korm1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick( View v ) {
                        TextView akttextview = (TextView) v;
                        int position = Integer.parseInt(akttextview.getTag().toString());
                        // Items with elozorendeles 1 ignore kor clicks, so their kor cannot be
                        // changed from this row.
                        if ( felutlist.get( position ).elozorendeles == 1 )  return;
                        felutestype item = felutlist.get( position );
                        item.kor = -1;
                        // A non-null menu_id spreads the same kor to every list item whose menu_id
                        // is equal, including the clicked item itself. For example, clicking kor2
                        // on one of three rows sharing a menu_id sets kor to 2 on all three. A
                        // null menu_id changes only the clicked item.
                        if ( item.menu_id != null ){
                            for ( int i = 0; i < felutlist.size(); i++ )  if ( item.menu_id.equals(felutlist.get(i).menu_id) ) felutlist.get(i).kor = -1;
                        }
                        // The redraw makes the dot markers show the new kor. korgombcheck runs
                        // after the list has been updated.
                        activity.adapter3.notifyDataSetChanged();
                        activity.korgombcheck();
                    }
                });
                // Same steps as korm1, but with the value 0. The spreading loop copies item.kor,
                // which is already 0.
                holder.kor0.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick( View v ) {
                        TextView akttextview = (TextView) v;
                        int position = Integer.parseInt(akttextview.getTag().toString());
                        if ( felutlist.get( position ).elozorendeles == 1 )  return;
                        felutestype item = felutlist.get( position );
                        item.kor = 0;
                        if ( item.menu_id != null ){
                            for ( int i = 0; i < felutlist.size(); i++ )  if ( item.menu_id.equals(felutlist.get(i).menu_id) ) felutlist.get(i).kor = item.kor;
                        }
                        activity.adapter3.notifyDataSetChanged();
                        activity.korgombcheck();
                    }
                });
                // Same steps, with the value 1.
                holder.kor1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick( View v ) {
                        TextView akttextview = (TextView) v;
                        int position = Integer.parseInt(akttextview.getTag().toString());
                        if ( felutlist.get( position ).elozorendeles == 1 )  return;
                        felutestype item = felutlist.get( position );
                        item.kor = 1;
                        if ( item.menu_id != null ){
                            for ( int i = 0; i < felutlist.size(); i++ )  if ( item.menu_id.equals(felutlist.get(i).menu_id) ) felutlist.get(i).kor = item.kor;
                        }
                        activity.adapter3.notifyDataSetChanged();
                        activity.korgombcheck();
                    }
                });
                // Same steps, with the value 2.
                holder.kor2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick( View v ) {
                        TextView akttextview = (TextView) v;
                        int position = Integer.parseInt(akttextview.getTag().toString());
                        if ( felutlist.get( position ).elozorendeles == 1 )  return;
                        felutestype item = felutlist.get( position );
                        item.kor = 2;
                        if ( item.menu_id != null ){
                            for ( int i = 0; i < felutlist.size(); i++ )  if ( item.menu_id.equals(felutlist.get(i).menu_id) ) felutlist.get(i).kor = item.kor;
                        }
                        activity.adapter3.notifyDataSetChanged();
                        activity.korgombcheck();
                    }
                });
                // Same steps, with the value 3.
                holder.kor3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick( View v ) {
                        TextView akttextview = (TextView) v;
                        int position = Integer.parseInt(akttextview.getTag().toString());
                        if ( felutlist.get( position ).elozorendeles == 1 )  return;
                        felutestype item = felutlist.get( position );
                        item.kor = 3;
                        if ( item.menu_id != null ){
                            for ( int i = 0; i < felutlist.size(); i++ )  if ( item.menu_id.equals(felutlist.get(i).menu_id) ) felutlist.get(i).kor = item.kor;
                        }
                        activity.adapter3.notifyDataSetChanged();
                        activity.korgombcheck();
                    }
                });
                // Same steps, with the value 4.
                holder.kor4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick( View v ) {
                        TextView akttextview = (TextView) v;
                        int position = Integer.parseInt(akttextview.getTag().toString());
                        if ( felutlist.get( position ).elozorendeles == 1 )  return;
                        felutestype item = felutlist.get( position );
                        item.kor = 4;
                        if ( item.menu_id != null ){
                            for ( int i = 0; i < felutlist.size(); i++ )  if ( item.menu_id.equals(felutlist.get(i).menu_id) ) felutlist.get(i).kor = item.kor;
                        }
                        activity.adapter3.notifyDataSetChanged();
                        activity.korgombcheck();
                    }
                });

                // The holder is stored only after all listeners are attached; recycled rows get it
                // back in the else branch.
                convertView.setTag(holder);


            }
            else  {
                holder = (ViewHolder) convertView.getTag();
            }

            // All eight tags are refreshed on every bind, because the listeners attached at
            // inflation read the position from them.
            holder.korm1.setTag( position );
            holder.kor0.setTag( position );
            holder.kor1.setTag( position );
            holder.kor2.setTag( position );
            holder.kor3.setTag( position );
            holder.kor4.setTag( position );
            holder.col1.setTag( position );
            holder.col2.setTag( position );

            felutestype item = felutlist.get( position );

            // Up to four decimals with no trailing zeros, so 3 shows as 3x and 0.25 as .25x, since
            // the pattern has no required integer digit.
            NumberFormat formatter = new DecimalFormat("#.####");
            holder.col1.setText( formatter.format( item.darab )  + "x"); // textView has id as col1

            String val = item.nev;
            val += item.getmodosstring();
            holder.col2.setText( val ); // textView has id as col2

            int egydp = activity.dpToPx(1);
            // Rows with almenu 1 are indented by dpToPx(20) on the left. The else branch resets
            // the padding for recycled rows.
            if ( item.almenu == 1 ){
                int dp20 = activity.dpToPx( 20 );
                holder.col2.setPadding( dp20, egydp, egydp, egydp );
            }
            else   holder.col2.setPadding( egydp, egydp, egydp, egydp );

            // Each cell shows a dot only when kor equals its value, so a kor in -1 to 4 marks
            // exactly one cell. Any other value leaves all six cells blank.
            holder.korm1.setText( ( item.kor == -1 ) ? "●" : "" );
            holder.kor0.setText( ( item.kor == 0 ) ? "●" : "" );
            holder.kor1.setText( ( item.kor == 1 ) ? "●" : "" );
            holder.kor2.setText( ( item.kor == 2 ) ? "●" : "" );
            holder.kor3.setText( ( item.kor == 3 ) ? "●" : "" );
            holder.kor4.setText( ( item.kor == 4 ) ? "●" : "" );

            // Styling applies only to col1 and col2; the kor cells keep their layout styling. The
            // order is selection first, then elozorendeles with almenu, then elozorendeles alone,
            // then almenu alone, then the default.
            if ( selectedindex ==  position ){
                holder.col1.setTextColor(kijeloltszin);
                holder.col2.setTextColor(kijeloltszin);
                holder.col1.setTypeface(null, Typeface.BOLD);
                holder.col2.setTypeface(null, Typeface.BOLD);
            }
            else if ( ( item.elozorendeles == 1 ) && ( item.almenu == 1 )  ){
                holder.col1.setTextColor(elozoszin);
                holder.col2.setTextColor(elozoszin);
                holder.col1.setTypeface(null, Typeface.ITALIC);
                holder.col2.setTypeface(null, Typeface.ITALIC);
            }
            else if ( item.elozorendeles == 1 ){
                holder.col1.setTextColor(elozoszin);
                holder.col2.setTextColor(elozoszin);
                holder.col1.setTypeface(null, Typeface.BOLD_ITALIC);
                holder.col2.setTypeface(null, Typeface.BOLD_ITALIC);
            }
            else if ( item.almenu == 1 ){
                holder.col1.setTextColor(alapszin);
                holder.col2.setTextColor(alapszin);
                holder.col1.setTypeface(null, Typeface.ITALIC);
                holder.col2.setTypeface(null, Typeface.ITALIC);
            }
            else{
                holder.col1.setTextColor(alapszin);
                holder.col2.setTextColor(alapszin);
                holder.col1.setTypeface(null, Typeface.BOLD);
                holder.col2.setTypeface(null, Typeface.BOLD);
            }

            // The stripe alternates by position: darker on even rows, lighter on odd rows.
            if ( (position % 2) == 0 ){
                holder.relativeLayout1.setBackgroundColor( Color.parseColor("#cccccc") );
            }
            else {
                holder.relativeLayout1.setBackgroundColor( Color.parseColor("#e5e5e5") );
            }

        }
        catch ( Exception ex  ){ activity.hiba( ex ); }

        return convertView;
    }

}
