/*
 * Any version but VER11 throws here, while ksoap2 also accepts VER10 and VER12.
 */
package org.ksoap2;

/**
 * Replacement of ksoap2-android's SoapEnvelope (ksoap2-android is not served), with only the
 * members that wm.android.lybrary.mtssoap calls: SOAP 1.1 only.
 */
public class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
	public static final String XSD = "http://www.w3.org/2001/XMLSchema";

	/** The body of the answer: its first element, or a SoapFault when the server answered with a fault. */
	public Object bodyIn;
	/** The body of the request. */
	public Object bodyOut;

	public SoapEnvelope(int version) {
		if (version != VER11) {
			throw new IllegalArgumentException("Only SOAP 1.1 is supported");
		}
	}
}
