/*
 * Reads a byte-counted list of stat rows and is valid only when each row's current value reaches
 * its required value.
 */
package app.role.net;

import java.io.IOException;

import app.io.PrefixedDataInput;

/**
 * 要求数据记录。数据格式：
 * 长度（字节型）{ 名称（字符串）  整型  要求值（整型）  当前值（整型）... }
 */
public class StatRequirementRecord extends DataRecord {
    public Object[][] requirements;

    @Override
    public void read(PrefixedDataInput prefixedDataInput) throws IOException {
        // A count byte above 127 reads as negative, and the array creation then throws
        // NegativeArraySizeException.
        requirements = new Object[prefixedDataInput.readByte()][];
        for (int i = 0; i < requirements.length; ++i) {
            String reqName = prefixedDataInput.readUTF();
            int reqLow = prefixedDataInput.readInt();
            int reqMax = prefixedDataInput.readInt();
            int haveValue = prefixedDataInput.readInt();

            // Each row is {name, reqLow, reqMax, haveValue}; isValid compares index 3 with index
            // 2, and reqLow is stored but not checked.
            requirements[i] = (new Object[]{reqName,
                    new Integer(reqLow),
                    new Integer(reqMax),
                    new Integer(haveValue)});
        }
    }

    @Override
    public boolean isValid() {
        // 每一项的当前值都不小于要求值时才有效
        for (int i = 0; i < requirements.length; i++) {
            int max = ((Integer) requirements[i][2]).intValue();
            int have = ((Integer) requirements[i][3]).intValue();

            // Example: a row with max 10 and have 10 passes, while have 9 returns false. An empty
            // list returns true.
            if (have >= max) {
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
        requirements = ((StatRequirementRecord) dataRecord).requirements;
    }
}
