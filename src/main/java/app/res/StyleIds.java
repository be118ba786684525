package app.res;

/**
 * Integer style IDs, in the style block 0x7f0c as pinned in res/values/public.xml.
 */
public final class StyleIds {

	// dialog style of the account dialogs
	public static final int mydialog = 0x7f0c0000;
}
