/*
 * Fills a list whose rows each hold up to three user cells from one usertype, and lets a tap on a
 * cell open a numeric password prompt for that user. getView inflates or reuses a row, tags each
 * cell with its row and column, and colours it by the aktiv flags. The shared click listener reads
 * that tag, clears every flag except the tapped cell's, refreshes the list and calls belepdialog
 * with that column's fields. A matching password is passed to activity.belepes, a mismatch shows a
 * warning dialog, and exceptions go to activity.hiba.
 */
package hu.ixsavan.fruitsysorder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class useradapter extends BaseAdapter{
    login activity;
    /**
     * The list is kept as given, not copied; each entry supplies one row, and the click listener
     * writes its aktiv flags in place.
     */
    public ArrayList<usertype> userlist;

    /**
     * Screen size in pixels, read once in the constructor; width sets the gradient span and the
     * row height.
     */
    int width;
    int height;

    /**
     * Built once and shared by every cell: composite for cells whose aktiv flag is 0, composite2
     * for the one selected cell.
     */
    LayerDrawable composite;
    LayerDrawable composite2;

    /**
     * One listener serves every cell and relies on the int[]{position, column} tag that getView
     * sets on each bind.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                RelativeLayout aktrellayout = (RelativeLayout) v;

                int[] akttag = (int[]) aktrellayout.getTag();

                usertype aktitem = userlist.get(akttag[0]);


                // Walks all rows so that at most one cell in the whole list stays marked: for tag
                // {2, 3}, row 2 gets aktiv3 = 1 with aktiv1 and aktiv2 = 0, and every other row
                // gets all zeros.
                for (int i = 0; i < userlist.size(); i++) {
                    usertype item = userlist.get(i);

                    if (i == akttag[0]) {
                        item.aktiv1 = akttag[1] == 1 ? 1 : 0;
                        item.aktiv2 = akttag[1] == 2 ? 1 : 0;
                        item.aktiv3 = akttag[1] == 3 ? 1 : 0;
                    } else {
                        item.aktiv1 = 0;
                        item.aktiv2 = 0;
                        item.aktiv3 = 0;
                    }
                }

                // Refreshes through the adapter the activity holds, so the new flags repaint
                // before the prompt appears.
                activity.useradapter.notifyDataSetChanged();

                // The column number picks the matching set of user fields; any other value opens
                // no prompt.
                if (akttag[1] == 1) {
                    belepdialog(aktitem.userid1,aktitem.password1,aktitem.usernev1,aktitem.jog_szint_id1,aktitem.jogok1);
                } else if (akttag[1] == 2) {
                    belepdialog(aktitem.userid2,aktitem.password2,aktitem.usernev2,aktitem.jog_szint_id2,aktitem.jogok2);
                } else if (akttag[1] == 3) {
                    belepdialog(aktitem.userid3,aktitem.password3,aktitem.usernev3,aktitem.jog_szint_id3,aktitem.jogok3);
                }
            } catch (Exception ex) {
                activity.hiba(ex);
            }
        }
    };

    /**
     * Needs the owning login activity, because display metrics, the inflater, the dialogs and
     * error reporting all go through it.
     */
    public useradapter (login activity,ArrayList<usertype> userArrayList) {

        this.activity = activity;
        this.userlist = userArrayList;

        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        width  = metrics.widthPixels;
        height = metrics.heightPixels;

        // Gradient span in pixels, one fifth of the screen width: a width of 1080 gives 1080*0.6/3
        // = 216, so the colours run over the top 216 px and the end colour is clamped below that.
        final double alapmagas = width*0.6/3;

        // resize ignores the size it is given, so every cell gets the same fixed-span gradient
        // whatever its bounds.
        ShapeDrawable.ShaderFactory sf = new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                LinearGradient lg = new LinearGradient(0f, 0f, 0f, (int)alapmagas, new int[]{Color.parseColor("#E6E6E6"), Color.parseColor("#999999")}, new float[]{0, 1}, Shader.TileMode.CLAMP);
                return lg;
            }
        };

        PaintDrawable bg = new PaintDrawable();
        bg.setShape(new RectShape());
        bg.setShaderFactory(sf);
        // The eight values are x/y radius pairs for the four corners, 40 px each.
        bg.setCornerRadii(new float[] { 40, 40, 40,40, 40, 40,40,40 });

        Drawable[] layers = new Drawable[1];
        layers[0] = bg;
        composite = new LayerDrawable(layers);

        // Same shape and span as the first background, but with four colour stops at 0, 0.49, 0.59
        // and 1; used for the selected cell.
        ShapeDrawable.ShaderFactory sf2 = new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                LinearGradient lg = new LinearGradient(0f, 0f, 0f, (int)alapmagas, new int[]{Color.parseColor("#F77A7A"), Color.parseColor("#E80000"),Color.parseColor("#BB0909"),Color.parseColor("#6F0606")}, new float[]{0, 0.49f,0.59f,1f}, Shader.TileMode.CLAMP);
                return lg;
            }
        };
        PaintDrawable bg2 = new PaintDrawable();
        bg2.setShape(new RectShape());
        bg2.setShaderFactory(sf2);
        bg2.setCornerRadii(new float[] { 40, 40, 40,40, 40, 40,40,40 });

        Drawable[] layers2 = new Drawable[1];
        layers2[0] = bg2;
        composite2 = new LayerDrawable(layers2);
    }

    @Override
    public int getCount() {
        return userlist.size();
    }

    @Override
    public Object getItem(int position) {
        return userlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change whenever the list order or size changes.
        return position;
    }

    /**
     * Shows a modal password prompt for one user; the arguments are captured by the listeners
     * below and handed to activity.belepes only when the typed text equals password.
     */
    public void belepdialog(Long userid, String password, String nev, Long jog_szint_id, String jogok) {

        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
            builder.setTitle("Kérem adja meg a jelszavát!");

            final EditText input = new EditText(this.activity);
            // Digits only, shown masked, and the keyboard's action key reports IME_ACTION_SEND.
            input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            input.setImeOptions(EditorInfo.IME_ACTION_SEND);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Margins of 20 and 10 on each side go through asztaladapter.dpToPx before use.
            lp.setMargins(asztaladapter.dpToPx(20),asztaladapter.dpToPx(10),asztaladapter.dpToPx(20),asztaladapter.dpToPx(10));
            input.setLayoutParams(lp);
            builder.setView(input);


            // Set up the buttons
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(input.getWindowToken(), 0);

                    // Plain string equality with the stored password; if password is null, equals
                    // returns false and the warning is shown.
                    if (input.getText().toString().equals(password)) {
                        activity.belepes(userid,nev,jog_szint_id,jogok);

                    } else {
                        // A separate support-library dialog reports the mismatch; the prompt has
                        // already closed, so the user must tap the cell again to retry.
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);
                        builder.setMessage("Hibás jelszó!")
                                .setTitle("Figyelem!")
                                .setPositiveButton("Ok", null);
                        android.support.v7.app.AlertDialog alert = builder.create();
                        alert.show();
                    }

                }
            });
            builder.setNegativeButton("Mégsem", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                }
            });

            AlertDialog dialog = builder.create();
            // Asks for the soft keyboard to be shown as soon as the dialog window appears.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

            // Back and outside taps do not close it, so it ends only through the two buttons or
            // the send action.
            dialog.setCancelable(false);


            input.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    if (actionId == EditorInfo.IME_ACTION_SEND) {


                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);

                        // The send key does not dismiss the dialog by itself, so it is cancelled
                        // here before the same check the OK button makes.
                        dialog.cancel();

                        if (input.getText().toString().equals(password)) {
                            activity.belepes(userid,nev,jog_szint_id,jogok);
                        } else {
                            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);
                            builder.setMessage("Hibás jelszó!")
                                    .setTitle("Figyelem!")
                                    .setPositiveButton("Ok", null);
                            android.support.v7.app.AlertDialog alert = builder.create();
                            alert.show();
                        }
                    }
                    // Always false, so the system's default handling of the action still runs.
                    return handled;
                }
            });
            input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Posted so the keyboard request runs after the focus change has been
                    // processed; it fires on gaining and on losing focus alike.
                    input.post(new Runnable() {
                        @Override
                        public void run() {
                            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMethodManager.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
                        }
                    });
                }
            });

            // Focus is taken before show so the focus listener and the visible-input mode bring up
            // the keyboard with the dialog.
            input.requestFocus();
            dialog.show();

        } catch (Exception ex) {
            activity.hiba(ex);
        }
    }

    /**
     * Inflates userlist_row only when no recycled view is given, caching its views in a ViewHolder
     * stored as the row's tag; each call then rebinds tags, colours, names and images from the
     * usertype at position. On an exception the error is reported and the view is returned as far
     * as it got.
     */
    @Override public View getView(int position, View convertView, ViewGroup parent) {

        try {

            final ViewHolder holder;

            LayoutInflater inflater = activity.getLayoutInflater();

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.userlist_row, parent, false);

                holder = new ViewHolder();

                holder.col1 = (TextView) convertView.findViewById(R.id.col1);
                holder.col2 = (TextView) convertView.findViewById(R.id.col2);
                holder.col3 = (TextView) convertView.findViewById(R.id.col3);

                holder.pincerkep1 = (ImageView) convertView.findViewById(R.id.pincerkep1);
                holder.pincerkep2 = (ImageView) convertView.findViewById(R.id.pincerkep2);
                holder.pincerkep3 = (ImageView) convertView.findViewById(R.id.pincerkep3);


                holder.col1lay = (RelativeLayout) convertView.findViewById(R.id.col1lay);
                holder.col2lay = (RelativeLayout) convertView.findViewById(R.id.col2lay);
                holder.col3lay = (RelativeLayout) convertView.findViewById(R.id.col3lay);

                holder.col1lay.setOnClickListener(clickListener);
                holder.col2lay.setOnClickListener(clickListener);
                holder.col3lay.setOnClickListener(clickListener);

                holder.col1nev = (TextView) convertView.findViewById(R.id.col1nev);
                holder.col2nev = (TextView) convertView.findViewById(R.id.col2nev);
                holder.col3nev = (TextView) convertView.findViewById(R.id.col3nev);


                LinearLayout relativeLayout1 = (LinearLayout) convertView.findViewById(R.id.relativeLayout1);
                ViewGroup.LayoutParams params = relativeLayout1.getLayoutParams();
                // Row height is a third of the screen width, e.g. 360 px on a 1080 px screen, set
                // once when the row is inflated.
                params.height = width / 3;

                relativeLayout1.setLayoutParams(params);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            usertype item = userlist.get(position);

            // Set on every bind rather than at inflation, because a reused row may now show a
            // different position.
            holder.col1lay.setTag(new int[]{position, 1});
            holder.col2lay.setTag(new int[]{position, 2});
            holder.col3lay.setTag(new int[]{position, 3});

            // A null userid empties the slot; INVISIBLE rather than GONE keeps its space so the
            // other cells stay in their columns.
            if (item.userid1 != null) {
                if (item.aktiv1 == 0) {
                    holder.col1.setBackground(composite);
                    holder.col1nev.setTextColor(Color.BLACK);
                } else {
                    holder.col1.setBackground(composite2);
                    holder.col1nev.setTextColor(Color.WHITE);
                }

                holder.col1nev.setText(item.usernev1);

                // kep1 is an Integer, so a null value throws on unboxing and the outer catch
                // reports it; only values 1 to 6 set an image.
                if (item.kep1 == 1) holder.pincerkep1.setImageResource(R.drawable.kep1);
                if (item.kep1 == 2) holder.pincerkep1.setImageResource(R.drawable.kep2);
                if (item.kep1 == 3) holder.pincerkep1.setImageResource(R.drawable.kep3);
                if (item.kep1 == 4) holder.pincerkep1.setImageResource(R.drawable.kep4);
                if (item.kep1 == 5) holder.pincerkep1.setImageResource(R.drawable.kep5);
                if (item.kep1 == 6) holder.pincerkep1.setImageResource(R.drawable.kep6);

                holder.col1lay.setVisibility(View.VISIBLE);
            } else {
                holder.col1lay.setVisibility(View.INVISIBLE);
            }

            // Same steps as the first cell, reading the fields that end in 2.
            if (item.userid2 != null) {
                if (item.aktiv2 == 0) {
                    holder.col2.setBackground(composite);
                    holder.col2nev.setTextColor(Color.BLACK);
                } else {
                    holder.col2.setBackground(composite2);
                    holder.col2nev.setTextColor(Color.WHITE);
                }

                holder.col2nev.setText(item.usernev2);

                if (item.kep2 == 1) holder.pincerkep2.setImageResource(R.drawable.kep1);
                if (item.kep2 == 2) holder.pincerkep2.setImageResource(R.drawable.kep2);
                if (item.kep2 == 3) holder.pincerkep2.setImageResource(R.drawable.kep3);
                if (item.kep2 == 4) holder.pincerkep2.setImageResource(R.drawable.kep4);
                if (item.kep2 == 5) holder.pincerkep2.setImageResource(R.drawable.kep5);
                if (item.kep2 == 6) holder.pincerkep2.setImageResource(R.drawable.kep6);

                holder.col2lay.setVisibility(View.VISIBLE);
            } else {
                holder.col2lay.setVisibility(View.INVISIBLE);
            }

            // Same steps again for the third cell, reading the fields that end in 3.
            if (item.userid3 != null) {
                if (item.aktiv3 == 0) {
                    holder.col3.setBackground(composite);
                    holder.col3nev.setTextColor(Color.BLACK);
                } else {
                    holder.col3.setBackground(composite2);
                    holder.col3nev.setTextColor(Color.WHITE);
                }

                holder.col3nev.setText(item.usernev3);

                if (item.kep3 == 1) holder.pincerkep3.setImageResource(R.drawable.kep1);
                if (item.kep3 == 2) holder.pincerkep3.setImageResource(R.drawable.kep2);
                if (item.kep3 == 3) holder.pincerkep3.setImageResource(R.drawable.kep3);
                if (item.kep3 == 4) holder.pincerkep3.setImageResource(R.drawable.kep4);
                if (item.kep3 == 5) holder.pincerkep3.setImageResource(R.drawable.kep5);
                if (item.kep3 == 6) holder.pincerkep3.setImageResource(R.drawable.kep6);

                holder.col3lay.setVisibility(View.VISIBLE);
            } else {
                holder.col3lay.setVisibility(View.INVISIBLE);
            }

        } catch (Exception ex) {
            activity.hiba(ex);
        }

        return convertView;
    }

    /**
     * Keeps the looked-up views of one row so rebinding skips findViewById: colN takes the
     * background, colNnev the name, colNlay the click and tag, pincerkepN the image.
     */
    private class ViewHolder
    {
        TextView col1;
        TextView col2;
        TextView col3;
        RelativeLayout col1lay;
        RelativeLayout col2lay;
        RelativeLayout col3lay;
        TextView col1nev;
        TextView col2nev;
        TextView col3nev;
        ImageView pincerkep1;
        ImageView pincerkep2;
        ImageView pincerkep3;
    }

}
