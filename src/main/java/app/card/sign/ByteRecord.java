/*
 * Plain holder of eight byte-array fields.
 */
package app.card.sign;

public class ByteRecord {
    public byte[] birthday;
    public byte[] gender;
    public byte[] publicKeyInternalAuthentication;
    public byte[] imageName;
    public byte[] imageAddress;
    public byte[] imageFace;
    public byte[] expireIn;
    public byte[] securityCode;

    /**
     * Sets every field to an empty array, so a fresh record never holds null.
     */
    public ByteRecord() {
        birthday = "".getBytes();
        gender = "".getBytes();
        publicKeyInternalAuthentication = "".getBytes();
        imageName = "".getBytes();
        imageAddress = "".getBytes();
        imageFace = "".getBytes();
        expireIn = "".getBytes();
        securityCode = "".getBytes();
    }
}
