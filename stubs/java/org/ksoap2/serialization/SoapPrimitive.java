package org.ksoap2.serialization;

/** Replacement of ksoap2-android's SoapPrimitive: an element of the answer that holds only text. */
public class SoapPrimitive {
	private final String value;

	/**
	 * Namespace and name are dropped here, while ksoap2 keeps them for getNamespace and getName.
	 */
	public SoapPrimitive(String namespace, String name, String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
