/*
 * Plain data holder pairing a nullable Long helyszinid with a helyszinnev.
 */
package hu.ixsavan.fruitsysorder;

public class helyszintype {
	public Long helyszinid;
	public String helyszinnev;

}
