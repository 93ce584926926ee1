/*
 * Lists the sub-menu rows and keeps track of which one is selected. Each row view carries its
 * position as its tag. The shared listener reads that tag, stores it in selectedindex, redraws the
 * list for the highlight and calls FullscreenActivity.termekekfeltolt to refill the products.
 */
package hu.ixsavan.fruitsysorder;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The sub-menu rows of the menu being put together, in place of the category list. A tapped row
 * is selected, and the product grid shows what may be chosen for it.
 */
public class menukategorialist extends BaseAdapter {
    FullscreenActivity activity;
    public ArrayList<menukategoriatype> menulist;
    /**
     * -1 means no row is selected, so no row gets the darker colour.
     */
    public int selectedindex = -1;

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectedindex = (Integer) v.getTag();
            notifyDataSetChanged();
            activity.termekekfeltolt();
        }
    };

    public menukategorialist(FullscreenActivity activity, ArrayList<menukategoriatype> menulist) {
        this.activity = activity;
        this.menulist = menulist;
    }

    @Override
    public int getCount() {
        return menulist.size();
    }

    @Override
    public Object getItem(int position) {
        return menulist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.menu_katlist_row, parent, false);
            // The listener is set once per new view; recycled views keep it.
            convertView.setOnClickListener(clickListener);
        }
        menukategoriatype item = menulist.get(position);
        ((TextView) convertView.findViewById(R.id.almenunev)).setText(item.almenu_nev);
        ((TextView) convertView.findViewById(R.id.almenutermek)).setText(item.termeknev == null ? "–" : item.termeknev);
        convertView.setBackgroundColor(Color.parseColor(position == selectedindex ? "#5B5C5B" : "#73736F"));
        // The tag is set again on every bind, so a recycled view reports its current position, not
        // the one it was made for.
        convertView.setTag(position);
        return convertView;
    }
}
