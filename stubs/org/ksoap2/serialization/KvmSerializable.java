// Stand-in for the ksoap2 library's KvmSerializable (no registry serves ksoap2):
// the four members that BaseObject's subclasses implement, nothing more.
package org.ksoap2.serialization;

import java.util.Hashtable;

public interface KvmSerializable {
	Object getProperty(int index);

	int getPropertyCount();

	void setProperty(int index, Object value);

	@SuppressWarnings("rawtypes")
	void getPropertyInfo(int index, Hashtable properties, PropertyInfo info);
}
