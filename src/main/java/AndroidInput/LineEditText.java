/*
 * An Android text field that draws a teal stroke line across its bottom edge and moves a collapsed
 * cursor to the end of the text.
 */
package AndroidInput;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

@SuppressLint("AppCompatCustomView")
public class LineEditText extends EditText {
	public Paint paint;

	public LineEditText(Context context, AttributeSet attrs) {
		super(context, attrs);

		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(0xFF009688);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 在输入框的左下角划线
		canvas.drawLine(0, this.getHeight() - 2, this.getWidth()+1000,
				this.getHeight() - 2, paint);
	}

	@Override
	public void onSelectionChanged(int selStart, int selEnd) {
		super.onSelectionChanged(selStart, selEnd);
		// 让光标定位在文本末尾
		if (selStart == selEnd) {
			// Only a collapsed selection (a plain cursor) is moved to the end, so a tap mid-text
			// still lands at the end; ranged selections are left alone.
			if (getText() == null) {
				setSelection(0);
			} else {
				setSelection(getText().length());
			}
		}
	}

}
