package app.sprite.stream;

import app.io.PrefixedDataInput;
import game.sprite.FrameInfo;
import java.io.IOException;

public class StreamFrameJ extends FrameInfo {
  public StreamFrameJ(final PrefixedDataInput dataInput) throws IOException {
    this.offsetRow = dataInput.readByte();
    this.offsetCol = dataInput.readByte();
    this.baseX = dataInput.readByte();
    this.baseY = dataInput.readByte();
    // Five bytes are read, size is not set, and y is baseY with no height offset.
    this.flagB = dataInput.readByte();
    this.x = this.baseX;
    this.y = this.baseY;
  }
}
