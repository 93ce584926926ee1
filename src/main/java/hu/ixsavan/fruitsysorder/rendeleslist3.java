/*
 * Adapter that turns a list of felutestype order lines into rows showing the quantity with an "x",
 * the name plus its modifier text, and six guest markers. Tapping the quantity or name column
 * passes the row position to activity.setselected, which highlights the row through selectedindex.
 * Tapping a guest marker writes that guest number into the line and into every line with the same
 * menu_id, then refreshes activity.adapter4. Recycled rows keep their listeners, so each row's
 * position travels in view tags that getView rewrites on every call.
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

public class rendeleslist3 extends BaseAdapter {

    /**
     * Caches the row's child views so a recycled row skips the findViewById lookups; it is stored
     * as the row view's tag.
     */
    private class ViewHolder {
        TextView col1, col2;
        LinearLayout relativeLayout1;
        TextView vendeg0;
        TextView vendeg1;
        TextView vendeg2;
        TextView vendeg3;
        TextView vendeg4;
        TextView vendeg5;
    }

    /**
     * alapszin colours ordinary lines, elozoszin colours lines with elozorendeles == 1, and
     * kijeloltszin colours the selected row, which takes precedence over both.
     */
    public int alapszin=Color.parseColor("#000000");
    public int elozoszin=Color.parseColor("#5f5f5f");
    public int kijeloltszin=Color.parseColor("#1059FF");
    /**
     * -1 matches no position, since positions start at 0, so no row is highlighted until
     * setselected is called.
     */
    public int selectedindex=-1;

    /**
     * The constructor keeps the caller's list rather than a copy, so the guest handlers change the
     * caller's entries and getCount/getView always read the current contents.
     */
    public ArrayList<felutestype> felutlist;
    FullscreenActivity activity;

    public rendeleslist3(FullscreenActivity activity,ArrayList<felutestype> felutlist) {
        this.activity=activity;
        this.felutlist=felutlist;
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
    public long getItemId(int i) {
        // The id is simply the position, so it changes when lines are inserted or removed.
        return i;
    }

    //click handler
    View.OnClickListener clickListener =new View.OnClickListener() {
        // Shared by col1 and col2: the position comes from the tag that getView set as an Integer,
        // and any failure, such as a missing tag, goes to activity.hiba instead of crashing.
        public void onClick(View v) {
            try {
                TextView akttextview = (TextView) v;
                int pos = Integer.parseInt(akttextview.getTag().toString());
                activity.setselected(pos);
            }catch(Exception e){
                activity.hiba(e);
            }

        }
    };



    /**
     * Only a changed index triggers work, so tapping the already selected row neither refreshes
     * nor scrolls; when it changes, activity.adapter4 is redrawn and activity.pwa.LW4, if it
     * exists, scrolls to idx.
     */
    public void setselected(int idx){
        if(selectedindex!=idx) {
            selectedindex=idx;
            activity.adapter4.notifyDataSetChanged();
            if (activity.pwa.LW4!=null)activity.pwa.LW4.setSelection(idx);
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            LayoutInflater inflater = activity.getLayoutInflater();
            ViewHolder holder=null;
            // Listeners are attached only when a row is first inflated; because the row is later
            // reused for other positions, the handlers read the position from the tag at click
            // time rather than capturing it.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.rendeleslist_row3, parent, false);
                holder = new ViewHolder();
                holder.relativeLayout1= convertView.findViewById(R.id.relativeLayout1);
                holder.col1 = convertView.findViewById(R.id.col1);
                holder.col2 = convertView.findViewById(R.id.col2);
                holder.vendeg0 = convertView.findViewById(R.id.vendeg0);
                holder.vendeg1 = convertView.findViewById(R.id.vendeg1);
                holder.vendeg2 = convertView.findViewById(R.id.vendeg2);
                holder.vendeg3 = convertView.findViewById(R.id.vendeg3);
                holder.vendeg4 = convertView.findViewById(R.id.vendeg4);
                holder.vendeg5 = convertView.findViewById(R.id.vendeg5);
                holder.col1.setOnClickListener(clickListener);
                holder.col2.setOnClickListener(clickListener);

                // guest selection: applies to the item and every item of the same menu
                holder.vendeg0.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        TextView akttextview = (TextView) v;
                        int pos = Integer.parseInt(akttextview.getTag().toString());
                        if (felutlist.get(pos).elozorendeles == 1) return;
                        felutestype item=felutlist.get(pos);
                        item.vendeg=0;
                        if(item.menu_id!=null) {
                            for (int i = 0; i < felutlist.size(); i++) {
                                if (item.menu_id.equals(felutlist.get(i).menu_id)) {
                                    felutlist.get(i).vendeg=item.vendeg;
                                }
                            }
                        }
                        activity.adapter4.notifyDataSetChanged();
                    }
                });
                // Same steps as the vendeg0 handler but assigning guest 1; the handlers for
                // markers 2 to 5 differ only in the number they assign.
                holder.vendeg1.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        TextView akttextview = (TextView) v;
                        int pos = Integer.parseInt(akttextview.getTag().toString());
                        if (felutlist.get(pos).elozorendeles == 1) return;
                        felutestype item=felutlist.get(pos);
                        item.vendeg=1;
                        if(item.menu_id!=null) {
                            for (int i = 0; i < felutlist.size(); i++) {
                                if (item.menu_id.equals(felutlist.get(i).menu_id)) {
                                    felutlist.get(i).vendeg=item.vendeg;
                                }
                            }
                        }
                        activity.adapter4.notifyDataSetChanged();
                    }
                });
                holder.vendeg2.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        TextView akttextview = (TextView) v;
                        int pos = Integer.parseInt(akttextview.getTag().toString());
                        if (felutlist.get(pos).elozorendeles == 1) return;
                        felutestype item=felutlist.get(pos);
                        item.vendeg=2;
                        if(item.menu_id!=null) {
                            for (int i = 0; i < felutlist.size(); i++) {
                                if (item.menu_id.equals(felutlist.get(i).menu_id)) {
                                    felutlist.get(i).vendeg=item.vendeg;
                                }
                            }
                        }
                        activity.adapter4.notifyDataSetChanged();
                    }
                });
                holder.vendeg3.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        TextView akttextview = (TextView) v;
                        int pos = Integer.parseInt(akttextview.getTag().toString());
                        if (felutlist.get(pos).elozorendeles == 1) return;
                        felutestype item=felutlist.get(pos);
                        item.vendeg=3;
                        if(item.menu_id!=null) {
                            for (int i = 0; i < felutlist.size(); i++) {
                                if (item.menu_id.equals(felutlist.get(i).menu_id)) {
                                    felutlist.get(i).vendeg=item.vendeg;
                                }
                            }
                        }
                        activity.adapter4.notifyDataSetChanged();
                    }
                });
                holder.vendeg4.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        TextView akttextview = (TextView) v;
                        int pos = Integer.parseInt(akttextview.getTag().toString());
                        if (felutlist.get(pos).elozorendeles == 1) return;
                        felutestype item=felutlist.get(pos);
                        item.vendeg=4;
                        if(item.menu_id!=null) {
                            for (int i = 0; i < felutlist.size(); i++) {
                                if (item.menu_id.equals(felutlist.get(i).menu_id)) {
                                    felutlist.get(i).vendeg=item.vendeg;
                                }
                            }
                        }
                        activity.adapter4.notifyDataSetChanged();
                    }
                });
                holder.vendeg5.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        TextView akttextview = (TextView) v;
                        int pos = Integer.parseInt(akttextview.getTag().toString());
                        if (felutlist.get(pos).elozorendeles == 1) return;
                        felutestype item=felutlist.get(pos);
                        item.vendeg=5;
                        if(item.menu_id!=null) {
                            for (int i = 0; i < felutlist.size(); i++) {
                                if (item.menu_id.equals(felutlist.get(i).menu_id)) {
                                    felutlist.get(i).vendeg=item.vendeg;
                                }
                            }
                        }
                        activity.adapter4.notifyDataSetChanged();
                    }
                });
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Tags are rewritten on every call because a recycled row may last have shown a
            // different position, and every click handler parses its position from these tags.
            holder.vendeg0.setTag(position);
            holder.vendeg1.setTag(position);
            holder.vendeg2.setTag(position);
            holder.vendeg3.setTag(position);
            holder.vendeg4.setTag(position);
            holder.vendeg5.setTag(position);
            holder.col1.setTag(position);
            holder.col2.setTag(position);

            felutestype item = felutlist.get(position);

            // The pattern prints at most four decimals and drops trailing zeros, so a quantity of
            // 2.0 shows as "2x" and 1.25 as "1.25x".
            NumberFormat formatter = new DecimalFormat("#.####");
            holder.col1.setText(formatter.format(item.darab) + "x");
            holder.col2.setText(item.nev+ item.getmodosstring());
            // Submenu lines (almenu == 1) get a 20dp left indent and the others 1dp on every side;
            // both branches set padding because a recycled row may carry the other layout.
            int egydp=FullscreenActivity.dpToPx(1);
            if (item.almenu == 1) {
                holder.col2.setPadding(FullscreenActivity.dpToPx(20), egydp, egydp, egydp);

            } else {
                holder.col2.setPadding(egydp, egydp, egydp, egydp);

            }

            // At most one marker shows the dot, the one matching vendeg; any value outside 0 to 5
            // leaves all six blank.
            holder.vendeg0.setText(item.vendeg==0?"●":"");
            holder.vendeg1.setText(item.vendeg==1?"●":"");
            holder.vendeg2.setText(item.vendeg==2?"●":"");
            holder.vendeg3.setText(item.vendeg==3?"●":"");
            holder.vendeg4.setText(item.vendeg==4?"●":"");
            holder.vendeg5.setText(item.vendeg==5?"●":"");

            // Style table when not selected: earlier-order submenu lines are grey italic,
            // earlier-order main lines grey bold italic, new submenu lines black italic, and new
            // main lines black bold.
            if (selectedindex == position){
                holder.col1.setTextColor(kijeloltszin);
                holder.col2.setTextColor(kijeloltszin);
                holder.col1.setTypeface(null, Typeface.BOLD);
                holder.col2.setTypeface(null, Typeface.BOLD);
            }else {
                if (item.elozorendeles == 1 && item.almenu==1) {
                    holder.col1.setTextColor(elozoszin);
                    holder.col2.setTextColor(elozoszin);
                    holder.col1.setTypeface(null, Typeface.ITALIC);
                    holder.col2.setTypeface(null, Typeface.ITALIC);
                } else if (item.elozorendeles == 1) {
                    holder.col1.setTextColor(elozoszin);
                    holder.col2.setTextColor(elozoszin);
                    holder.col1.setTypeface(null, Typeface.BOLD_ITALIC);
                    holder.col2.setTypeface(null, Typeface.BOLD_ITALIC);
                } else if (item.almenu==1) {
                    holder.col1.setTextColor(alapszin);
                    holder.col2.setTextColor(alapszin);
                    holder.col1.setTypeface(null, Typeface.ITALIC);
                    holder.col2.setTypeface(null, Typeface.ITALIC);
                } else {
                    holder.col1.setTextColor(alapszin);
                    holder.col2.setTextColor(alapszin);
                    holder.col1.setTypeface(null, Typeface.BOLD);
                    holder.col2.setTypeface(null, Typeface.BOLD);
                }
            }
            // Alternating stripes: even positions get the darker grey and odd ones the lighter
            // grey, set each time since rows are recycled.
            if (position % 2 == 0) holder.relativeLayout1.setBackgroundColor(Color.parseColor("#cccccc")); else holder.relativeLayout1.setBackgroundColor(Color.parseColor("#e5e5e5"));

        }catch (Exception e) {
            // A binding failure is reported through activity.hiba, and convertView is returned as
            // it stands at that point.
            activity.hiba(e);
        }
        return convertView;
    }
}
