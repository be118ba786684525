/*
 * Record of one UTF string followed by a boolean, read in that order. isValid returns the boolean,
 * and copyFrom adds both fields to the shared ones, requiring a NameFlagRecord as the source.
 */
package app.role.net;

import java.io.IOException;

import app.io.PrefixedDataInput;

public class NameFlagRecord extends DataRecord {

    public String text;
    public boolean enabled;

    @Override
    public void read(PrefixedDataInput dataInput) throws IOException {
        text = dataInput.readUTF();
        enabled = dataInput.readBoolean();
    }

    @Override
    public boolean isValid() {
        return enabled;
    }

    @Override
    public void copyFrom(DataRecord dataRecord) {
        super.copyFrom(dataRecord);
        NameFlagRecord other = (NameFlagRecord) dataRecord;
        text = other.text;
        enabled = other.enabled;
    }
}
