/*
 * Factory contract returning an ObjectConnect for a numeric object id.
 */
package mapModule;

import objects.ObjectConnect;

public interface ObjectCreate {
	public ObjectConnect createObjectConnect(int objectid);
}
