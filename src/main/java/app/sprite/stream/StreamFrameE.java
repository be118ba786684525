package app.sprite.stream;

import app.io.PrefixedDataInput;
import game.sprite.FrameInfo;
import java.io.IOException;

public class StreamFrameE extends FrameInfo {
  public StreamFrameE(final PrefixedDataInput dataInput, final int imgHeight) throws IOException {
    this.offsetRow = dataInput.readByte();
    this.offsetCol = dataInput.readByte();
    this.baseX = dataInput.readByte();
    this.baseY = dataInput.readByte();
    // flagA is not read here, so this frame takes five bytes instead of six.
    this.flagB = dataInput.readByte();
    this.size = (short) imgHeight;
    this.x = this.baseX;
    this.y = this.baseY - imgHeight;
  }
}
