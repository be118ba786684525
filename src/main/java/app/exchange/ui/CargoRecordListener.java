/*
 * Claims one exchange record from the list ExchangeScreen2 builds. It shows the loading indicator
 * and sends a packet of type 46; the result comes back as reply 7 to ExchangeScreen2's handler,
 * which closes the indicator and requests the list again on success.
 */
package app.exchange.ui;

import HD.screen.exchange.inferface.ExchangeCargoRecordEventConnect;

import app.io.PrefixedDataOutput;
import app.loading.GameMain;
import exchange.data.ExchangeRecord;
import game.ui.UiHelper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class CargoRecordListener implements ExchangeCargoRecordEventConnect
{
    public final ExchangeScreen2 screen;

    public CargoRecordListener(ExchangeScreen2 screen)
    {
        this.screen = screen;
    }

    @Override
    public void action(ExchangeRecord record)
    {

        UiHelper.showLoading();

        DataOutputStream dos = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            dos = new PrefixedDataOutput(bos);
            // The body is byte 7, then the record's price type as a byte, then its count as an
            // int; any failure only prints a stack trace.
            dos.writeByte(7);
            dos.writeByte(record.type);
            dos.writeInt(record.count);
            try {
                byte[] body = bos.toByteArray();
                GameMain.engineBridge.sendPacket((byte)46, body);

                bos.close();
                dos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
