/*
 * Data holder whose kategorianev is shown as row text and whose kategoriaid is passed to
 * FruitTextView.termekid by kategorialist.
 */
package hu.ixsavan.fruitsysorder;

public class kategoriatype {
	public Long kategoriaid;
	public String kategorianev;
	public int szin;
	public int bszin;
}
