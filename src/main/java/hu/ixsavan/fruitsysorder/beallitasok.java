package hu.ixsavan.fruitsysorder;

import java.text.Normalizer;

/**
 * Settings read from the settings table at start, and the state of the logged in session. Every
 * screen reads and writes these static fields.
 */
public class beallitasok {
    public static String serverip;
    public static Integer gepid;
    public static int aktemelet;
    public static int aktasztalnezet;
    public static int aktnezet;
    public static Long helyszin;
    public static String apikey;
    public static int vanfizetes;
    public static String helyszinnev;
    public static String usernev;
    public static Long userid;
    public static Long jog_szint_id;
    public static String jogok;

    /**
     * Strips the accents, keeping the length, so positions found in the result fit the original:
     * "Gulyásleves" gives "Gulyasleves".
     */
    public static String ekezettorles(String szoveg) {
        return Normalizer.normalize(szoveg, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }
}
