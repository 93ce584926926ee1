package hu.ixsavan.fruitsysorder;

/**
 * A single table record. status here uses only 0 and 1, while tipus in asztaltype also has 2.
 */
public class asztaltypealap {

    public Long asztalid;
    public String nev;
    public int status; //0-szabad 1-foglalt
    public Long asztalrendelesid; //null=nincs rendelés
    public int emelet;
    public int meretx;
    public int meretz;
    public int posx;
    public int posy;
    public int alakzat; // 0 négyszögletű, else kerek

}
