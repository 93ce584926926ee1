/*
 * One list row: its name, felar, group links, separator flag and chosen count. It is Serializable
 * so a list of these can travel in a Bundle.
 */
package hu.ixsavan.fruitsysorder;

import java.io.Serializable;

public class modositotype implements Serializable {

    public String modosito_csoport_nev;
    public String modosito_nev;
    public double felar;
    public Long modcsoportid;
    public Integer modcsoportszam;
    public Long modositoid;
    public int vonal;
    public int darab;
}
