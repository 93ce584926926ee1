/*
 * Holds one grid row: three parallel field sets with suffixes 1, 2 and 3, one per column.
 * termeklist copies set N onto button N and hides slot N when termekkiszerelesid N is null.
 */
package hu.ixsavan.fruitsysorder;

public class termektype {
    
    	//menu1
    	public Long menu_id1;
    	//menu2
    	public Long menu_id2;
    	//menu3
    	public Long menu_id3;
    
    	//1
    	public String nev1;
    	public int szin1;
    	public double ar1;
    	/**
    	 * The default of 0 means a plain product: termeklist shows no folder or back icon for it.
    	 */
    	public int tipus1 = 0;
    	public int bszin1;
    	public Long termekkiszerelesid1;
    	public Long termekid1;
    	public int vankore1;
    	public String termek_mod1;
              public String termek_mod_kot1;
    
    	//2
    	public String nev2;
    	public int szin2;
    	public double ar2;
    	public int tipus2 = 0;
    	public int bszin2;
    	public Long termekkiszerelesid2;
    	public Long termekid2;
    	public int vankore2;
              public String termek_mod2;
              public String termek_mod_kot2;
    
    	//3
    	public String nev3;
    	public int szin3;
    	public double ar3;
    	public int tipus3 = 0;
    	public int bszin3;
    	public Long termekkiszerelesid3;
    	public Long termekid3;
    	public int vankore3;
              public String termek_mod3;
              public String termek_mod_kot3;
}
