/*
 * Reads six bytes in order into offsetRow, offsetCol, mode, layer, frameIndex and type; the height
 * parameter is scaled by 24, so 2 gives delay 48 and y equal to layer minus 48, while x copies
 * mode.
 */
package app.sprite.stream;

import app.io.PrefixedDataInput;
import game.sprite.FrameInfo;
import java.io.IOException;

public class StreamFrameH extends FrameInfo {
  public StreamFrameH(final PrefixedDataInput dataInput, final int imgHeight) throws IOException {
    this.offsetRow = dataInput.readByte();
    this.offsetCol = dataInput.readByte();
    this.mode = dataInput.readByte();
    this.layer = dataInput.readByte();
    this.frameIndex = dataInput.readByte();
    this.type = dataInput.readByte();
    final short h = (short) (imgHeight * 24);
    this.delay = h;
    this.x = this.mode;
    this.y = this.layer - h;
  }
}
