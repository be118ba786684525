// Stand-in for the outside SDK (androidx.core shaded into the TapTap SDK), which can't be had here:
// a request for a font from a font provider.
package l.d.g;

import java.util.List;

public class a_2 {
    public String authority;
    public String providerPackage;
    public String query;
    public List<List<byte[]>> certificates;

    public a_2(String authority, String providerPackage, String query, List<List<byte[]>> certificates) {
        this.authority = authority;
        this.providerPackage = providerPackage;
        this.query = query;
        this.certificates = certificates;
    }
}
