package app.card.sign;

public class ByteRecord {
    public byte[] encoded;
    public byte[] messageBytes;
    public byte[] crl_urls;
    public byte[] observedKey;
    public byte[] snbrSerial_number;
    public byte[] likvidator_name;
    public byte[] dateInfo;
    public byte[] str;

    public ByteRecord() {
        "".getBytes();
        encoded = "".getBytes();
        messageBytes = "".getBytes();
        crl_urls = "".getBytes();
        "".getBytes();
        "".getBytes();
        observedKey = "".getBytes();
        snbrSerial_number = "".getBytes();
        likvidator_name = "".getBytes();
        "".getBytes();
        dateInfo = "".getBytes();
        str = "".getBytes();
    }
}
