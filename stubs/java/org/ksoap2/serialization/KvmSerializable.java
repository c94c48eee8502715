package org.ksoap2.serialization;

import java.util.Hashtable;

/** Replacement of ksoap2-android's KvmSerializable: an object seen as indexed properties. */
public interface KvmSerializable {
	Object getProperty(int index);

	int getPropertyCount();

	@SuppressWarnings("rawtypes")
	void getPropertyInfo(int index, Hashtable properties, PropertyInfo info);

	void setProperty(int index, Object value);
}
