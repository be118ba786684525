package app.sprite.stream;

import app.io.PrefixedDataInput;
import game.sprite.FrameInfo;
import java.io.IOException;

public class StreamFrameC extends FrameInfo {
  public StreamFrameC(final PrefixedDataInput dataInput, final int imgHeight) throws IOException {
    // Six bytes are read in this fixed order; changing it misassigns every later field.
    this.offsetRow = dataInput.readByte();
    this.offsetCol = dataInput.readByte();
    this.baseX = dataInput.readByte();
    this.baseY = dataInput.readByte();
    this.flagA = dataInput.readByte();
    this.flagB = dataInput.readByte();
    this.size = (short) imgHeight;
    this.x = this.baseX;
    // The frame is placed imgHeight above its base: baseY 5 and height 20 give y = -15.
    this.y = this.baseY - imgHeight;
  }
}
