/*
 * Unlike ksoap2's, this SoapObject implements no KvmSerializable and has no getName or
 * getNamespace.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement of ksoap2-android's SoapObject: an element of a request or an answer, with its
 * child elements as named properties (SoapObject, SoapPrimitive, a value, or null), in order.
 */
public class SoapObject {
	final String namespace;
	final String name;
	final List<String> names = new ArrayList<String>();
	private final List<Object> values = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		names.add(name);
		values.add(value);
		return this;
	}

	public boolean hasProperty(String name) {
		return names.contains(name);
	}

	/** The first property of that name; throws RuntimeException when there is none. */
	public Object getProperty(String name) {
		if (!hasProperty(name)) {
			throw new RuntimeException("illegal property: " + name);
		}
		return values.get(names.indexOf(name));
	}

	public Object getProperty(int index) {
		return values.get(index);
	}

	public int getPropertyCount() {
		return values.size();
	}
}
