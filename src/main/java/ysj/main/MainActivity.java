/*
 * Launch entry that shows a plain SurfaceView, starts GameActivity and finishes itself at once, so
 * it does not stay on the back stack.
 */
package ysj.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.SurfaceView;

import app.pay.WxPayHandler;

public class MainActivity extends Activity {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new MainSurfaceView(this));
		WxPayHandler wxPayHandler = (WxPayHandler)GameActivity.game;
		startActivity(new Intent(this , GameActivity.class));
		finish();
	}

	public class MainSurfaceView extends SurfaceView {

		public MainSurfaceView(Context context) {
			super(context);
		}

		public void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			// -1 is the ARGB value 0xFFFFFFFF, opaque white.
			canvas.drawColor(-1);
		}
	}

}
