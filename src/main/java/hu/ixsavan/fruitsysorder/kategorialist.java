/*
 * Adapter for the activity's category list, katView, where each row holds a clicker layout tagged
 * with its position and two triangle images. Tapping a row toggles selection. The new row's
 * triangle rotates 90 degrees and its background fades to the selected colour, while the
 * previously selected row, found by scanning katView's visible children, rotates back and fades to
 * the base colour. clearselection runs only the deselect half. Both paths end by resetting
 * activity.alkatszuro to -1 and calling activity.termekekfeltolt. getView draws the static state
 * that matches where the animations end, so rebinding a row agrees with any finished animation.
 */
package hu.ixsavan.fruitsysorder;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class kategorialist extends BaseAdapter {
	/**
	 * Base and selected row backgrounds, also used as the two ends of the 300 ms colour fades.
	 */
	int kategalapszin = Color.parseColor("#73736F");
	int kategjeloltszin = Color.parseColor("#5B5C5B");
	FullscreenActivity activity;
    public ArrayList<kategoriatype> katlist;
    /**
     * -1 means no category is selected. Only the click listener and clearselection change it.
     */
    public int selectedindex = -1;
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	View elozoclicker=null;
        	View ujclicker=null;
        	// find the row of the previously selected category among the visible children
        	if (selectedindex!=-1)
        	{
        	    // Only views currently attached to katView are searched. If the old row has
        	    // scrolled off, elozoclicker stays null and no reverse animation runs; the row is
        	    // drawn unselected by getView when it returns, because selectedindex has changed
        	    // by then.
        	    for (int i = 0; i < activity.katView.getChildCount(); i++) {
        	        View sor = activity.katView.getChildAt(i);
        	        if (sor instanceof RelativeLayout)
        	        {
        	        	RelativeLayout aktclicker = (RelativeLayout)sor.findViewById(R.id.clicker);
        	        	if (aktclicker!=null)
        	        	try{
        	        	// The tag is the Integer position set in getView. A missing tag fails on
        	        	// unboxing and is reported without stopping the scan.
        	        	if ((Integer)aktclicker.getTag()==selectedindex)
        	        	{
        	        		elozoclicker=aktclicker;
        	        	}
        	        	} catch (Exception ex) {
        	                activity.hiba(ex);
        	        	}
        	        }
        	    }
        	}
        	// The old index is kept before selectedindex is overwritten, because the reverse
        	// animation check below needs it.
        	final int elozoselectedindex=selectedindex;
        	RelativeLayout aktsor=(RelativeLayout)v;
  	        int pos=Integer.parseInt(aktsor.getTag().toString());
        	// Toggle rule: with selectedindex 2, tapping row 5 selects 5 and animates row 2 back
        	// and row 5 forward. Tapping row 2 again sets -1 and leaves ujclicker null, so only
        	// the reverse animation runs.
        	if (elozoselectedindex!=pos)
        	{
        		selectedindex=pos;
      	        ujclicker=aktsor;
        	}
        	else
        	{
        		selectedindex=-1;
        	}
	        final View selecteditem=ujclicker;
	        final View regiclicker=elozoclicker;
        	try {
        		if (selecteditem!=null)
        		{
        			ImageView haromszog = (ImageView)aktsor.findViewById(R.id.haromszog);
        			ImageView haromszogaktiv = (ImageView)aktsor.findViewById(R.id.haromszogaktiv);
			        AnimationSet animSet = new AnimationSet(true);
			        animSet.setInterpolator(new DecelerateInterpolator());
			        // With fill disabled the rotation does not persist. After 300 ms the plain
			        // triangle snaps back, and onAnimationEnd hides it and shows haromszogaktiv,
			        // the same state getView draws for a selected row.
			        animSet.setFillAfter(false);
			        animSet.setFillEnabled(false);

			        RotateAnimation animRotate = new RotateAnimation(0.0f, 90.0f,
			                RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			        animRotate.setAnimationListener(new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation arg0) {
						}
						
						@Override
						public void onAnimationRepeat(Animation arg0) {
						}
						
						@Override
						public void onAnimationEnd(Animation arg0) {
		        			   try {
					        	        haromszog.setVisibility(View.INVISIBLE);
					        	        haromszogaktiv.setVisibility(View.VISIBLE);
		        			   } catch (Exception ex) {
		        			   }
						}
					});

			        animRotate.setDuration(300);
			        animRotate.setFillAfter(false);
			        animSet.addAnimation(animRotate);
			        haromszog.startAnimation(animSet);
			        // ArgbEvaluator blends each colour channel from the base to the selected
			        // colour. The result runs alongside the rotation with the same 300 ms
			        // duration.
			        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), kategalapszin, kategjeloltszin);
			        colorAnimation.setDuration(300);
			        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			          @Override
			          public void onAnimationUpdate(ValueAnimator animator) {
			            try {
			              // Failures while setting the colour, for example on a row already
			              // reused, are silently ignored.
			              selecteditem.setBackgroundColor((Integer) animator.getAnimatedValue());
			            } catch (Exception ex) {
			            }
			          }
			        });
			        colorAnimation.start();
        		}
        		if (regiclicker!=null)
        		{
	        		if (Integer.parseInt(regiclicker.getTag().toString())==elozoselectedindex)
	        		{
	        			ImageView haromszogregi = (ImageView)regiclicker.findViewById(R.id.haromszog);
	        			ImageView haromszogaktivregi = (ImageView)regiclicker.findViewById(R.id.haromszogaktiv);
				        AnimationSet animSetregi = new AnimationSet(true);
				        animSetregi.setInterpolator(new DecelerateInterpolator());
				        animSetregi.setFillAfter(false);
				        animSetregi.setFillEnabled(false);

				        RotateAnimation animRotateback = new RotateAnimation(0.0f, -90.0f,
				                RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
				        animRotateback.setAnimationListener(new Animation.AnimationListener() {
							
							@Override
							public void onAnimationStart(Animation arg0) {
							}
							
							@Override
							public void onAnimationRepeat(Animation arg0) {
							}
							
							@Override
							public void onAnimationEnd(Animation arg0) {
				        			   try {
								        	        haromszogregi.setVisibility(View.VISIBLE);
								        	        haromszogaktivregi.setVisibility(View.INVISIBLE);
				        			   } catch (Exception ex) {
				        			   }
							}
						});

				        animRotateback.setDuration(300);
				        animRotateback.setFillAfter(false);
				        animSetregi.addAnimation(animRotateback);
				        // The reverse rotation runs on the active triangle, from 0 to -90 degrees,
				        // and its end listener restores the plain triangle. This mirrors the
				        // forward path.
				        haromszogaktivregi.startAnimation(animSetregi);
				        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), kategjeloltszin, kategalapszin);
				        colorAnimation.setDuration(300);
				        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				          @Override
				          public void onAnimationUpdate(ValueAnimator animator) {
				            try {
				              regiclicker.setBackgroundColor((Integer) animator.getAnimatedValue());
				            } catch (Exception ex) {
				            }
				          }
				        });
				        colorAnimation.start();
	        		}
        		}
    		} catch (Exception ex) {
                activity.hiba(ex);
    		    // After an animation failure the adapter is told to rebind, so rows fall back to
    		    // the static look for the new selectedindex.
    		    activity.katadapter.notifyDataSetChanged();
    		}

            // Runs after every tap, even if the animation block failed, so the sub-filter is
            // cleared and the product list is refilled for the new category choice.
            activity.alkatszuro=-1;
            activity.termekekfeltolt();
      }
  };
  
  public kategorialist(FullscreenActivity activity, ArrayList<kategoriatype> katlist) {
    this.activity = activity;
    this.katlist = katlist;
  }

  @Override
  public int getCount() {
    return katlist.size();
  }

  @Override
  public Object getItem(int position) {
    return katlist.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  /**
   * Does nothing when no category is selected; in that case alkatszuro and the product list are
   * not touched either. Otherwise it finds the selected row by the same visible-children scan as
   * the click listener and plays the same reverse animation.
   */
  public void clearselection() {
	    try {

	    	if (selectedindex==-1)
	    	{
	    		return;
	    	}
        	View elozoclicker=null;
        	final int elozoselectedindex=selectedindex;
      	    for (int i = 0; i < activity.katView.getChildCount(); i++) {
      	        View sor = activity.katView.getChildAt(i);
      	        if (sor instanceof RelativeLayout)
      	        {
      	        	RelativeLayout aktclicker = (RelativeLayout)sor.findViewById(R.id.clicker);
      	        	if (aktclicker!=null)
      	        	try{
      	        	if ((Integer)aktclicker.getTag()==selectedindex)
      	        	{
      	        		elozoclicker=aktclicker;
      	        	}
      	        	} catch (Exception ex) {
      	                activity.hiba(ex);
      	        	}
      	        }
      	    }
      	    final View regiclicker=elozoclicker;

      		if (regiclicker!=null)
    		{
        		if (Integer.parseInt(regiclicker.getTag().toString())==elozoselectedindex)
        		{
        			ImageView haromszogregi = (ImageView)regiclicker.findViewById(R.id.haromszog);
        			ImageView haromszogaktivregi = (ImageView)regiclicker.findViewById(R.id.haromszogaktiv);
			        AnimationSet animSetregi = new AnimationSet(true);
			        animSetregi.setInterpolator(new DecelerateInterpolator());
			        animSetregi.setFillAfter(false);
			        animSetregi.setFillEnabled(false);

			        RotateAnimation animRotateback = new RotateAnimation(0.0f, -90.0f,
			                RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			        animRotateback.setAnimationListener(new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation arg0) {
						}
						
						@Override
						public void onAnimationRepeat(Animation arg0) {
						}
						
						@Override
						public void onAnimationEnd(Animation arg0) {
			        			   try {
							        	        haromszogregi.setVisibility(View.VISIBLE);
							        	        haromszogaktivregi.setVisibility(View.INVISIBLE);
			        			   } catch (Exception ex) {
			        			   }
						}
					});

			        animRotateback.setDuration(300);
			        animRotateback.setFillAfter(false);
			        animSetregi.addAnimation(animRotateback);
			        haromszogaktivregi.startAnimation(animSetregi);
			        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), kategjeloltszin, kategalapszin);
			        colorAnimation.setDuration(300);
			        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			          @Override
			          public void onAnimationUpdate(ValueAnimator animator) {
			            try {
			              regiclicker.setBackgroundColor((Integer) animator.getAnimatedValue());
			            } catch (Exception ex) {
			            }
			          }
			        });
			        colorAnimation.start();
        		}
    		}
		} catch (Exception ex) {
	         activity.hiba(ex);
	 		 activity.katadapter.notifyDataSetChanged();
		}
        // Placed after the try block so the selection, the sub-filter and the product list are
        // reset even if the animation setup threw.
        selectedindex=-1;
        activity.alkatszuro=-1;
        activity.termekekfeltolt();
  }
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
	  try {
	      LayoutInflater inflater = activity.getLayoutInflater();
	      ViewHolder holder;
	      // A row is inflated and its holder built only when no recycled view is offered. The
	      // click listener is attached once here, and recycled rows keep it.
	      if (convertView == null) {
	          convertView = inflater.inflate(R.layout.kategorialist_row, parent, false);
	          holder = new ViewHolder();
	          holder.col1 = (FruitTextView) convertView.findViewById(R.id.col1);
	          holder.haromszog = (ImageView) convertView.findViewById(R.id.haromszog);
	          holder.haromszogaktiv = (ImageView) convertView.findViewById(R.id.haromszogaktiv);
	        	    
	          holder.clicker=(RelativeLayout)convertView.findViewById(R.id.clicker);

	          convertView.setTag(holder);
	          holder.clicker.setOnClickListener(clickListener);
	      } else {
	          holder = (ViewHolder)convertView.getTag();
	      }
	      // The tag is rebound on every call because a recycled row can move to a different
	      // position. Both the click handler and the row scans rely on this tag.
	      holder.clicker.setTag(position);

	      	// The static state here matches where the animations leave a row: the active triangle
	      	// and darker background when selected, the plain triangle and base colour otherwise.
	      	if (selectedindex==position)
	        {

	        	holder.haromszogaktiv.setVisibility(View.VISIBLE);
	        	holder.haromszog.setVisibility(View.INVISIBLE);
	            holder.clicker.setBackgroundColor(kategjeloltszin);

	        }
	        else
	        {
	        	holder.haromszog.setVisibility(View.VISIBLE);
	        	holder.haromszogaktiv.setVisibility(View.INVISIBLE);
	        	holder.clicker.setBackgroundColor(kategalapszin);
	        }
	        
	      kategoriatype item = katlist.get(position);
	      holder.col1.setText(item.kategorianev);
	      holder.col1.termekid=item.kategoriaid;
	      holder.col1.setTextColor(Color.WHITE);
	  } catch (Exception ex) {
          activity.hiba(ex);
	  }
      // If binding fails the error is reported and the row is returned in whatever state it
      // reached.
      return convertView;
  }

  private class ViewHolder {
    FruitTextView col1;
    RelativeLayout clicker;
    ImageView haromszog;
    ImageView haromszogaktiv;
  }
}
