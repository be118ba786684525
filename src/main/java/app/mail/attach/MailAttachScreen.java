/*
 * Builds a mail-detail panel whose header, sender line, theme/context/attachment body and
 * bottom-left holder fill the slots that ItemPanel provides, plus close, delete and take-all
 * buttons. Tapping an attachment opens a confirm dialog that can show item details or send the
 * mail id and the attachment's levelValue as packet 0x8A. A one-shot handler keyed "138" (0x8A in
 * decimal) then removes the item from the list or shows a tip. Take-all pushes a yes/no dialog
 * that hands off to MailDetail's ReceiveDialog and finishes through the onClose or onTakeDone
 * callbacks.
 */
package app.mail.attach;

import HD.connect.EventConnect;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.iteminfo.connect.ItemInfoSlotRequest;
import app.loading.GameMain;
import app.prop.ui.Divider;
import app.prop.ui.FrameButton;
import app.prop.ui.ItemPanel;
import app.resources.ResourceHelper;
import app.screen.PanelScreen;
import game.effect2.TipManager;
import game.mail.MailDetail;
import game.sound.SoundEffects;
import game.ui.RichText;
import game.ui.UiHelper;
import game.unit.Unit;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;
import ui.button.ActionButton;
import ui.frame.HorizontalList;
import ui.frame.HorizontalScrollPanel;
import ui.frame.ShapeWidget;
import ui.frame.TransformedImageItem;
import ui.frame.VerticalScrollPanel;
import ui.frame.Widget;
import ui.iteminfo.ItemInfoScreen;
import ui.pager.SelectableItem;
import ui.prop.PropCell;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import netPack.NetReply;

public class MailAttachScreen extends ItemPanel {
	
	public AttachmentHolderPanel attachHolder;
	public MailInfoHeader headerPanel;
	public FromInfoPanel fromPanel;
	public AttachmentBody bodyPanel;
	/**
	 * Used only by the take-all path to create ReceiveDialog instances, so it must be non-null
	 * before TakeAllConfirmDialog's choices are made.
	 */
	public MailDetail mailService;
	/**
	 * Callbacks set by the owner: onClose runs from CloseButton and after a cancelled take-all;
	 * onTakeDone runs from DeleteButton and after a confirmed take-all has emptied the list.
	 */
	public EventConnect onClose, onTakeDone; 

	/**
	 * Each child widget is created and then handed to an inherited ItemPanel slot; the buttons are
	 * added in close, delete, take-all order.
	 */
	public MailAttachScreen() 
	{
		super(480);
		headerPanel = new MailInfoHeader();
		sideButton = headerPanel;
		bodyPanel = new AttachmentBody();
		footerWidget = bodyPanel;
		fromPanel = new FromInfoPanel();
		setInfoWidget(fromPanel);
		attachHolder = new AttachmentHolderPanel();
		bottomLeftWidget = attachHolder;

		addButton(new CloseButton());
		addButton(new DeleteButton());
		addButton(new TakeAllButton());
	}

	public class AttachmentHolderPanel extends Widget 
	{
		/**
		 * Optional; while it is null this panel paints nothing.
		 */
		public TimeLabel holder;
		@Override
		public void paint(BitmapGraphics g) 
		{
			if (holder != null) 
			{
				holder.position(getLeft(), getTop() - 4, 20);
				holder.paint(g);
			}
		}
	}

	public class FromInfoPanel extends Widget	
	{
		public RichText fromText;
		public TransformedImageItem fromIcon;
		public FromInfoPanel() 
		{
			// Fixed 160x24 bounds; sender text, when set, starts 24 pixels right of the icon on
			// the icon's vertical middle.
			setBounds(posX, posY, 160, 24, anchor);
			fromIcon = new TransformedImageItem(loadImage("word_from.png", 7));
		}

		@Override
		public void paint(BitmapGraphics g) 
		{
			fromIcon.position(getLeft(), getMiddleY(), 6);
			fromIcon.paint(g);
			if (fromText != null) 
			{
				fromText.position(fromIcon.getRight() + 24, fromIcon.getMiddleY(), 6);
				fromText.paint(g);
			}
		}
	}

