// Stand-in for androidx.core's FontResourcesParserCompat (its AAR's other classes don't serve the
// callers, see PathParser): the parsed font family types, called members only.
package androidx.core.content.res;

import androidx.core.provider.FontRequest;

public final class FontResourcesParserCompat {
    /** A parsed font family. */
    public interface FamilyResourceEntry {
    }

    /** A font family fetched from a font provider. */
    public static final class ProviderResourceEntry implements FamilyResourceEntry {
        public FontRequest request;
        public int strategy;
        public int timeout;

        public ProviderResourceEntry(FontRequest request, int strategy, int timeout) {
            this.request = request;
            this.strategy = strategy;
            this.timeout = timeout;
        }
    }

    /** One font file of a family. */
    public static final class FontFileResourceEntry {
        public String fileName;
        public int weight;
        public boolean italic;
        public String variationSettings;
        public int ttcIndex;
        public int resourceId;

        public FontFileResourceEntry(String fileName, int weight, boolean italic, String variationSettings, int ttcIndex, int resourceId) {
            this.fileName = fileName;
            this.weight = weight;
            this.italic = italic;
            this.variationSettings = variationSettings;
            this.ttcIndex = ttcIndex;
            this.resourceId = resourceId;
        }
    }

    /** A font family made of font files. */
    public static final class FontFamilyFilesResourceEntry implements FamilyResourceEntry {
        public FontFileResourceEntry[] entries;

        public FontFamilyFilesResourceEntry(FontFileResourceEntry[] entries) {
            this.entries = entries;
        }
    }
}
