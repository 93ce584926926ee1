/*
 * Holds one modcsoport row: its id, its name, and its mindarab and maxdarab limits, where maxdarab
 * 0 means no upper limit.
 */
package hu.ixsavan.fruitsysorder;

public class modositocsoporttype {
    public Long modcsoportid;
    public String modcsoportnev;
    public int mindarab;
    public int maxdarab;
}
