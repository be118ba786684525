/*
 * Shows one mail's summary row from a MailDetail: a header image with a mail icon, subject and
 * sender lines, and the formatted send time. Bounds match the header image, and the pressed state
 * nudges the whole drawing.
 */
package app.mail.attach;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.util.TextUtil;
import game.mail.MailDetail;
import game.ui.RichText;
import game.ui.UiHelper;
import ui.frame.TransformedImageItem;
import ui.pager.SelectableItem;

public class MailHeaderPanel extends SelectableItem {

    public TransformedImageItem headerBar;
    public TransformedImageItem mailIcon;
    public MailDetail mailInfo;
    public RichText subjectLabel;
    public RichText senderLabel;
    public TimeLabel dateLabel;

    public MailHeaderPanel(GameImage header, MailDetail mail) {
        headerBar = new TransformedImageItem(header, 0, 0, 20);
        mailIcon = new TransformedImageItem(loadImage("icon_mail.png", 6));
        mailInfo = mail;
        // Labels are built once from the mail's subject, sender and time, each behind a fixed
        // prefix.
        subjectLabel = new RichText(UiHelper.font20Plain, TextUtil.newBuilderFrom("\u4e3b\u9898：").append(mail.subject).toString());
        subjectLabel.baseColor = 0xffffff;
        senderLabel = new RichText(UiHelper.font20Plain, TextUtil.newBuilderFrom("来自：").append(mail.sender).toString());
        senderLabel.baseColor = 0xffffff;
        dateLabel = new TimeLabel(UiHelper.font20Plain, mail.sentTime);
        this.setBounds(posX, posY, headerBar.width3, headerBar.height3, anchor);
    }

    @Override
    public void paint(BitmapGraphics g) {
        // When pressed, the header shifts one pixel right and one pixel down. Every other element
        // is placed from the header, so it moves too.
        if (pressed) {
            headerBar.position(getMiddleX() + 1, getMiddleY() + 1, 3);
        } else {
            headerBar.position(getMiddleX(), getMiddleY(), 3);
        }
        headerBar.paint(g);
        mailIcon.position(headerBar.getLeft() + 56, headerBar.getMiddleY(), 3);
        mailIcon.paint(g);
        if (subjectLabel != null) {
            subjectLabel.position(mailIcon.getRight() + 32, headerBar.getMiddleY() - 4, 36);
            subjectLabel.paint(g);
        }
        if (senderLabel != null) {
            // The sender line shares the subject's left edge. The subject sits just above the
            // header's middle and the sender just below it.
            senderLabel.position(subjectLabel.getLeft(), headerBar.getMiddleY() + 4, 20);
            senderLabel.paint(g);
        }
        if (dateLabel != null) {
            // The date is placed 24 pixels in from the header's right edge, at the same height as
            // the sender line.
            dateLabel.position(headerBar.getRight() - 24, headerBar.getMiddleY() + 4, 24);
            dateLabel.paint(g);
        }
    }
}
