/*
 * Holds one byte array that starts empty rather than null.
 */
package app.card.sign;

public class ByteHolder {
    public byte[] payload = "".getBytes();
}
