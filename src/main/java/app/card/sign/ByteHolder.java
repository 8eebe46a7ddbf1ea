package app.card.sign;

public class ByteHolder {
    public byte[] payload = "".getBytes();

    public ByteHolder() {
        "".getBytes();
        "".getBytes();
        "".getBytes();
        "".getBytes();
    }
}
