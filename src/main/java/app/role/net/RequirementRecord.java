package app.role.net;

import java.io.IOException;

import app.io.PrefixedDataInput;

/**
 * 要求数据记录。数据格式：
 * 长度（字节型）{ 名称前段（字符串）  名称后段（字符串）  要求数量（字节型）  现有数量（字节型） ... }
 */
public class RequirementRecord extends DataRecord {
    public Object[][] requirements;

    @Override
    public void read(PrefixedDataInput prefixedDataInput) throws IOException {
        // A count byte above 127 reads as negative, and the array creation then throws
        // NegativeArraySizeException.
        requirements = new Object[prefixedDataInput.readByte()][];
        for (int i = 0; i < requirements.length; ++i) {
            String text = prefixedDataInput.readUTF();
            String suffix = prefixedDataInput.readUTF();
            int required = prefixedDataInput.readByte();
            int current = prefixedDataInput.readByte();
            // Each row is {joined name, required, current}; isValid reads indexes 1 and 2.
            requirements[i] = (new Object[]{text + suffix,
                    new Integer(required),
                    new Integer(current)});
        }
    }

    @Override
    public boolean isValid() {
        // 每一项的现有数量都不小于要求数量时才有效
        for (int i = 0; i < requirements.length; i++) {
            int reqCount = ((Integer) requirements[i][1]).intValue();
            int haveCount = ((Integer) requirements[i][2]).intValue();
            // Example: rows (required 3, current 5) and (required 2, current 1) give false at the
            // second row. An empty list returns true.
            if (haveCount >= reqCount) {
                continue;
            } else {
                return false;
            }
        }
        return true;
    }

    @Override
    public void copyFrom(DataRecord dataRecord) {
        super.copyFrom(dataRecord);
        // Shares the source's array rather than copying it, so changes to rows show in both
        // records.
        requirements = ((RequirementRecord) dataRecord).requirements;
    }
}
