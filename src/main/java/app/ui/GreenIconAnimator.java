/*
 * Plays a looping icon animation over four images, advancing one step every fourth paint call.
 * frameSequence maps each of its six steps to an image index, so the animation runs forward and
 * then back.
 */
package app.ui;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.util.TextUtil;
import ui.frame.Widget;

/**
 * GreenIconAnimator
 * - 녹색 아이콘 애니메이션(4프레임, 6-step 시퀀스).
 */
public class GreenIconAnimator extends Widget {

    public byte frameIndex;
    public byte tickCounter;
    public GameImage[] frames;

    // 프레임 순서 (6-step): 0,1,2,3,2,1 반복
    public byte[] frameSequence = new byte[]{0,1,2,3,2,1};

    public GreenIconAnimator(){
        this.frames = new GameImage[4];
        for(int i=0;i<4;i++){
            // i+1 yields the names greenicon1.png to greenicon4.png, stored at indexes 0–3 to
            // match the values in frameSequence.
            this.frames[i] = loadImage(TextUtil.newBuilderFrom("greenicon").append(i+1).append(".png").toString(), 9);
        }
        this.setBounds(this.posX, this.posY, this.frames[0].width, this.frames[0].height, this.anchor);
    }


    @Override
    public void paint(BitmapGraphics g){
        g.drawImageAnchored(this.frames[this.frameSequence[this.frameIndex]], this.getLeft(), this.getTop(), 20);
        // tickCounter runs 0,1,2,3 before the step advances, so each step shows for 4 paints and
        // the full six-step cycle repeats every 24 paints.
        if(this.tickCounter < 3){
            this.tickCounter++;
        } else {
            this.tickCounter = 0;
            if(this.frameIndex < this.frameSequence.length - 1){
                this.frameIndex++;
            } else {
                this.frameIndex = 0;
            }
        }
    }
}
