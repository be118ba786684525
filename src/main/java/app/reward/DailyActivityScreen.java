/*
 * Builds a panel titled with today's date as zero-padded year, month and day, whose body is a
 * scrollable text block filled from every_day_activity.dat. The constructor reads the file,
 * replaces each carriage return and the character after it with '$', and hands the result to
 * ActivityTextBlock. Screen events are forwarded to the panel, which passes pointer events down to
 * the scroll panel.
 */
package app.reward;

import game.ui.RichText;
import game.ui.UiHelper;
import app.prop.ui.FrameButton;
import app.prop.ui.ItemPanel;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.frame.TransformedImageItem;
import ui.frame.VerticalScrollPanel;
import ui.frame.Widget;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import javax.microedition.lcdui.Font;
import app.util.TextUtil;
import app.loading.GameMain;
import game.sound.SoundEffects;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;

/** Shows today's date and the daily activity text read from every_day_activity.dat */
public class DailyActivityScreen extends Screen2 {

	/**
	 * Same panel the constructor builds; onPaint and the pointer handlers use it without a null
	 * check.
	 */
	public DailyActivityPanel content;

	public DailyActivityScreen() {
		DailyActivityPanel content = new DailyActivityPanel();
		this.content = content;
		// Stays empty if the file cannot be read, so the block is still created, with no text.
		String everyDayActivityText = "";
		InputStream everyDayActivity = null;
		try {
			everyDayActivity = GameMain.openInputFile("every_day_activity.dat");
			// The buffer is sized from available() and filled with a single read call.
			byte[] buf = new byte[everyDayActivity.available()];
			everyDayActivity.read(buf);
			everyDayActivityText = new String(buf);
			String s = String.valueOf('$');
			StringBuffer tempStr = new StringBuffer(everyDayActivityText);
			int head = 0;
			String spstr = String.valueOf('\r');
			// every line break ("\r\n") becomes a '$'
			while (tempStr.indexOf(spstr, head) != -1) {
				int index = tempStr.indexOf(spstr, head);
				// Replaces two characters, the '\r' and the one after it, with one '$'; e.g.
				// "A\r\nB" becomes "A$B".
				tempStr.replace(index, index + 2, s);
				// The search resumes just after the inserted '$', since the buffer has shrunk by
				// one character.
				head = index + 1;
			}
			everyDayActivityText = tempStr.toString();
		} catch (IOException e) {
			e.printStackTrace();
			everyDayActivityText = "";
		} finally {
			// The stream is closed whether or not reading succeeded; a failing close is only
			// logged.
			if (everyDayActivity != null) {
				try {
					everyDayActivity.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// The text block is both the panel's footer and its textBlock field, sized to the panel
		// less 36 pixels per side in width and 64 per side in height.
		content.footerWidget = content.textBlock = content.new ActivityTextBlock(everyDayActivityText, content.width3 - (36 << 1),
				content.height3 - (64 << 1));
	}

	@Override
	public void onPaint(BitmapGraphics g) {
		UiHelper.drawDimBackground(g);
		content.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
		content.paint(g);
	}

	@Override
	public void onPointerDragged(int x, int y) {
		content.pointerDragged(x, y);

	}

	@Override
	public void onRemoved() {
		if (content != null) {
			content.onLoaded();
		}
	}

	@Override
	public void onPointerPressed(int x, int y) {
		if (content.contains(x, y)) {
			content.pointerPressed(x, y);
		}
	}

	@Override
	public void onPointerReleased(int x, int y) {
		content.pointerReleased(x, y);
	}

	public class DailyActivityPanel extends ItemPanel {
		public ActivityTextBlock textBlock;

		public DailyActivityPanel() {
			super(480);

			Font titleFont = UiHelper.font24Plain;

			int[] time = { 0, 0, 0 };
			String[] timeString = new String[time.length];
			/* Get the current time and put it into the array */
			Calendar calendar = Calendar.getInstance();
			Date currentTime = new Date(System.currentTimeMillis());
			calendar.setTime(currentTime);

			time[0] = calendar.get(Calendar.YEAR);
			// Calendar.MONTH counts from 0, so 1 is added; e.g. 2 becomes month 3.
			time[1] = calendar.get(Calendar.MONTH) + 1;
			time[2] = calendar.get(Calendar.DAY_OF_MONTH);
			/* Pad single-digit values with a leading zero */
			for (int i = 0; i < time.length; i++) {
				// Values under 10 get a leading zero, e.g. month 3 gives "03" while 12 stays "12".
				if (time[i] < 10) {
					timeString[i] = TextUtil.newBuilderFrom("0").append(time[i]).toString();
				} else {
					timeString[i] = String.valueOf(time[i]);
				}
			}
			/* Today's date as the title */
			String titleString = TextUtil
					.appendStrings(new StringBuilder().append(timeString[0]).append("年").append(timeString[1]).append("月"),
							timeString[2], "日");

			// Title reads year, 年, month, 月, day, 日, built from the padded strings.
			RichText titleText = new RichText(titleFont, titleString);
			titleText.baseColor = 0xFFFFFF;
			super.setInfoWidget(titleText);

			GameImage titleImage = loadImage("word_title_everydayactivity.png", 7);

			this.sideButton = new TransformedImageItem(titleImage);
			// The close button is the panel's only button.
			super.addButton(this.new ActivityCloseButton());
		}

		/**
		 * Close button
		 */
		public class ActivityCloseButton extends FrameButton {

			/**
			 * Action to do when the close button is pressed
			 */
			@Override
			public void action() {
				SoundEffects.play((byte) 3, 1);
				ScreenManager.pushScreen(null);
			}

			/**
			 * Label image of the close button
			 */
			@Override
			public GameImage createIcon() {
				return loadImage("word_close.png", 7);
			}
		}

		/**
		 * Scrollable area showing the activity text
		 */
		public class ActivityTextBlock extends Widget {
			public VerticalScrollPanel scroll;

			public ActivityTextBlock(String text, int width, int height) {
				// Own bounds are set first, since the scroll panel is then sized from width3 and
				// height3.
				setBounds(this.posX, this.posY, width, height, this.anchor);

				scroll = new VerticalScrollPanel(this.width3, this.height3);
				// The text wraps at the scroll panel's width and is its only child, so scrolling
				// moves the whole text.
				RichText helpText = new RichText(UiHelper.font22Plain, text, scroll.width3, 4);
				helpText.baseColor = 0xFFFFFF;
				scroll.addChild(helpText);

			}

			@Override
			public void paint(BitmapGraphics g) {
				scroll.position(this.getMiddleX(), this.getMiddleY(), 3);
				scroll.paint(g);
			}

			@Override
			public void pointerDragged(int x, int y) {
				scroll.pointerDragged(x, y);
			}

			@Override
			public void pointerPressed(int x, int y) {
				if (scroll.contains(x, y)) {
					scroll.pointerPressed(x, y);
				}
			}

			@Override
			public void pointerReleased(int x, int y) {
				scroll.pointerReleased(x, y);
			}
		}

	}
}
