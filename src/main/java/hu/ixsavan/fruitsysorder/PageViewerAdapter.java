/*
 * Supplies a pager with exactly three order-list pages, each built from its own layout. Every page
 * shows the activity's asztalnev, places a 40 dp vendeglayout strip at the top-left of its
 * fonokrel container, and binds one BounceListView to activity.adapter2, adapter3 or adapter4. The
 * bound list is also saved in LW2, LW3 or LW4, so other code can reach the list of the most
 * recently built page; each field stays null until its page is built. Pages 1 and 2 then call the
 * activity's korikonclick or vendegikonclick with null.
 */
package hu.ixsavan.fruitsysorder;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class PageViewerAdapter extends PagerAdapter {

    /**
     * Replaced each time the matching page is instantiated, so these point to the newest instance
     * of that page.
     */
    public BounceListView LW2;
    public BounceListView LW3;
    public BounceListView LW4;

    private FullscreenActivity activity;

    public PageViewerAdapter(FullscreenActivity activity) {
        super();
        this.activity = activity;
    }

    public void fizetesclick(View v) {

    }

    @Override
    public Object instantiateItem(ViewGroup collection, int i) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Each branch inflates with attachToRoot false and then adds the page to the pager itself,
        // which instantiateItem is required to do.
        if(i==0) {
            ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.rendeleslista_col, collection, false);
            collection.addView(layout);
            // The holder is local to this call and not attached to the view, so it only groups
            // lookups while building.
            ViewHolder holder = new ViewHolder();
            holder.fonokrel = layout.findViewById(R.id.fonokrel);

                final vendeglayout ujvendeglayout = new vendeglayout(activity);
                // MATCH_PARENT wide and 40 dp tall, converted to pixels by the activity.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, activity.dpToPx(40));
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                ujvendeglayout.setLayoutParams(params);

                ujvendeglayout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                    }
                });

                holder.fonokrel.addView(ujvendeglayout);



            holder.LW2 = layout.findViewById(R.id.listview2);
            TextView asztalnev = layout.findViewById(R.id.asztalnev);
            asztalnev.setText(activity.asztalnev);
            holder.LW2.setAdapter(activity.adapter2);
            LW2 = holder.LW2;
            return layout;
        }
        if(i==1) {
            ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.rendeleslista_col2, collection, false);
            collection.addView(layout);
            TextView asztalnev = layout.findViewById(R.id.asztalnev);
            asztalnev.setText(activity.asztalnev);
            ViewHolder holder = new ViewHolder();
            holder.fonokrel = layout.findViewById(R.id.fonokrel);

            final vendeglayout ujvendeglayout = new vendeglayout(activity);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, activity.dpToPx(40));
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            ujvendeglayout.setLayoutParams(params);

            ujvendeglayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                }
            });

            holder.fonokrel.addView(ujvendeglayout);


            holder.LW3 = layout.findViewById(R.id.listview3);
            holder.LW3.setAdapter(activity.adapter3);
            LW3 = holder.LW3;

            // Called only after the list is bound and stored in LW3.
            activity.korikonclick(null);
            return layout;
        }
        if (i==2){
            ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.rendeleslista_col3, collection, false);
            collection.addView(layout);
            TextView asztalnev = layout.findViewById(R.id.asztalnev);
            asztalnev.setText(activity.asztalnev);
            ViewHolder holder = new ViewHolder();
            holder.fonokrel = layout.findViewById(R.id.fonokrel);

            final vendeglayout ujvendeglayout = new vendeglayout(activity);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, activity.dpToPx(40));
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            ujvendeglayout.setLayoutParams(params);

            ujvendeglayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                }
            });

            holder.fonokrel.addView(ujvendeglayout);


            holder.LW4 = layout.findViewById(R.id.listview4);
            holder.LW4.setAdapter(activity.adapter4);
            LW4 = holder.LW4;

            // Same step as on page 1, here after LW4 is stored, with vendegikonclick.
            activity.vendegikonclick(null);
            return layout;
        }
        // Any index other than 0, 1 or 2 yields no page; getCount keeps the pager inside that
        // range.
        return null;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        // Removes the page layout returned by instantiateItem; the LW fields keep their reference
        // afterwards.
        collection.removeView((View) view);
    }

    @Override
    public int getCount() {
        // Fixed page count; since getItemPosition is not overridden, PagerAdapter's default keeps
        // existing pages across notifyDataSetChanged instead of rebuilding them.
        return 3;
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
        public BounceListView LW2;
        public BounceListView LW3;
        public BounceListView LW4;
        public RelativeLayout fonokrel;
    }



}
