/*
 * Reads each line of the text file Artifact.dat through PrefixedDataInput and keeps the trimmed
 * lines in order in artifacts. The constructor does the whole load, and nothing here sets
 * instance.
 */
package game.data;

import app.io.PrefixedDataInput;
import app.loading.GameMain;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

public class ArtifactLoader
{
    public static ArtifactLoader instance = null;
    public Vector<String> artifacts;

    public ArtifactLoader() {
        // The list is built locally and assigned only at the end, so a read failure still leaves
        // artifacts holding every line read before it. Blank lines are kept as empty strings.
        final Vector<String> artifacts = new Vector<String>();
        try
        {
            final InputStream inputFileBuffered = new PrefixedDataInput(GameMain.openInputFile("Artifact.dat"));
            final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputFileBuffered));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                artifacts.addElement(line.trim());
            }
            inputFileBuffered.close();
            bufferedReader.close();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        this.artifacts = artifacts;
    }
}
