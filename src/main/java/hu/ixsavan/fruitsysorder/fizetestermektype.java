/*
 * One line of a payment: order id, name, price, quantity, surcharged modifiers and an aktiv flag.
 * getmodosstring builds display text from modifiers that carry a surcharge, and getJSONObject
 * writes the five plain fields.
 */
package hu.ixsavan.fruitsysorder;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class fizetestermektype implements Serializable, Cloneable {
    public long rendelesid;
    public ArrayList<modositotype> modosok=new ArrayList<modositotype>();
    public String nev;
    public double ar;
    public double darab;
    /**
     * Starts at 1, so new lines show in the highlight colour until toggled.
     */
    public int aktiv=1;


    public String getmodosstring()
    {
        if (modosok.size()==0)
        {
            return "";
        }
        else
        {
            int listazott=0;
            // Prints the surcharge rounded to a whole number, for example 199.6 as 200.
            NumberFormat nf = new DecimalFormat("#");
            String vissza="";
            for (int i=0; i<modosok.size(); i++) {
                // Modifiers with zero surcharge are left out of the text. Example: a free "hagyma"
                // and a "sajt" at 200 with darab 1 give "\nsajt(200)".
                if (modosok.get(i).felar==0)
                {

                }
                else {
                    if (vissza=="")
                    {
                        vissza="\n";
                    }
                    // listazott counts only listed modifiers, so no separator comes before the first one
                    // even when earlier modifiers were skipped.
                    if (listazott>0) {
                        vissza = vissza + ", ";
                    }
                    if (modosok.get(i).darab == 1) {
                        vissza = vissza + modosok.get(i).modosito_nev + "(" + nf.format(modosok.get(i).felar) + ")";

                    } else {
                        vissza = vissza + modosok.get(i).modosito_nev + " (" + modosok.get(i).darab + "x" + nf.format(modosok.get(i).felar) + ")";
                    }
                    listazott++;
                }
            }
            return vissza;
        }
    }

    /**
     * Writes rendelesid, darab, nev, ar and aktiv; modifiers are not included. A JSONException is
     * swallowed, and the object is returned with whatever was put before it.
     */
    public JSONObject getJSONObject () {
        JSONObject termekobj = new JSONObject();
        try {

            termekobj.put("rendelesid", rendelesid);
            termekobj.put("darab", darab);
            termekobj.put("nev", nev);
            termekobj.put("ar", ar);
            termekobj.put("aktiv", aktiv);

        } catch (JSONException e) {

        }
        return termekobj;
    }

}
