/*
 * Copies the name and value properties of a ksoap2 SoapObject into plain strings. An absent
 * property leaves its field null, which toString prints as the text null.
 */
package wm.android.lybrary.mtssoap;

import org.ksoap2.serialization.SoapObject;

/** A social-network attribute of a user, as AddSocialNetworkAtt adds it: a name and a value. */
public class SocialNetworkAtt {

	public String name;
	public String value;

	public SocialNetworkAtt(SoapObject soapObject) {
		if (soapObject.hasProperty("name")) {
			name = String.valueOf(soapObject.getProperty("name"));
		}
		if (soapObject.hasProperty("value")) {
			value = String.valueOf(soapObject.getProperty("value"));
		}
	}

	@Override
	public String toString() {
		return name + "=" + value;
	}
}
