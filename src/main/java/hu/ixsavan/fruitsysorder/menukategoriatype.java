package hu.ixsavan.fruitsysorder;

/**
 * One sub-menu row of the menu being put together: a row of the menu table and the product chosen
 * for it. termekkiszerelesid stays null until a product is chosen. almenu_termek is a comma list of
 * the termekkiszerelesid that may be chosen.
 */
public class menukategoriatype {
    public String almenu_nev;
    public String almenu_termek;
    public String termeknev;
    public Long termekkiszerelesid;
    public Long termekid;
}