	public class MailInfoHeader extends Widget 
	{
		public TransformedImageItem pinIcon = new TransformedImageItem(loadImage("thumbtack.png", 6));//大头针
		public RichText titleText;
		public MailInfoHeader() 
		{
			titleText = new RichText(UiHelper.font28Style3, "\u90ae\u4ef6\u4fe1\u606f");
			titleText.baseColor = 0xffffff;
			// Width is pin width + 16 + title width and height is the title's; paint draws the pin
			// from the left edge and the title from the right edge.
			setBounds(posX, posY, pinIcon.width3 + 16 + titleText.width3, titleText.height3, anchor);
		}

		@Override
		public void paint(BitmapGraphics g) 
		{
			pinIcon.position(getLeft(), getMiddleY() + 4, 36);
			pinIcon.paint(g);
			titleText.position(getRight(), getMiddleY(), 10);
			titleText.paint(g);
		}
	}
	
	public class AttachmentBody extends Widget 
	{
		/**
		 * Mail whose mailId is sent by ConfirmButton and used by DetailButton; it must be set
		 * before an attachment dialog's buttons are used.
		 */
		public MailDetail mailServiceRef;
		public ContextInfoPanel contextPanel;
		public AttachmentListBox attachList;
		public ThemeInfoPanel themePanel;
		public AttachmentBody() 
		{
			// The body is 64 pixels narrower than the outer panel, and all three sections take
			// that width.
			setBounds(posX, posY, MailAttachScreen.this.width3 - 64, 312,
					anchor);
			themePanel = new ThemeInfoPanel();
			contextPanel = new ContextInfoPanel();
			attachList = new AttachmentListBox();
		}

		public class AttachmentListBox extends Widget 
		{
			public HorizontalList scrollPane;
			/**
			 * Item under the current press; it is dropped when a release ends a drag past the
			 * threshold, so a scroll gesture does not open the dialog.
			 */
			public AttachmentItem selected;
			public int itemSize = 96;
			public ShapeWidget title;
			public TransformedImageItem icon;
			public AttachmentListBox() 
			{
				setBounds(posX, posY, AttachmentBody.this.width3, 160, anchor);
				// Translucent backdrop the full size of the list box, painted before the title
				// icon and the items.
				title = new ShapeWidget(width3, height3, 0x19cccccc);
				icon = new TransformedImageItem(loadImage("word_title_attachment.png", 7));
			}

			@Override
			public void paint(BitmapGraphics g) 
			{
				title.position(getLeft(), getTop(), 20);
				title.paint(g);

				icon.position(getLeft() + 4, getTop() + 4, 20);
				icon.paint(g);

				if (scrollPane != null) 
				{
					// Items start 24 pixels in and 32 pixels down, below the title icon.
					scrollPane.position(getLeft() + 24,	getTop() + 32, 20);
					scrollPane.paint(g);
				}
			}

			@Override
			public void pointerDragged(int x, int y) 
			{
				if (scrollPane != null) 
					scrollPane.container.pointerDragged(x, y);
			}

			@Override
			public void pointerPressed(int x, int y) 
			{
				// The press goes to the scroll container first so a drag can start from it; then
				// the item hit, if any, is shown pressed and remembered.
				if (scrollPane != null && scrollPane.contains(x, y)) 
				{
					scrollPane.container.pointerPressed(x, y);
					AttachmentItem item = (AttachmentItem) scrollPane.findChildAt(x, y);
					if (item != null) 
					{
						item.attachmentIcon.push(true);
						selected = item;
					}
				}
			}

