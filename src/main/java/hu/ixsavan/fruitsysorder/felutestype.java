/*
 * One ordered menu line: product ids, price, quantity, modifiers and order bookkeeping,
 * serializable and cloneable. getosszeg adds up the modifier surcharges, and getmodosstring turns
 * the modifiers into display text.
 */
package hu.ixsavan.fruitsysorder;

import java.io.Serializable;
import java.util.ArrayList;

public class felutestype implements Serializable,Cloneable {
    public Long menu_id;
    public String nev;
    public double ar;
    public double darab;
    public long termekkiszerelesid;
    public long termekid;
    public int fomenu=0;
    public int almenu=0;
    public ArrayList<modositotype> modosok=new ArrayList<modositotype>();
    public long ido;  // azt tároljuk, melyik rendeléslist menetében lett felvéve, ha nem eggyezik meg rendeléslistnál, akkor becsomagoljuk az előzőt
    public int kor=-1;
    public Long rendelesid;
    public int vendeg=0;
    public String extra_modos=""; // itt tárolom a karakteres módosítást mindig string-ként
    public int elozorendeles;



    /**
     * super.clone copies the fields shallowly, so the copy shares the same modosok list.
     */
    public Object clone() {
        try{
            return super.clone();
        }catch(CloneNotSupportedException e){
            return null;
        }

    }

    /**
     * Unit price plus each modifier's felar times its darab; the line's own darab is not applied.
     * Example: ar 500 with one modifier of felar 100 and darab 2 gives 700. Any exception falls
     * back to ar alone.
     */
    public double getosszeg()
    {
        try {
            double osszeg;
            osszeg = ar;
            for (int i = 0; i < modosok.size(); i++) {
                osszeg = osszeg + modosok.get(i).felar * modosok.get(i).darab;
            }
            return osszeg;
        }
        catch (Exception ex)
        {
            return ar;
        }

    }

    public String getmodosstring()
    {
        if (modosok.size()==0 && (extra_modos == null || extra_modos.isEmpty()))
        {
            return "";
        }
        else
        {
            // The text starts with a line break so it can be appended under the item name.
            // Example: modifiers "sajt" with darab 1 and "bacon" with darab 2 give "\nsajt, bacon
            // (2)", followed by extra_modos after a comma if it is set.
            String vissza="\n";
            for (int i=0; i<modosok.size(); i++) {
                if (i>0)
                {
                    vissza=vissza+", ";
                }
                if (modosok.get(i).darab == 1) {
                    vissza = vissza + modosok.get(i).modosito_nev;

                } else {
                    vissza = vissza + modosok.get(i).modosito_nev + " (" + modosok.get(i).darab + ")";
                }
            }
            if (extra_modos != null && !extra_modos.isEmpty())
            {
                if (modosok.size()>0) {
                    vissza = vissza + ", ";
                }
                vissza = vissza + extra_modos;
            }
            return vissza;
        }
    }
}
