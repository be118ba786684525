/*
 * Reads five bytes in order into offsetRow, offsetCol, mode, layer and type, with no frameIndex
 * byte; x copies mode, y copies layer unchanged, and delay is not set here.
 */
package app.sprite.stream;

import app.io.PrefixedDataInput;
import game.sprite.FrameInfo;
import java.io.IOException;

public class StreamFrameJ extends FrameInfo {
  public StreamFrameJ(final PrefixedDataInput dataInput) throws IOException {
    this.offsetRow = dataInput.readByte();
    this.offsetCol = dataInput.readByte();
    this.mode = dataInput.readByte();
    this.layer = dataInput.readByte();
    this.type = dataInput.readByte();
    this.x = this.mode;
    this.y = this.layer;
  }
}
