/*
 * Holds one list row of up to three tables, each slot giving its id, name, type and order id.
 */
package hu.ixsavan.fruitsysorder;

public class asztaltype {
    public Long asztalid1;
    public String nev1;
    public int tipus1; //0-szabadasztal 1-foglalt 2-spirituálé
    public Long asztalrendelesid1; //null=nincs rendelés
    public Long asztalid2;
    public String nev2;
    public int tipus2;
    public Long asztalrendelesid2;
    public Long asztalid3;
    public String nev3;
    public int tipus3;
    public Long asztalrendelesid3;
}
