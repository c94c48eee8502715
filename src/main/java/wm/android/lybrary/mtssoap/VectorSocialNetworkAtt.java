/*
 * Walks a ksoap2 SoapObject's properties by index and wraps each nested SoapObject as a
 * SocialNetworkAtt. Plain values are skipped, and a null answer gives an empty list.
 */
package wm.android.lybrary.mtssoap;

import java.util.Vector;

import org.ksoap2.serialization.SoapObject;

/** The social-network attributes of a user in an answer: one SocialNetworkAtt element per item. */
public class VectorSocialNetworkAtt extends Vector<SocialNetworkAtt> {

	public VectorSocialNetworkAtt(SoapObject soapObject) {
		if (soapObject == null) {
			return;
		}
		for (int i = 0; i < soapObject.getPropertyCount(); i++) {
			Object item = soapObject.getProperty(i);
			if (item instanceof SoapObject) {
				add(new SocialNetworkAtt((SoapObject) item));
			}
		}
	}
}
