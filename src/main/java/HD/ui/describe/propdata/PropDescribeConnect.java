/*
 * Describer read from a prefixed data stream that yields a widget and a type.
 */
package HD.ui.describe.propdata;

import app.io.PrefixedDataInput;

import ui.frame.Widget;

public interface PropDescribeConnect {

	void read(PrefixedDataInput dataPort);

	Widget getObject(int actionMetaws);

	int getType();
}
