/*
 * Supplies the rows of the list shown by modositok and lets the user change each row's count with
 * plus and minus buttons. It reads and writes the same modositotype objects that the activity
 * holds. After every change it asks the activity to redraw the list and to recheck the group
 * limits. getView colours each row by its count, shows the separator line, and colours a group's
 * header by whether that group's total count fits between its minimum and maximum.
 */
package hu.ixsavan.fruitsysorder;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class modosadapter extends BaseAdapter {
    /**
     * This is the same list object that modositok passes in, so counts changed here are the counts
     * that modcsoportcheck checks and that modment returns.
     */
    public ArrayList<modositotype> modoslist;
    modositok activity;

    public modosadapter(modositok activity, ArrayList<modositotype> modoslist) {
        this.activity = activity;
        this.modoslist = modoslist;
    }

    @Override
    public int getCount() {
        return modoslist.size();
    }

    @Override
    public Object getItem(int position) {
        return modoslist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * One listener instance serves every row. The row is found through the position that getView
     * stores as the button's tag, so the tag must be set before any click.
     */
    View.OnClickListener pluszClickListener = new View.OnClickListener() {
        public void onClick(View v) {

            try {


                int id = (Integer) v.getTag();

                modoslist.get(id).darab++;

                // Redraws all rows, so the count, the green background and the group header colour
                // all update. It then lets the activity enable or disable the save button for the
                // new totals.
                activity.modosadapter.notifyDataSetChanged();
                activity.modcsoportcheck();

            } catch (Exception ex) {
                activity.hiba(ex);
            }

        }
    };   // pluszClickListener

    View.OnClickListener minusClickListener = new View.OnClickListener() {
        public void onClick(View v) {

            try {


                int id = (Integer) v.getTag();

                // A count never drops below zero. A click at zero changes nothing and triggers no
                // redraw.
                if (modoslist.get(id).darab > 0) {
                    modoslist.get(id).darab--;

                    activity.modosadapter.notifyDataSetChanged();
                    activity.modcsoportcheck();
                }
            } catch (Exception ex) {
                activity.hiba(ex);
            }
        }
    };   // minusClickListener

    private class ViewHolder {
        TextView col1;
        TextView col2;
        TextView col3;
        TextView col4;
        View vonal;
        TextView tplusz;
        TextView tminusz;
        LinearLayout layu;

    }

    // ezek "rajzolják ki" a sorokat

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            ViewHolder holder;
            // ha eddig nem volt kirajzolva a sor
            LayoutInflater inflater = activity.getLayoutInflater();
            // Listeners and the holder are attached only when a row view is first inflated.
            // Recycled views keep them and only get fresh data and tags below.
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.modositok_row, parent, false);
                holder = new ViewHolder();

                holder.col1 = (TextView) convertView.findViewById(R.id.col1);
                holder.col2 = (TextView) convertView.findViewById(R.id.col2);
                holder.col3 = (TextView) convertView.findViewById(R.id.col3);
                holder.col4 = (TextView) convertView.findViewById(R.id.col4);
                holder.vonal = convertView.findViewById(R.id.vonal);
                holder.tplusz = (TextView) convertView.findViewById(R.id.tplusz);
                holder.tminusz = (TextView) convertView.findViewById(R.id.tminusz);
                holder.layu = (LinearLayout) convertView.findViewById(R.id.relativeLayout1);

                holder.tplusz.setOnClickListener(pluszClickListener);
                holder.tminusz.setOnClickListener(minusClickListener);

                convertView.setTag(holder);

            } else {
                // dolgozzunk a view-nal
                holder = (ViewHolder) convertView.getTag();

            }

            // a pozíción lévő elem
            final modositotype item = modoslist.get(position);

            // Rows with a count above zero are green, and the rest alternate between two greys by
            // position. Example: position 2 with count 0 is #cccccc.
            if (item.darab > 0) {
                holder.layu.setBackgroundColor(Color.parseColor("#90ee90"));
            } else {
                if ((position % 2) == 0) // even rows are one color
                {
                    holder.layu.setBackgroundColor(Color.parseColor("#cccccc"));
                } else {
                    holder.layu.setBackgroundColor(Color.parseColor("#e5e5e5"));
                }
            }

            // szürke vonal ha va ilyen
            if (item.vonal == 1) {
                holder.vonal.setVisibility(View.VISIBLE);
            } else {
                holder.vonal.setVisibility(View.INVISIBLE);
            }

            // módosító adatainak beállítása a sorban
            holder.col1.setText(item.modosito_csoport_nev);
            holder.col2.setText(item.modosito_nev);

            //ha van csoport név ÉS van hozzá tartozó modcsoport
            if (!item.modosito_csoport_nev.equals("") && item.modcsoportszam != null) {
                int maxdarab = activity.modcsopslist.get(item.modcsoportszam).maxdarab;
                int mindarab = activity.modcsopslist.get(item.modcsoportszam).mindarab;

                // A maximum of 0 means no upper limit, so it is replaced by a number no total can
                // reach.
                if (maxdarab == 0) {
                    maxdarab = 99999999;
                }

                int darab = 0;

                // The loop stops at the first row without a group index. It still covers every
                // group, because modosfeltolt adds all grouped rows before the ungrouped ones.
                for (int i = 0; i < modoslist.size() && modoslist.get(i).modcsoportszam != null; i++) {
                    if (modoslist.get(i).modcsoportszam.equals(item.modcsoportszam)) {
                        darab = darab + modoslist.get(i).darab;
                    }
                }

                // Example: mindarab 1 and maxdarab 2 give green for totals 1 or 2 and red for 0 or
                // 3. With maxdarab 0, any total of 1 or more is green.
                if (darab >= mindarab && darab <= maxdarab) {
                    holder.col1.setTextColor(Color.parseColor("#44b244"));
                } else {
                    holder.col1.setTextColor(Color.parseColor("#aa3232"));
                }
            } else {
                holder.col1.setTextColor(Color.parseColor("#818181"));
            }

            holder.col3.setText(Double.toString(item.felar));
            holder.col4.setText(String.valueOf(item.darab));

            // hozzá kell adni a Tag-et hogy a kattintáskor tudjuk hogy melyikre kattintottunk
            holder.tplusz.setTag(position);
            holder.tminusz.setTag(position);

        } catch (Exception ex) {
            activity.hiba(ex);
        }

        // visszaadjuk a view-t amibe benne van (van-e + jól beállított adat)
        return convertView;
    }
}
