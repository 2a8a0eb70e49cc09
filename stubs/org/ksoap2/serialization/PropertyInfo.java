// Stand-in for the ksoap2 library's PropertyInfo (no registry serves ksoap2):
// only a parameter type of KvmSerializable.getPropertyInfo; the app reads none of its members.
package org.ksoap2.serialization;

/**
 * Empty here, unlike the ksoap2 class, which holds name, type and namespace fields.
 */
public class PropertyInfo {
}
