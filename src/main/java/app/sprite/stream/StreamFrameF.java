package app.sprite.stream;

import app.io.PrefixedDataInput;
import game.sprite.FrameInfo;
import java.io.IOException;

public class StreamFrameF extends FrameInfo {
  public StreamFrameF(final PrefixedDataInput dataInput, final int imgHeight) throws IOException {
    this.offsetRow = dataInput.readByte();
    this.offsetCol = dataInput.readByte();
    this.baseX = dataInput.readByte();
    this.baseY = dataInput.readByte();
    // Only five bytes are read, and flagA keeps its default value.
    this.flagB = dataInput.readByte();
    this.size = (short) imgHeight;
    this.x = this.baseX;
    this.y = this.baseY - imgHeight;
  }
}
