/*
 * Key and value are final here, while ksoap2's HeaderProperty also has setKey and setValue.
 */
package org.ksoap2;

/** Replacement of ksoap2-android's HeaderProperty: an extra HTTP header of a call. */
public class HeaderProperty {
	private final String key;
	private final String value;

	public HeaderProperty(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
