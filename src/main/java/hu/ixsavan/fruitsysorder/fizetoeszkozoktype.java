/*
 * Holds one item's names, fizetoeszkozid, arfolyam and aktosszeg, and getJSONObject copies each
 * field into a JSONObject under a key equal to the field name.
 */
package hu.ixsavan.fruitsysorder;

import org.json.JSONException;
import org.json.JSONObject;

public class fizetoeszkozoktype {
	public String rnev;
	public String rovidnev;
	public String hosszunev;
	public long fizetoeszkozid;
	public double arfolyam;
	public double aktosszeg;

	void fizetoeszkozoktype()
	{
		aktosszeg=0;
	}

	public JSONObject getJSONObject() {
		  JSONObject obj = new JSONObject();
		  // A JSONException, for example from a NaN or infinite double, is ignored, and the object
		  // filled up to that point is returned.
		  try {
			obj.put("fizetoeszkozid", fizetoeszkozid);
			obj.put("arfolyam", arfolyam);
			obj.put("rnev", rnev);
			obj.put("rovidnev", rovidnev);
			obj.put("hosszunev", hosszunev);
			obj.put("aktosszeg", aktosszeg);
		} catch (JSONException e) {
		}
		  return obj;
	}
	
	
}