			@Override
			public void pointerReleased(int x, int y) 
			{
				if (scrollPane != null) 
				{
					scrollPane.container.pointerReleased(x, y);
					// A release after a drag past the threshold drops the selection, so scrolling
					// never opens the confirm dialog.
					if (scrollPane.exceedsDragThreshold(x))
						selected = null;
				}
				
				if (selected != null) 
				{
					// Only a release on the same item while it is still pressed opens the dialog;
					// the pressed look is cleared below in either case.
					if (selected.attachmentIcon.pressed&& selected.contains(x, y))
					{
						SoundEffects.play(SoundEffects.SFX_OPEN, 1);
						AttachConfirmDialog dialog = new AttachConfirmDialog(selected);
						ScreenManager.pushScreen(dialog);
					}
					
					selected.attachmentIcon.push(false);
				}
			}
			
			public class AttachmentItem extends SelectableItem 
			{
				public PropCell attachmentIcon;

				public AttachmentItem(Unit prop) 
				{
					attachmentIcon = new PropCell();
					attachmentIcon.bindProp(prop);
					// Fixed 96-pixel slot with 8 pixels added to the cell height; paint centres
					// the cell in it.
					setBounds(posX, posY, 96, attachmentIcon.height3 + 8,anchor);
				}

				@Override
				public boolean ispush() 
				{
					return attachmentIcon.pressed;
				}

				@Override
				public void paint(BitmapGraphics g) 
				{
					attachmentIcon.position(getMiddleX(), getMiddleY(), 3);
					attachmentIcon.paint(g);
				}

				@Override
				public void push(boolean pressed) 
				{
					attachmentIcon.push(pressed);
				}
			}

			/**
			 * Dialog for one attachment with detail, confirm and cancel buttons; item is the list
			 * entry that the reply handler removes on success.
			 */
			public class AttachConfirmDialog extends Screen2 
			{
				public AttachmentItem item;
				public Divider dialogFrame;
				public ActionButton buttons[];
				public RichText messageText;
				public ShapeWidget divider;

				public AttachConfirmDialog(AttachmentItem item) 
				{
					this.item = item;
					dialogFrame = new Divider(168);

					// Index order is also the left-to-right order on screen: detail, confirm,
					// cancel.
					buttons = new ActionButton[3];
					buttons[0] = new DetailButton();
					buttons[1] = new ConfirmButton();
					buttons[2] = new CancelButton();

					String message = "\u5c06\u9644\u4ef6[" + '\u00a4'+ ResourceHelper.getColorHexByQuality(item.attachmentIcon.prop.mode,item.attachmentIcon.prop.rank2) + item.attachmentIcon.prop.name+ '\u00a4' + "ffffff" + "]\u6536\u81f3\u80cc\u5305\u4e2d\uff0c\u786e\u5b9a\u5417\uff1f";				
					// Wraps at 14/16 of the frame width; with the 1/16 left inset used in onPaint,
					// this leaves equal margins. For example, a 320-wide frame gives 280-wide text
					// starting 20 pixels in.
					messageText = new RichText(UiHelper.font22Plain, message, dialogFrame.width3 * 14 / 16, 4);
					messageText.baseColor = 0xffffff;
					// Dark band 24 pixels taller than the message, centred at getButtonY behind
					// the text.
					divider = new ShapeWidget(dialogFrame.width3, messageText.height3 + 24, 0xe5000000);
				}

				@Override
				public void onPaint(BitmapGraphics g) 
				{
					dialogFrame.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
					dialogFrame.paint(g);
					for (int i = 0; i < buttons.length; i++) 
					{
						// Spaces the row 96 pixels apart around the frame centre: for three
						// buttons bx = midX - 144 + 48 + i*96, i.e. midX - 96, midX and midX + 96,
						// each placed 8 pixels above the frame's bottom.
						int bx = dialogFrame.getMiddleX() - (buttons.length * 96 >> 1) + 48;
						int by = dialogFrame.getBottom() - 8;
						bx += i * 96;
						buttons[i].position(bx, by, 33);
						buttons[i].paint(g);
					}
					
					divider.position(dialogFrame.getMiddleX(), getButtonY(), 3);
					divider.paint(g);
					messageText.position(dialogFrame.getLeft() + (dialogFrame.width3 >> 4), getButtonY() + 8, 6);
					messageText.paint(g);
				}

