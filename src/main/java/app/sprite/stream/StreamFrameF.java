/*
 * Reads five bytes in order into offsetRow, offsetCol, mode, layer and type, with no frameIndex
 * byte; delay takes the image height, x copies mode and y is layer minus height, e.g. 6 - 10 = -4.
 */
package app.sprite.stream;

import app.io.PrefixedDataInput;
import game.sprite.FrameInfo;
import java.io.IOException;

public class StreamFrameF extends FrameInfo {
  public StreamFrameF(final PrefixedDataInput dataInput, final int imgHeight) throws IOException {
    this.offsetRow = dataInput.readByte();
    this.offsetCol = dataInput.readByte();
    this.mode = dataInput.readByte();
    this.layer = dataInput.readByte();
    this.type = dataInput.readByte();
    this.delay = (short) imgHeight;
    this.x = this.mode;
    this.y = this.layer - imgHeight;
  }
}
