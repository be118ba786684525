// Stand-in for the outside SDK (androidx.core), which can't be had here: a parsed font family.
package androidx.core.content.res;

public interface FontResourcesParserCompat$FamilyResourceEntry {
}
