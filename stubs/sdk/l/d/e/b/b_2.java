// Stand-in for the outside SDK (androidx.core shaded into the TapTap SDK), which can't be had here:
// a font family made of font files.
package l.d.e.b;

import androidx.core.content.res.FontResourcesParserCompat$FamilyResourceEntry;

public class b_2 implements FontResourcesParserCompat$FamilyResourceEntry {
    public c_2[] entries;

    public b_2(c_2[] entries) {
        this.entries = entries;
    }
}
