/*
 * Turns each non-null property of a ksoap2 SoapObject into its text, in index order. Null
 * properties are dropped, and a null answer gives an empty list.
 */
package wm.android.lybrary.mtssoap;

import java.util.Vector;

import org.ksoap2.serialization.SoapObject;

/** A list of strings in an answer (msisdn, payment_types): one text element per item. */
public class VectorString extends Vector<String> {

	public VectorString(SoapObject soapObject) {
		if (soapObject == null) {
			return;
		}
		for (int i = 0; i < soapObject.getPropertyCount(); i++) {
			Object item = soapObject.getProperty(i);
			if (item != null) {
				add(item.toString());
			}
		}
	}
}
