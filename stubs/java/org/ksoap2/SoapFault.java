/*
 * ksoap2's faultactor and detail fields are absent here.
 */
package org.ksoap2;

import java.io.IOException;

/** Replacement of ksoap2-android's SoapFault: a SOAP fault that the server answered with. */
public class SoapFault extends IOException {
	public String faultcode;
	public String faultstring;

	@Override
	public String getMessage() {
		return faultstring;
	}
}
