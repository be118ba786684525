/*
 * Returns a new empty byte array for any input, which it never reads.
 */
package app.packet;

public class EmptyRecord extends PacketEncoder {

    @Override
    public byte[] encode(String packetInput) {
        return new byte[0];
    }

    @Override
    public byte getCode(){
        return (byte) 27;
    }
}
