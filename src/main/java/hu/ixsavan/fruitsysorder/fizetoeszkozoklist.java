/*
 * Adapter that shows a list of fizetoeszkozoktype items for a FizetesActivity, one row per item
 * with its hosszunev and its formatted aktosszeg. Each row's two text cells carry the row position
 * in their tag, and tapping either cell hands that position to activity.setselectedp.
 * selectedindex decides which row's first cell gets the blue gradient background instead of the
 * grey one. Exceptions in binding or clicking are passed to activity.hiba rather than thrown.
 */
package hu.ixsavan.fruitsysorder;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

public class fizetoeszkozoklist extends BaseAdapter {
	public int alapszin = Color.parseColor("#000000");
	public int elozoszin = Color.parseColor("#5f5f5f");
	public int kijeloltszin = Color.parseColor("#1059FF");
	FizetesActivity activity;
    public ArrayList<fizetoeszkozoktype> penznemlist;
    /**
     * -1 means no row is highlighted, since getView compares this value with non-negative
     * positions only.
     */
    public int selectedindex = -1;
    
    /**
     * Vertical gradient 50dp tall. The 0.49 to 0.5 stops make an almost hard step, so the upper
     * half fades light to mid grey and the lower half is flat dark grey. CLAMP repeats the edge
     * colours beyond that height.
     */
    Shader fekete1 = new LinearGradient(0, 0, 0, FullscreenActivity.dpToPx(50), 
          new int[] {
            Color.parseColor("#7b7b7b"),
            Color.parseColor("#585858"),
            Color.parseColor("#323232"),
            Color.parseColor("#323232")
    },
            new float[] {
            0.0F, 0.49F, 0.5F, 1
    },
            Shader.TileMode.CLAMP);             
    /**
     * Same stop layout as fekete1 in blue tones, used for the highlighted row.
     */
    Shader feketeaktiv = new LinearGradient(0, 0, 0, FullscreenActivity.dpToPx(50), 
        new int[] {
          Color.parseColor("#7CA9FF"),
          Color.parseColor("#0151FE"),
          Color.parseColor("#143989"),
          Color.parseColor("#052B6C")
  },
          new float[] {
          0.0F, 0.49F, 0.5F, 1
  },
          Shader.TileMode.CLAMP);             
  
  /**
   * One listener is shared by every cell and finds its row only through the tag that getView sets.
   * A view that is not a TextView, or a missing or non-numeric tag, ends in activity.hiba.
   */
  View.OnClickListener clickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
	  		try {
		  		TextView akttextview=(TextView)v;
		  		int pos=Integer.parseInt(akttextview.getTag().toString());
		  		activity.setselectedp(pos);
	  		} catch (Exception ex) {
	            activity.hiba(ex);
	  		}
      }
  };

    
    /**
     * These two drawables are single instances assigned as background to every row's first cell,
     * so they are built once here and in the constructor rather than per row.
     */
    ShapeDrawable mfek1 = new ShapeDrawable(new RectShape());
    ShapeDrawable mfekaktiv;

	public fizetoeszkozoklist(FizetesActivity activity, ArrayList<fizetoeszkozoktype> penznemlist)
	{
	    // The shaders must be attached before the first getView call, which is why this happens in
	    // the constructor.
	    mfek1.getPaint().setShader(fekete1);
	    mfekaktiv = new ShapeDrawable(new RectShape());
	    mfekaktiv.getPaint().setShader(feketeaktiv);
		this.activity = activity;
		this.penznemlist = penznemlist;
	}
	
	/**
	 * Only stores the index. Rows already on screen keep their old background until the adapter
	 * rebinds them, for example after notifyDataSetChanged.
	 */
	public void setselected(int idx)
	{
		if (idx!=selectedindex)
		{
			selectedindex=idx;
		}
	}
	
	@Override
	public int getCount() {
		return penznemlist.size();
	}

	@Override
	public Object getItem(int position) {
		return penznemlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift when penznemlist changes order or size.
		return position;
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		try {
		      LayoutInflater inflater = activity.getLayoutInflater();
		      ViewHolder holder;
		      // A new row is inflated only when no recycled view is offered. Its cell lookups are
		      // cached in a ViewHolder kept in the row's tag, and the click listener is attached
		      // once here.
		      if (convertView == null) {
		          convertView = inflater.inflate(R.layout.fizetoeszkozok_row, parent, false);
		          holder = new ViewHolder();
		          holder.relativeLayout1 = (LinearLayout)convertView.findViewById(R.id.relativeLayout1);
		          holder.col1 = (TextView)convertView.findViewById(R.id.col1);
		          holder.col2 = (TextView)convertView.findViewById(R.id.col2);
		          convertView.setTag(holder);
			      holder.col1.setOnClickListener(clickListener);
			      holder.col2.setOnClickListener(clickListener);
		      } else {
		          holder = (ViewHolder)convertView.getTag();
		      }
		      
		        fizetoeszkozoktype item = penznemlist.get(position);	    
		        // Up to four decimals, with trailing zeros dropped: 12.5 shows as "12.5", 3.0 as
		        // "3", and 1.234567 rounds to "1.2346".
		        NumberFormat nf = new DecimalFormat("#.####");
				holder.col1.setText(item.hosszunev);
				holder.col2.setText(nf.format(item.aktosszeg));
				FullscreenActivity.dpToPx(1);
				// the row position is stored in the tag for the click listener
				holder.col1.setTag(position);
				holder.col2.setTag(position);
				// Only col1's background changes with selection; col2 keeps whatever the layout
				// gives it.
				if (selectedindex==position)
				{

			        holder.col1.setBackground(mfekaktiv);
				}
				else
				{

			        holder.col1.setBackground(mfek1);
				}
				
		} catch (Exception ex) {
            // On failure the error is reported and convertView is still returned, which may be a
            // partly bound or null view.
            activity.hiba(ex);
		}
        return convertView;
    }

	private class ViewHolder {
		LinearLayout relativeLayout1;
	    TextView col1;
	    TextView col2;
	}
}
