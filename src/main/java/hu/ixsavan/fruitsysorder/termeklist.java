/*
 * Adapter for a grid of product buttons, where each list row holds up to three FruitTextView slots
 * filled from one termektype. getView copies each slot's data onto its button so that one shared
 * click listener can act on the tapped button alone. It also hides empty slots and highlights the
 * search match in the name. A tap either changes the activity's category filter and reloads, feeds
 * a menu, fills the selected menu category, opens a modifier picker, or adds or merges an entry in
 * activity.felutlist. After adding or merging, it refreshes the other adapters, vibrates and
 * flashes the button. All order state lives on the activity; the adapter keeps only the row list
 * and the activity reference.
 */
package hu.ixsavan.fruitsysorder;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class termeklist extends BaseAdapter {
	/**
	 * Each element is one row of up to three products, so getCount counts rows, not products.
	 */
	public ArrayList<termektype> productList;
	FullscreenActivity activity;

	/**
	 * One listener shared by every product button, dispatching on the button's tipus: 2 clears the
	 * category filter, 1 sets it to the button's termekid, and any other value is treated as a
	 * product tap.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				// The cast holds because getView attaches this listener only to col1, col2 and
				// col3, which are FruitTextViews.
				final FruitTextView akttextview = (FruitTextView) v;
				if (akttextview.tipus == 2) { //vissza szűréskor
					// -1L in alkatszuro means no category filter; termekekfeltolt rebuilds the
					// product list from that value.
					activity.alkatszuro = -1L;
					activity.termekekfeltolt();

				} else if (akttextview.tipus == 1) { //kategória szűréskor
					activity.alkatszuro = akttextview.termekid;
					activity.termekekfeltolt();
				} else {
					// termékválasztáskor
					//ha menübe teszi a terméket
					if (akttextview.menu_id != null) {
						// A non-null menu_id marks a button that belongs to a menu, so the tap
						// goes to the menu with the button's packaging id instead of creating an
						// order entry.
						activity.menufeltolt(akttextview.menu_id, akttextview.termekkiszerelesid );
						createOneShotVibrationUsingVibrationEffect();
						//ha új menü esetén választja ki
					} else if (activity.menukatView != null && activity.menukatView.getVisibility() != View.INVISIBLE ) {
						if (
							(activity.menu_katadapter.selectedindex != -1)
						) {
							activity.menu_katlist.get(activity.menu_katadapter.selectedindex).termeknev = akttextview.getText().toString();
							activity.menu_katlist.get(activity.menu_katadapter.selectedindex).termekkiszerelesid = akttextview.termekkiszerelesid;
							activity.menu_katlist.get(activity.menu_katadapter.selectedindex).termekid = akttextview.termekid;
							// The category list is redrawn first, then menucheck runs on the
							// updated entries.
							activity.menu_katadapter.notifyDataSetChanged();
							activity.menucheck();
							createOneShotVibrationUsingVibrationEffect();
						}
					} else {
						//Ellenőrizzük, hogy kell-e megjelenítsünk egy köt mod választót
						int vankotmod = 0;
						// termek_mod_kot is placed inside SQL IN (...), so it must be a valid
						// value list. If any modcsoport row matches, the modifier picker opens
						// instead of adding the product. A failed query is reported through hiba
						// and leaves vankotmod at 0, so the product is then added directly.
						if (!akttextview.termek_mod_kot.equals("")) {
							try {
								SQLiteDatabase db = activity.db.getWritableDatabase();
								String sqll = "SELECT * FROM modcsoport WHERE modcsoportid IN (" + akttextview.termek_mod_kot + ")";
								Cursor cur = db.rawQuery(sqll, null);
								cur.moveToFirst();
								if (cur.getCount() > 0) {
									vankotmod = 1;
								}
								cur.close();
							} catch (Exception ex) {
								activity.hiba(ex);
							}
						}
						if (vankotmod == 1) {
							activity.extramodos(akttextview);
						} else {
							// The round defaults to the activity's current one; a button with
							// vankore of 0 or more overrides it.
							int kor = activity.aktkor;
							if (akttextview.vankore>=0){
								kor = akttextview.vankore;
							}
							// Only the last entry is checked. A tap merges into it when it came
							// within 1500 ms and matches the packaging id, the guest and the
							// round. Example: two taps on the same product 800 ms apart give one
							// entry with darab 2; taps 2000 ms apart give two entries with darab
							// 1.
							if ((activity.felutlist.size() > 0) &&
									((System.currentTimeMillis() - activity.felutlist.get(activity.felutlist.size() - 1).ido) < 1500) &&
									(akttextview.termekkiszerelesid == activity.felutlist.get(activity.felutlist.size() - 1).termekkiszerelesid) &&
									(activity.felutlist.get(activity.felutlist.size() - 1).vendeg == activity.aktvendeg) &&
									(activity.felutlist.get(activity.felutlist.size() - 1).kor == kor)
							) {
								felutestype utolsofelutes = activity.felutlist.get(activity.felutlist.size() - 1);
								// Refreshing ido restarts the window from this tap, so taps at 0,
								// 1000 and 2000 ms all merge into one entry even though the last
								// is 2000 ms after the first.
								utolsofelutes.ido = System.currentTimeMillis();
								utolsofelutes.darab = utolsofelutes.darab + 1;
								// darabmezo is the count field that getView linked to this button,
								// so the running quantity appears beside it.
								akttextview.darabmezo.setText(String.valueOf((int) utolsofelutes.darab));
								akttextview.clearstart();
							} else {
								felutestype ujfelutes = new felutestype();
								ujfelutes.darab = 1;
								ujfelutes.kor = kor;
								ujfelutes.vendeg = activity.aktvendeg;
								ujfelutes.ido = System.currentTimeMillis();
								ujfelutes.termekid = akttextview.termekid;
								ujfelutes.termekkiszerelesid = akttextview.termekkiszerelesid;
								ujfelutes.ar = akttextview.ar;
								ujfelutes.nev = akttextview.getText().toString();
								activity.felutlist.add(ujfelutes);
								akttextview.darabmezo.setText(String.valueOf((int) ujfelutes.darab));
								akttextview.clearstart();
							}
							// The three adapters are refreshed after felutlist changes, so their
							// lists show the new or updated entry.
							activity.adapter2.notifyDataSetChanged();
							activity.adapter3.notifyDataSetChanged();
							activity.adapter4.notifyDataSetChanged();
							createOneShotVibrationUsingVibrationEffect();
							// The newest entry is selected only when pwa exists.
							if (activity.pwa != null) {
								activity.setselected(activity.felutlist.size()-1);
							}

							// The background is set to the flash color and then animated back to
							// the button's alapszin over 300 ms, with ArgbEvaluator blending the
							// two colors on each frame.
							akttextview.setBackgroundColor(Color.parseColor("#969696"));
							ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), Color.parseColor("#969696"), akttextview.alapszin);
							colorAnimation.setDuration(300);
							colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

								@Override
								public void onAnimationUpdate(ValueAnimator animator) {
									akttextview.setBackgroundColor((int) animator.getAnimatedValue());
								}

							});
							colorAnimation.start();
							// While search is visible, the query is cleared after each added
							// product. nemkell is set before setText, so it is already 1 when any
							// listener on keresesmezo reacts to the change.
							if (activity.kereses.getVisibility() == View.VISIBLE) {
								activity.nemkell = 1;
								activity.keresesmezo.setText("");
							}
						}
					}
				}
			} catch (Exception ex) {
				// Any exception in the handler is passed to hiba instead of propagating out of the
				// click.
				activity.hiba(ex);
			}
		}
	};


	/**
	 * The list is stored by reference, so the caller's later changes appear once
	 * notifyDataSetChanged is called.
	 */
	public termeklist(FullscreenActivity activity,ArrayList<termektype> productList) {
	    	this.activity = activity;
	    	this.productList = productList;
	}

	@Override
	public int getCount() {
	    	return productList.size();
	}

	@Override
	public Object getItem(int position) {
	    	return productList.get(position);
	}

	@Override
	public long getItemId(int position) {
	    	// The position doubles as the row id.
	    	return position;
	}

	/**
	 * Gives 20 ms of haptic feedback at amplitude 1, only when a vibrator is present and the API
	 * level is at least 26. On older devices it does nothing, and errors are reported through
	 * hiba.
	 */
	private void createOneShotVibrationUsingVibrationEffect() {
		try {
			Vibrator mVibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
			if (mVibrator.hasVibrator()){
				Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					VibrationEffect vibrationEffect = VibrationEffect.createOneShot(20, 1);
					vibrator.vibrate(vibrationEffect);
				}
			}
		} catch (Exception ex) {
			activity.hiba(ex);
		}
	}

	// Viewholder osztály
	private class ViewHolder {
	  	FruitTextView col1;
	  	FruitTextView col2;
	  	FruitTextView col3;
	  	ImageView col1tip;
	  	ImageView col2tip;
	  	ImageView col3tip;
		ImageView colvissza;
		TextView coldarab1;
		TextView coldarab2;
		TextView coldarab3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled convertView still carries another row's button data. Every branch below
		// therefore resets visibility, texts and menu_id for all three slots.
		ViewHolder holder = null;
		termektype item;
		try {
			LayoutInflater inflater = activity.getLayoutInflater();
			if (convertView == null) {
				// Inflate the row layout manually
				convertView = inflater.inflate(R.layout.termeklist_row, parent, false);

				// Create a view holder an put the column views into it
				holder = new ViewHolder();
				holder.col1 = convertView.findViewById(R.id.col1);
			    holder.col2 = convertView.findViewById(R.id.col2);
			    holder.col3 = convertView.findViewById(R.id.col3);
	            holder.col1tip=convertView.findViewById(R.id.col1tip);
		        holder.col2tip=convertView.findViewById(R.id.col2tip);
		        holder.col3tip=convertView.findViewById(R.id.col3tip);
				holder.colvissza=convertView.findViewById(R.id.colvissza);
				holder.coldarab1=convertView.findViewById(R.id.coldarab1);
				holder.coldarab2=convertView.findViewById(R.id.coldarab2);
				holder.coldarab3=convertView.findViewById(R.id.coldarab3);

				// Linking each count field to its button lets the click handler update the count
				// without searching the row.
				holder.col1.darabmezo = holder.coldarab1;
				holder.col2.darabmezo = holder.coldarab2;
				holder.col3.darabmezo = holder.coldarab3;

				// Listeners are attached only when a row is inflated; reused rows keep the same
				// shared listener.
				holder.col1.setOnClickListener(clickListener);
				holder.col2.setOnClickListener(clickListener);
				holder.col3.setOnClickListener(clickListener);

				convertView.setTag(holder);

			} else {
				// Get the view holder sgain
				holder = (ViewHolder)convertView.getTag();
		    }
			item = productList.get(position);

			//ha van termék itt modosul minden
			if (item.termekkiszerelesid1 != null) {
				//beállítások feltöltése a gombba
				holder.col1.vankore = item.vankore1;
				holder.col1.termekkiszerelesid = item.termekkiszerelesid1;
				holder.col1.termekid = item.termekid1;
				holder.col1.alapszin = item.szin1;
				holder.col1.ar = item.ar1;
				holder.col1.menu_id = item.menu_id1;
				holder.col1.setBackgroundColor(item.szin1);

				//kereső logika
				if ((activity.kereses.getVisibility() == View.VISIBLE)&&!activity.keresesmezo.getText().toString().equals("")) {
					String kijelolesszoveg = beallitasok.ekezettorles(item.nev1).toLowerCase();
					String keresendo = beallitasok.ekezettorles(activity.keresesmezo.getText().toString()).toLowerCase();
					Spannable spannable = new SpannableString(item.nev1);
					spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#ff4081")), kijelolesszoveg.indexOf(keresendo), kijelolesszoveg.indexOf(keresendo) + keresendo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					spannable.setSpan(new StyleSpan(Typeface.BOLD), kijelolesszoveg.indexOf(keresendo), kijelolesszoveg.indexOf(keresendo) + keresendo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.col1.setText(spannable, TextView.BufferType.SPANNABLE);
				}  else {
					holder.col1.setText(item.nev1);
				}



				holder.col1.setTextColor(item.bszin1);

				holder.col1.setVisibility(View.VISIBLE);
		        holder.col1.tipus = item.tipus1;
				// The count text is cleared on each bind; it is set again only by the click
				// handler.
				holder.coldarab1.setText("");
				holder.coldarab1.setVisibility(View.VISIBLE);

				holder.col1.termek_mod = item.termek_mod1;
				holder.col1.termek_mod_kot = item.termek_mod_kot1;

				//itt jelenítjük meg a mappa dobozrajzokat
				if (item.tipus1 == 0) {
					holder.col1tip.setVisibility(View.INVISIBLE);
					holder.colvissza.setVisibility(View.INVISIBLE);
				} else if (item.tipus1 == 1) {
					holder.col1tip.setVisibility(View.VISIBLE);
					holder.colvissza.setVisibility(View.INVISIBLE);
				} else {
					holder.colvissza.setVisibility(View.VISIBLE);
					holder.col1tip.setVisibility(View.VISIBLE);
				}

			} else {
				//beállítások feltöltése a gombba
				holder.col1.menu_id = null;
				holder.col1.setVisibility(View.INVISIBLE);
				holder.col1tip.setVisibility(View.INVISIBLE);
				holder.colvissza.setVisibility(View.INVISIBLE);
				holder.coldarab1.setVisibility(View.INVISIBLE);
			}

			// Same binding as slot 1, except colvissza is left alone and only tipus 0 versus
			// non-zero matters for the icon.
			if (item.termekkiszerelesid2 != null) {
				//beállítások feltöltése a gombba
				holder.col2.vankore = item.vankore2;
				holder.col2.termekkiszerelesid = item.termekkiszerelesid2;
				holder.col2.termekid = item.termekid2;
				holder.col2.alapszin = item.szin2;
				holder.col2.ar = item.ar2;
				holder.col2.menu_id = item.menu_id2;
				holder.col2.setBackgroundColor(item.szin2);

				//kereső logika
				if ((activity.kereses.getVisibility() == View.VISIBLE)&&!activity.keresesmezo.getText().toString().equals("")) {
					String kijelolesszoveg = beallitasok.ekezettorles(item.nev2).toLowerCase();
					String keresendo = beallitasok.ekezettorles(activity.keresesmezo.getText().toString()).toLowerCase();
					Spannable spannable = new SpannableString(item.nev2);
					spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#ff4081")), kijelolesszoveg.indexOf(keresendo), kijelolesszoveg.indexOf(keresendo) + keresendo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					spannable.setSpan(new StyleSpan(Typeface.BOLD), kijelolesszoveg.indexOf(keresendo), kijelolesszoveg.indexOf(keresendo) + keresendo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.col2.setText(spannable, TextView.BufferType.SPANNABLE);
				}  else {
					holder.col2.setText(item.nev2);
				}



				holder.col2.setTextColor(item.bszin2);

				holder.col2.setVisibility(View.VISIBLE);
		        holder.col2.tipus = item.tipus2;
				holder.coldarab2.setText("");
				holder.coldarab2.setVisibility(View.VISIBLE);

				holder.col2.termek_mod = item.termek_mod2;
				holder.col2.termek_mod_kot = item.termek_mod_kot2;

				//itt jelenítjük meg a mappa dobozrajzokat
				if (item.tipus2 == 0) {
					holder.col2tip.setVisibility(View.INVISIBLE);
				} else {
					holder.col2tip.setVisibility(View.VISIBLE);
				}
			} else {
				//beállítások feltöltése a gombba
				holder.col2.setVisibility(View.INVISIBLE);
				holder.col2tip.setVisibility(View.INVISIBLE);
				holder.coldarab2.setVisibility(View.INVISIBLE);
				holder.col2.menu_id = null;
			}

			// Same binding as slot 2, applied to the third column.
			if (item.termekkiszerelesid3 != null) {
				//beállítások feltöltése a gombba
				holder.col3.vankore = item.vankore3;
				holder.col3.termekkiszerelesid = item.termekkiszerelesid3;
				holder.col3.termekid = item.termekid3;
				holder.col3.alapszin = item.szin3;
				holder.col3.ar = item.ar3;
				holder.col3.menu_id = item.menu_id3;
				holder.col3.setBackgroundColor(item.szin3);

				//kereső logika
				if ((activity.kereses.getVisibility() == View.VISIBLE)&&!activity.keresesmezo.getText().toString().equals("")) {
					String kijelolesszoveg = beallitasok.ekezettorles(item.nev3).toLowerCase();
					String keresendo = beallitasok.ekezettorles(activity.keresesmezo.getText().toString()).toLowerCase();
					Spannable spannable = new SpannableString(item.nev3);
					spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#ff4081")), kijelolesszoveg.indexOf(keresendo), kijelolesszoveg.indexOf(keresendo) + keresendo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					spannable.setSpan(new StyleSpan(Typeface.BOLD), kijelolesszoveg.indexOf(keresendo), kijelolesszoveg.indexOf(keresendo) + keresendo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.col3.setText(spannable, TextView.BufferType.SPANNABLE);
				}  else {
					holder.col3.setText(item.nev3);
				}


				holder.col3.setTextColor(item.bszin3);
				holder.col3.setVisibility(View.VISIBLE);
		        holder.col3.tipus = item.tipus3;
				holder.coldarab3.setText("");
				holder.coldarab3.setVisibility(View.VISIBLE);

				holder.col3.termek_mod = item.termek_mod3;
				holder.col3.termek_mod_kot = item.termek_mod_kot3;

				//itt jelenítjük meg a mappa dobozrajzokat
				if (item.tipus3 == 0) {
					holder.col3tip.setVisibility(View.INVISIBLE);
				} else {
					holder.col3tip.setVisibility(View.VISIBLE);
				}
			} else {
				//beállítások feltöltése a gombba
				holder.col3.setVisibility(View.INVISIBLE);
				holder.col3tip.setVisibility(View.INVISIBLE);
				holder.coldarab3.setVisibility(View.INVISIBLE);
				holder.col3.menu_id = null;
			}



		} catch (Exception ex) {
			activity.hiba(ex);
		}
		// The row view is returned even when binding failed and the error went to hiba.
		return convertView;
	}
}