				@Override
				public void onPointerPressed(int x, int y) 
				{
					// Only the first button that contains the point is pressed.
					for (int i = 0; i < buttons.length; i++) 
					{
						if (buttons[i].contains(x, y)) 
						{
							buttons[i].push(true);
							return;
						}
					}
				}

				@Override
				public void onPointerReleased(int x, int y) 
				{
					// Every button whose bounds contain the release point runs its action, and all
					// buttons are released afterwards, whatever was hit.
					for (int i = 0; i < buttons.length; i++) 
					{
						if (buttons[i].contains(x, y))
							buttons[i].action();
						buttons[i].push(false);
					}
				}

				public int getButtonY()
				{
					// Midpoint between the frame top and the first button's top. Subtraction binds
					// tighter than >>, so a frame top of 100 and a button top of 260 give 100 + 80
					// = 180.
					return dialogFrame.getTop()+ (buttons[0].getTop() - dialogFrame.getTop() >> 1);
				}

				@Override
				public void onRemoved() 
				{
					if (dialogFrame != null)
						dialogFrame.onLoaded();

					if (divider != null)
						divider.onLoaded();

					if (buttons != null) 
					{
						for (int i = 0; i < buttons.length; i++)
							buttons[i].onLoaded();
					}
				}
				
				//取得附件回复数据
				public class TakeAttachmentReply implements NetReply 
				{
					@Override
					public String getKey() 
					{
						// 138 is the decimal form of the 0x8A packet id that ConfirmButton sends,
						// and the handler is stored under this key.
						return String.valueOf(138);
					}

					@Override
					public void readData(ByteArrayInputStream stream) 
					{
						// Unregisters itself before parsing, so each registration handles a single
						// reply.
						GameMain.engineBridge.handlers.remove(String.valueOf(138));
						DataInputStream dis = null;
						try 
						{
							dis = new PrefixedDataInput(stream);
							// One status byte: 0 is success, 1 to 3 each show a different tip, and
							// any other value is ignored.
							byte code = dis.readByte();
							switch (code) 
							{
							case 0:
								// 从列表上移除
								AttachmentListBox.this.scrollPane.removeChild(item);
								HorizontalScrollPanel scrollPanel = AttachmentListBox.this.scrollPane.container;
								if(!scrollPanel.children5.isEmpty())
								{
									int count=scrollPanel.children5.size();
									for (int i = 1; i < count; i++) 
									{
										((Widget) scrollPanel.children5.elementAt(i)).position(((Widget) scrollPanel.children5.elementAt(i-1)).getRight(), scrollPanel.getTop(), 20);
									}
								}
								break;
							case 1:
								TipManager.getInstance().showTip(null, "\u90ae\u4ef6\u4fe1\u606f\u9519\u8bef\uff01");
								break;
							case 2:
								TipManager.getInstance().showTip(null, "\u60a8\u7684\u80cc\u5305\u6ee1\u4e86\uff0c\u8d76\u5feb\u53bb\u6269\u5145\u80cc\u5305\u5427\uff01");
								break;
							case 3:
								TipManager.getInstance().showTip(null, "\u9644\u4ef6\u4fe1\u606f\u9519\u8bef\uff01");
								break;
							default:
								break;
							}
							dis.close();
						}
						catch (Exception e) 
						{
							e.printStackTrace();
						}
						// Runs after the switch and also after a caught exception, so the loading
						// indicator from ConfirmButton is closed whether or not parsing failed.
						UiHelper.closeLoading();
					}
				}

				public class CancelButton extends FrameButton 
				{
					@Override
					public void action() // 事件动作
					{
						SoundEffects.play(SoundEffects.SFX_CANCEL, 1);
						ScreenManager.pushScreen(null);
					}
					
					@Override
					public GameImage createIcon() 
					{
						return loadImage("word_cancel.png", 7);
					}
				}

