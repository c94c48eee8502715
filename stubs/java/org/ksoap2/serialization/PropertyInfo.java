/*
 * Only name and type are held here, while ksoap2's PropertyInfo also holds namespace and value.
 */
package org.ksoap2.serialization;

import java.util.Vector;

/** Replacement of ksoap2-android's PropertyInfo: the name and type of a property. */
public class PropertyInfo {
	public static final Class<?> STRING_CLASS = String.class;
	public static final Class<?> VECTOR_CLASS = Vector.class;

	public String name;
	public Object type;
}
