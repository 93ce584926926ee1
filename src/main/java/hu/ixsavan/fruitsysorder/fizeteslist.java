/*
 * Shows a payment's lines as list rows of quantity, name with surcharged modifiers, and price,
 * with one fizetestermektype per row. Each row's colour follows the item's aktiv flag: blue for 1,
 * black otherwise. Tapping any column reads the row position stored in that view's tag and passes
 * it to FizetesActivity.setselected, except for lines with a negative rendelesid. Errors go to the
 * activity's hiba.
 */
package hu.ixsavan.fruitsysorder;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

public class fizeteslist extends BaseAdapter {

    FizetesActivity activity;

    public int alapszin= Color.parseColor("#000000");
    public int elozoszin= Color.parseColor("#5f5f5f");
    public int kijeloltszin= Color.parseColor("#1059FF");

    public int selectedindex=-1;

    public ArrayList<fizetestermektype> felutlist;
    public fizeteslist(FizetesActivity activity,ArrayList<fizetestermektype> felutlist) {
        this.activity = activity;
        this.felutlist = felutlist;
    }



    /**
     * Flips aktiv as 1 - aktiv, so 0 becomes 1 and 1 becomes 0; any other value leaves that range,
     * for example 2 becomes -1. An index out of range is reported through hiba.
     */
    public void setselected(int idx)
    {
        try{


                felutlist.get(idx).aktiv=1-felutlist.get(idx).aktiv; // 0-át 1-re 1-et 0-ra

        }
        catch (Exception ex)
        {
            activity.hiba(ex);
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewholder=null;
        try {

            LayoutInflater inflater = activity.getLayoutInflater();

            // A new row is inflated and gets its holder and listeners once; a recycled row takes
            // its holder back from the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.rendeleslist_row, parent, false);
                viewholder = new ViewHolder();
                viewholder.relativeLayout1 = (LinearLayout)convertView.findViewById(R.id.relativeLayout1);
                viewholder.col1=(TextView)convertView.findViewById(R.id.col1);
                viewholder.col2=(TextView)convertView.findViewById(R.id.col2);
                viewholder.col3=(TextView)convertView.findViewById(R.id.col3);

                convertView.setTag(viewholder);

                viewholder.col1.setOnClickListener(clickListener);
                viewholder.col2.setOnClickListener(clickListener);
                viewholder.col3.setOnClickListener(clickListener);



            } else {

                viewholder = (ViewHolder) convertView.getTag();
            }

            fizetestermektype item = felutlist.get(position);


            // Prints up to four decimals with no trailing zeros: 2.0 shows as 2 and 1.23456 as
            // 1.2346.
            NumberFormat nf = new DecimalFormat("#.####");
            // Lines with rendelesid -3 show no quantity column.
            if (item.rendelesid==-3) {
                viewholder.col1.setText("");
            }
            else
            {
                viewholder.col1.setText((nf.format(item.darab)) + "x");
            }

            viewholder.col2.setText(item.nev+item.getmodosstring());
            FullscreenActivity.dpToPx(1);
            viewholder.col3.setText(nf.format(item.ar));


            if (item.aktiv==1)
            {
                viewholder.col1.setTextColor(kijeloltszin);
                viewholder.col2.setTextColor(kijeloltszin);
                viewholder.col3.setTextColor(kijeloltszin);
            }
            else
            {
                viewholder.col1.setTextColor(alapszin);
                viewholder.col2.setTextColor(alapszin);
                viewholder.col3.setTextColor(alapszin);
            }

            // The position is stored on each column on every call, because a recycled row moves to
            // a new position; the click listener reads it back from here.
            viewholder.col1.setTag(position);
            viewholder.col2.setTag(position);
            viewholder.col3.setTag(position);



        }
        catch (Exception ex)
        {
            activity.hiba(ex);
        }

        return convertView;
    }


    private class ViewHolder {


        LinearLayout relativeLayout1;

        TextView col1;
        TextView col2;
        TextView col3;



    }

    View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            try {
                final TextView akttextview = ((TextView)view);

                int pos = Integer.parseInt(akttextview.getTag().toString());
                // Lines with a negative rendelesid, such as the -3 lines, ignore taps.
                if (felutlist.get(pos).rendelesid<0)
                {
                    return;
                }


                activity.setselected(pos);

            }
            catch (Exception ex)
            {
                activity.hiba(ex);
            }

        }


    };
}