				public class ConfirmButton extends FrameButton 
				{
					@Override
					public void action() // 事件动作
					{
						// The dialog is removed and the loading indicator shown before sending;
						// TakeAttachmentReply closes the indicator again.
						ScreenManager.removeScreen(AttachConfirmDialog.this);
						SoundEffects.play(SoundEffects.SFX_OPEN, 1);
						UiHelper.showLoading();
						// 增加socket链接的handler
						NetReply reply = new TakeAttachmentReply();
						// Registered before the packet goes out, so a handler is already in place
						// when the reply is read.
						GameMain.engineBridge.handlers.put(reply.getKey(), reply);
						try 		//发包
						{
							ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
							DataOutputStream dos = new PrefixedDataOutput(outputStream);
							// Payload is two ints: mailServiceRef.mailId, then the attachment
							// prop's levelValue.
							dos.writeInt(mailServiceRef.mailId);
							dos.writeInt(item.attachmentIcon.prop.levelValue);
							try 
							{
								byte[] bos = outputStream.toByteArray();
								GameMain.engineBridge.sendPacket((byte) 0x8A, bos);
								outputStream.close();
								dos.close();
							} 
							catch (IOException e) 
							{
								e.printStackTrace();
							}
						} 
						catch (Exception e) 
						{
							e.printStackTrace();
						}
					}

					@Override
					public GameImage createIcon() 
					{
						return loadImage("word_confirm.png", 7);
					}

				}

				public class DetailButton extends FrameButton 
				{
					@Override
					public void action() // 事件动作
					{
						SoundEffects.play(SoundEffects.SFX_OPEN, 1);
						// Opens item details through an ItemInfoSlotRequest built from the same
						// mail id and levelValue pair that ConfirmButton sends.
						ScreenManager.pushScreen(new ItemInfoScreen(new ItemInfoSlotRequest(mailServiceRef.mailId,item.attachmentIcon.prop.levelValue)));
					}

					@Override
					public GameImage createIcon() 
					{
						return loadImage("word_detailed.png", 7);
					}
				}
			}
		}

		public class ContextInfoPanel extends Widget 
		{
			public TransformedImageItem contextIcon;
			public VerticalScrollPanel valueField;
			public ContextInfoPanel() 
			{
				setBounds(posX, posY, AttachmentBody.this.width3, 120, anchor);
				contextIcon = new TransformedImageItem(loadImage("word_context.png", 7));
				// The scroll area is 64 pixels narrower and 16 shorter than the panel, leaving
				// room for the label icon on its left.
				valueField = new VerticalScrollPanel(width3 - 64, height3 - 16);
			}

			@Override
			public void paint(BitmapGraphics g) 
			{
				contextIcon.position(getLeft() + 24, getTop() + 8, 17);
				contextIcon.paint(g);
				valueField.position(contextIcon.getRight() + 16,
						contextIcon.getMiddleY() - 9, 
						20);
				valueField.paint(g);
			}
		}

		public class ThemeInfoPanel extends Widget 
		{
			public RichText valueText; 
			public TransformedImageItem themeIcon;
			public ThemeInfoPanel() 
			{
				setBounds(posX, posY, AttachmentBody.this.width3, 28, anchor);
				themeIcon = new TransformedImageItem(loadImage("word_theme.png", 7));
			}

			@Override
			public void paint(BitmapGraphics g) 
			{
				themeIcon.position(getLeft() + 24, getMiddleY(), 3);
				themeIcon.paint(g);
				if (valueText != null) 
				{
					valueText.position(themeIcon.getRight() + 16, themeIcon.getMiddleY(), 6);
					valueText.paint(g);
				}
			}
		}

		@Override
		public void pointerDragged(int x, int y) 
		{
			if (attachList.scrollPane != null) 
				attachList.scrollPane.container.pointerDragged(x, y);
		}


		@Override
		public void pointerPressed(int x, int y) 
		{
			// The press is forwarded only inside the attachment list, but the release always is,
			// so a press that ends outside still clears the pressed item and the container's drag.
			if (attachList.contains(x, y)) 
				attachList.pointerPressed(x, y);
		}

		@Override
		public void pointerReleased(int x, int y) 
		{
			attachList.pointerReleased(x, y);
		}

