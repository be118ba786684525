// Stand-in for the outside SDK (androidx.core shaded into the TapTap SDK), which can't be had here:
// one font file of a family.
package l.d.e.b;

public class c_2 {
    public String fileName;
    public int weight;
    public boolean italic;
    public String variationSettings;
    public int ttcIndex;
    public int resourceId;

    public c_2(String fileName, int weight, boolean italic, String variationSettings, int ttcIndex, int resourceId) {
        this.fileName = fileName;
        this.weight = weight;
        this.italic = italic;
        this.variationSettings = variationSettings;
        this.ttcIndex = ttcIndex;
        this.resourceId = resourceId;
    }
}
