/*
 * Shows a text input dialog once and posts what the user typed. On confirm, the text is masked
 * with WordFilter, trimmed and sent in a packet with opcode -54 that carries the target unit's
 * levelValue, the constant 1 and the text. An empty entry or the cancel button only closes the
 * screen.
 */
package app.reward;

import AndroidInput.InputAction;

import android.content.DialogInterface;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import app.io.PrefixedDataOutput;
import app.loading.GameMain;
import app.loading.WordFilter;
import app.graphics.BitmapGraphics;
import game.unit.Unit;
import game.Screen2;
import game.ScreenManager;
import ui.input.InputDialog;

public class PostInputScreen extends Screen2 {
	public boolean		posted;
	public Unit target;
	public PostInputScreen(Unit target) {
		this.target = target;
	}
	@Override
	public void onPaint( BitmapGraphics g ) {
		// onPaint runs on every frame, so the posted flag is what keeps the dialog from opening
		// again while this screen stays up.
		if( !posted ){
			posted = true;
			PostInputScreen postInputScreen = this;
			new InputDialog("输入你要发表的内容", 35, new InputAction() {
				
				@Override
				public void action(EditText inputText) {
					String text = inputText.getText().toString();
					if (text != null && !text.equals("")) {
						postInputScreen.post( WordFilter.mask( text ).trim() );
					} else {
						ScreenManager.removeScreen( postInputScreen );
					}
					// Runs after either branch and removes the most recently added child of the
					// root layout.
					ysj.main.GameActivity.removeChild(ysj.main.GameActivity.rootLayout.getChildCount()-1);
					
				}
			}, null, new DialogInterface.OnClickListener() {
				@Override
				public void onClick( DialogInterface dialog, int which ) {
					ScreenManager.removeScreen( PostInputScreen.this );
				}
			});
		}
	}
	/**
	 * Packet body is int levelValue, then int 1, then the text via writeUTF. The screen is removed
	 * whether or not building or sending throws.
	 */
	void post( String content ) {
		try{
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			DataOutputStream out = new PrefixedDataOutput( bo );
			out.writeInt( target.levelValue );
			out.writeInt( 1 );
			//信息内容
			out.writeUTF( content );
			try {
				byte data[] = bo.toByteArray();
				GameMain.engineBridge.sendPacket(
						(byte) -54, data);
				bo.close();
				out.close();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}catch( Exception e ){ e.printStackTrace(); }
		ScreenManager.removeScreen( this );
	}
}
