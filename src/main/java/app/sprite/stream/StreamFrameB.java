/*
 * Reads six bytes in order into offsetRow, offsetCol, mode, layer, frameIndex and type; delay
 * takes the image height, x copies mode and y is layer minus height, so layer 4 with height 12
 * gives -8.
 */
package app.sprite.stream;

import app.io.PrefixedDataInput;
import game.sprite.FrameInfo;
import java.io.IOException;

public class StreamFrameB extends FrameInfo {
  public StreamFrameB(final PrefixedDataInput dataInput, final int imgHeight) throws IOException {
    this.offsetRow = dataInput.readByte();
    this.offsetCol = dataInput.readByte();
    this.mode = dataInput.readByte();
    this.layer = dataInput.readByte();
    this.frameIndex = dataInput.readByte();
    this.type = dataInput.readByte();
    this.delay = (short) imgHeight;
    this.x = this.mode;
    this.y = this.layer - imgHeight;
  }
}
