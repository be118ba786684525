/*
 * Base type for records read from a PrefixedDataInput. Subclasses read their own fields and define
 * validity, while copyFrom copies the four shared fields and each subclass's copyFrom extends it.
 */
package app.role.net;

import java.io.IOException;

import app.io.PrefixedDataInput;

public abstract class DataRecord {

    public byte kind;
    public byte level;
    public String label;
    public String key;

    public void copyFrom(DataRecord dataRecord) {
        kind = dataRecord.kind;
        level = dataRecord.level;
        label = dataRecord.label;
        key = dataRecord.key;
    }

    // 读取数据
    public abstract void read(PrefixedDataInput prefixedDataInput) throws IOException;

    // 是否有效
    public abstract boolean isValid();
}
