/*
 * Draws a floor plan of tables for each entry of the activity's emeletek list, one pager page per
 * entry. instantiateItem shrinks the map area so it keeps a 721 by 610 proportion inside width and
 * height, and stores the scale in arany. feltolt then reads arany to size and place one clickable
 * CustomRelativeLayout per table on that floor, and a tap passes the table's asztalid and nev to
 * activity.asztalbelep.
 */
package hu.ixsavan.fruitsysorder;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class PageViewAdapter_asztal extends PagerAdapter {
    private asztalvalaszt activity;
    int width;
    int height;
    double arany;
    public PageViewAdapter_asztal(asztalvalaszt activity, int width, int height) {
        super();
        this.activity = activity;
        this.width=width;
        this.height=height;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged,
        // refilling each from the current lists.
        return POSITION_NONE;
    }



    /**
     * One listener shared by all table views; the cast suits the views feltolt attaches it to, and
     * any failure goes to activity.hiba.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            try {
                CustomRelativeLayout aktasztal = (CustomRelativeLayout)v;
                activity.asztalbelep(aktasztal.asztalid, aktasztal.nev, null);
            } catch(Exception e) {
                activity.hiba(e);
            }
        }
    };


    public void feltolt(int i, ViewHolder holder) {
        try {

            // Scans the whole table list and keeps those whose emelet equals the floor at page
            // index i, compared with ==; a floor without tables gives an empty map.
            for(int j = 0; j<activity.asztallistalap.size(); j++) {
                if(activity.asztallistalap.get(j).emelet==activity.emeletek.get(i)) {
                    asztaltypealap asztaladat = activity.asztallistalap.get(j);

                    CustomRelativeLayout ujasztalterkepasztal = new CustomRelativeLayout(activity, asztaladat.alakzat, arany, asztaladat.nev, asztaladat.asztalid, asztaladat.status);

                    // Design units times arany, truncated to int: with arany 0.5, a table 100 wide
                    // at posx 40 becomes 50 pixels wide at a left margin of 20.
                    int meretx = (int)(asztaladat.meretx * arany);
                    int meretz = (int)(asztaladat.meretz * arany);

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            meretx, meretz);
                    params.addRule(RelativeLayout.ALIGN_LEFT, -1);
                    params.addRule(RelativeLayout.ALIGN_TOP, -1);
                    int posx = (int)(asztaladat.posx * arany);
                    int posy = (int)(asztaladat.posy * arany);
                    params.setMargins(posx, posy, 0, 0);
                    ujasztalterkepasztal.setLayoutParams(params);

                    ujasztalterkepasztal.setOnClickListener(clickListener);
                    holder.valoditerkep.addView(ujasztalterkepasztal);
                }
            }

        } catch(Exception e) {
            activity.hiba(e);
        }

    }


    @Override
    public Object instantiateItem(ViewGroup collection, final int i) {
        try {
            ViewGroup layout = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.asztalterkep_col, collection, false);
            collection.addView(layout);
            ViewHolder holder = new ViewHolder();
            holder.asztalterkeplayout = layout.findViewById(R.id.asztalterkeplayout);
            holder.valoditerkep = layout.findViewById(R.id.valoditerkep);

            double aktualisarany = width/(double)height;

            // the table map is designed for a 721 x 610 area
            double alaparany = (double)721/(double)610;

            // Wider than the design, so height limits: for 1000 by 400, 2.5 > 1.18, ujwidth =
            // 400*721/610 = 472 after integer division, arany = 472/721 ≈ 0.655.
            if(aktualisarany>alaparany) {
                int ujwidth = height*721/610;
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)holder.valoditerkep.getLayoutParams();
                lp.width = ujwidth;
                holder.valoditerkep.setLayoutParams(lp);
                arany = (double)ujwidth/(double)721;
            } else {
                // Taller or equal, so width limits: for 600 by 800, 0.75, ujheight = 600*610/721 =
                // 507, arany = 600/721 ≈ 0.832.
                int ujheight = width*610/721;
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)holder.valoditerkep.getLayoutParams();
                lp.height = ujheight;
                holder.valoditerkep.setLayoutParams(lp);
                arany = (double)width/(double)721;
            }

            // Must follow the branch above, since feltolt places tables using the arany just set.
            feltolt(i,holder);

            return layout;

        } catch(Exception e) {
            activity.hiba(e);
            return null;
        }


    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
    }

    @Override
    public int getCount() {
        return activity.emeletek.size();
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }


    public class ViewHolder {
        public RelativeLayout asztalterkeplayout;
        public RelativeLayout valoditerkep;
    }



}