		@Override
		public void paint(BitmapGraphics g) 
		{
			// Sections stack top to bottom with 8-pixel gaps: theme, context, then the attachment
			// list, all on the body's left edge.
			themePanel.position(getLeft(), getTop(), 20);
			themePanel.paint(g);

			contextPanel.position(themePanel.getLeft(), themePanel.getBottom() + 8, 20);
			contextPanel.paint(g);

			attachList.position(contextPanel.getLeft(),	contextPanel.getBottom() + 8, 20);
			attachList.paint(g);
		}
		
	}
	
	//关闭
	public class CloseButton extends FrameButton 
	{
		@Override
		public void action() // 事件动作
		{
			SoundEffects.play(SoundEffects.SFX_CANCEL, 1);
			if (onClose != null)
				onClose.action();
		}

		@Override
		public GameImage createIcon() 
		{
			return loadImage("word_close.png", 7);
		}		
	}
	
	//删除
	public class DeleteButton extends FrameButton 
	{
		@Override
		public void action() // 事件动作
		{
			SoundEffects.play(SoundEffects.SFX_OPEN, 1);//播放声音
			if (onTakeDone != null)
				onTakeDone.action();
		}

		@Override
		public GameImage createIcon() 
		{
			return loadImage("word_delete.png", 7);
		}
	}
	
	//收取
	public class TakeAllButton extends FrameButton 
	{
		@Override
		public void action() // 事件动作
		{
			SoundEffects.play(SoundEffects.SFX_OPEN, 1);
			// The confirmation opens only when the attachment list holds at least one item;
			// otherwise only a tip is shown. scrollPane must be set by then.
			if (bodyPanel.attachList.scrollPane.childCount() > 0)
				ScreenManager.pushScreen(new TakeAllConfirmDialog());
			else
				TipManager.getInstance().showTip(null, "\u6ca1\u6709\u53ef\u9886\u53d6\u7684\u9644\u4ef6");
		}
		//接受确定框
		public class TakeAllConfirmDialog extends PanelScreen 
		{
			public TakeAllConfirmDialog() 
			{
				// Centred on the screen.
				super(GameCanvas.screenWidth >> 1,GameCanvas.screenHeight >> 1,3);
			}

			@Override
			public void cancel() 
			{
				// Both choices remove this dialog and push a fresh MailDetail.ReceiveDialog. They
				// differ only in what runs when that dialog confirms: here it is the owner's
				// onClose.
				ScreenManager.removeScreen(this);//移除屏幕
				EventConnect onFinish = new EventConnect() 
				{
					@Override
					public void action() 
					{
						if (onClose != null)
							onClose.action();
					}
				};
				MailDetail.ReceiveDialog screen = mailService.new ReceiveDialog();
				screen.onConfirm = onFinish;
				ScreenManager.pushScreen(screen);
			}
			//领取附件
			@Override
			public void confirm() 
			{
				ScreenManager.removeScreen(this);//移除屏幕
				EventConnect onFinish = new EventConnect() 
				{
					@Override
					public void action() 
					{
						// Empties the attachment container and resets contentWidth to 0 to match
						// the empty child list, then notifies the owner through onTakeDone.
						HorizontalScrollPanel container=bodyPanel.attachList.scrollPane.container;							
						container.children5.removeAllElements();
						container.contentWidth = 0;
						if (onTakeDone != null) 
							onTakeDone.action(); 
					}
				};
				MailDetail.ReceiveDialog screen = mailService.new ReceiveDialog();
				screen.onConfirm = onFinish;
				ScreenManager.pushScreen(screen);
			}
			//该消息是否删除
			@Override
			public String getMessage() 
			{
				// getMessage supplies the prompt text shown by this dialog.
				return "\u6536\u53d6\u9644\u4ef6\u5b8c\u6210\u540e\uff0c\u662f\u5426\u5220\u9664\u8be5\u5c01\u90ae\u4ef6\uff1f";
			}
		}

		@Override
		public GameImage createIcon() 
		{
			return loadImage("word_allinclude.png", 7);
		}
	
	}	
	
}
