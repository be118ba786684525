/*
 * Record holding a byte range and a flag, where validity is the flag alone.
 */
package app.role.net;

import java.io.IOException;

import app.io.PrefixedDataInput;

public class LevelFlagRecord extends DataRecord {

    public int minValue;
    public int maxValue;
    public boolean flag;

    @Override
    public void read(PrefixedDataInput dataInput) throws IOException {
        // Both bounds are signed bytes widened to int, so each ranges from -128 to 127.
        minValue = dataInput.readByte();
        maxValue = dataInput.readByte();
        flag = dataInput.readBoolean();
    }

    @Override
    public boolean isValid() {
        return flag;
    }

    @Override
    public void copyFrom(DataRecord dataRecord) {
        super.copyFrom(dataRecord);
        // Throws ClassCastException if the source is a different record type.
        LevelFlagRecord d = (LevelFlagRecord) dataRecord;
        minValue = d.minValue;
        maxValue = d.maxValue;
        flag = d.flag;
    }
}
