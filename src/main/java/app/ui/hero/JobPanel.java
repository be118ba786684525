/*
 * Draws a title frame and, once showJob has run, a job-title image centred on it; until then only
 * the frame is shown.
 */
package app.ui.hero;

import app.graphics.BitmapGraphics;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;

public class JobPanel extends Widget {
    public TransformedImageItem titleFrame;
    public TransformedImageItem jobTitle;

    public JobPanel() {
        this.titleFrame = new TransformedImageItem(super.loadImage("title_frame2.png", 5));
        super.setBounds(this.posX, this.posY, this.titleFrame.width3, this.titleFrame.height3, super.anchor);
    }

    @Override
    public void onLoaded() {
        if (this.titleFrame != null) {
            this.titleFrame.onLoaded();
        }
        // jobTitle gets onLoaded here only if showJob ran before this call.
        if (this.jobTitle != null) {
            this.jobTitle.onLoaded();
        }
    }

    public void showJob(final int type) {
        // The image name is built from type, so type 3 loads "word_title_job_3.png"; a later call
        // replaces the previous title.
        this.jobTitle = new TransformedImageItem(super.loadImage("word_title_job_" + type + ".png", 7));
    }

    @Override
    public void paint(final BitmapGraphics g) {
        this.titleFrame.position(super.getLeft(), super.getBottom(), 36);
        this.titleFrame.paint(g);
        if (this.jobTitle != null) {
            this.jobTitle.position(this.titleFrame.getMiddleX(), this.titleFrame.getMiddleY(), 3);
            this.jobTitle.paint(g);
        }
    }
}
