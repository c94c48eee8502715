/*
 * There is no getResponse or addMapping as in ksoap2, so callers read bodyIn themselves, and it
 * holds the SoapFault after a fault answer.
 */
package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Replacement of ksoap2-android's SoapSerializationEnvelope: writes a SoapObject request whose
 * properties are plain values, and reads the answer back into SoapObject (an element with child
 * elements), SoapPrimitive (an element with text only) and null (xsi:nil), or a SoapFault.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {
	/** Leaves out the xsi:type attributes. */
	public boolean implicitTypes;
	/** Puts the request's properties in the request's namespace, as .NET services expect. */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	public void write(XmlSerializer xml) throws IOException {
		SoapObject request = (SoapObject) bodyOut;
		String namespace = dotNet ? request.namespace : "";
		xml.setPrefix("i", XSI);
		xml.setPrefix("d", XSD);
		xml.setPrefix("v", ENV);
		xml.startTag(ENV, "Envelope");
		xml.startTag(ENV, "Body");
		xml.setPrefix(dotNet ? "" : "n0", request.namespace);
		xml.startTag(request.namespace, request.name);
		for (int i = 0; i < request.getPropertyCount(); i++) {
			Object value = request.getProperty(i);
			xml.startTag(namespace, request.names.get(i));
			if (value == null) {
				xml.attribute(XSI, "nil", "true");
			} else {
				if (!implicitTypes) {
					xml.attribute(XSI, "type", value instanceof Boolean ? "d:boolean" : value instanceof Integer ? "d:int" : "d:string");
				}
				xml.text(value.toString());
			}
			xml.endTag(namespace, request.names.get(i));
		}
		xml.endTag(request.namespace, request.name);
		xml.endTag(ENV, "Body");
		xml.endTag(ENV, "Envelope");
	}

	/** Reads the answer's envelope, namespaces on, into bodyIn. */
	public void parse(XmlPullParser xml) throws IOException, XmlPullParserException {
		xml.nextTag();
		xml.require(XmlPullParser.START_TAG, ENV, "Envelope");
		// Header elements are read and dropped here, where ksoap2 keeps them in headerIn.
		while (xml.nextTag() == XmlPullParser.START_TAG && !xml.getName().equals("Body")) {
			read(xml);
		}
		xml.require(XmlPullParser.START_TAG, ENV, "Body");
		xml.nextTag();
		if (ENV.equals(xml.getNamespace()) && xml.getName().equals("Fault")) {
			SoapObject read = (SoapObject) read(xml);
			SoapFault fault = new SoapFault();
			fault.faultcode = read.hasProperty("faultcode") ? String.valueOf(read.getProperty("faultcode")) : null;
			fault.faultstring = read.hasProperty("faultstring") ? String.valueOf(read.getProperty("faultstring")) : null;
			bodyIn = fault;
		} else {
			bodyIn = read(xml);
		}
	}

	/** Reads the element at the parser's start tag, up to its end tag. */
	private Object read(XmlPullParser xml) throws IOException, XmlPullParserException {
		String namespace = xml.getNamespace();
		String name = xml.getName();
		boolean nil = "true".equals(xml.getAttributeValue(XSI, "nil"));
		SoapObject object = null;
		StringBuilder text = new StringBuilder();
		while (xml.next() != XmlPullParser.END_TAG) {
			if (xml.getEventType() == XmlPullParser.START_TAG) {
				if (object == null) {
					object = new SoapObject(namespace, name);
				}
				String child = xml.getName();
				object.addProperty(child, read(xml));
			} else if (xml.getEventType() == XmlPullParser.TEXT) {
				text.append(xml.getText());
			}
		}
		if (nil) {
			return null;
		}
		if (object == null && text.length() > 0) {
			return new SoapPrimitive(namespace, name, text.toString());
		}
		return object != null ? object : new SoapObject(namespace, name);
	}
}
