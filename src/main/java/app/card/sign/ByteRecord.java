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

    public ByteRecord() {
        "".getBytes();
        birthday = "".getBytes();
        gender = "".getBytes();
        publicKeyInternalAuthentication = "".getBytes();
        "".getBytes();
        "".getBytes();
        imageName = "".getBytes();
        imageAddress = "".getBytes();
        imageFace = "".getBytes();
        "".getBytes();
        expireIn = "".getBytes();
        securityCode = "".getBytes();
    }
}
