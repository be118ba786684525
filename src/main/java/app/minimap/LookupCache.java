/*
 * Holds one public, initially empty hashtable and nothing else.
 */
package app.minimap;

import java.util.Hashtable;

public class LookupCache {
   public Hashtable entries = new Hashtable();
}
