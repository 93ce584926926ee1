/*
 * Holds up to three users for one list row, with fields grouped by suffix 1 to 3; a null userid
 * leaves a slot empty and an aktiv value of 1 marks the selected one.
 */
package hu.ixsavan.fruitsysorder;

public class usertype {
    public Long userid1;
    public String usernev1;
    public String password1;
    public Long jog_szint_id1;
    public String jogok1;
    public int aktiv1;

    public Long userid2;
    public String usernev2;
    public String password2;
    public Long jog_szint_id2;
    public String jogok2;
    public int aktiv2;

    public Long userid3;
    public String usernev3;
    public String password3;
    public Long jog_szint_id3;
    public String jogok3;
    public int aktiv3;

    public Integer kep1;
    public Integer kep2;
    public Integer kep3;
}
