// Stand-in for androidx.core's FontRequest (its AAR's other classes don't serve the callers, see
// PathParser): a request for a font from a font provider.
package androidx.core.provider;

import java.util.List;

public final class FontRequest {
    public String authority;
    public String providerPackage;
    public String query;
    public List<List<byte[]>> certificates;

    public FontRequest(String authority, String providerPackage, String query, List<List<byte[]>> certificates) {
        this.authority = authority;
        this.providerPackage = providerPackage;
        this.query = query;
        this.certificates = certificates;
    }
}
