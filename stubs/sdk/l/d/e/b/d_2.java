// Stand-in for the outside SDK (androidx.core shaded into the TapTap SDK), which can't be had here:
// a font family fetched from a font provider.
package l.d.e.b;

import androidx.core.content.res.FontResourcesParserCompat$FamilyResourceEntry;

public class d_2 implements FontResourcesParserCompat$FamilyResourceEntry {
    public l.d.g.a_2 request;
    public int strategy;
    public int timeout;

    public d_2(l.d.g.a_2 request, int strategy, int timeout) {
        this.request = request;
        this.strategy = strategy;
        this.timeout = timeout;
    }
}
