package app.card.sign;

public class ByteRecord {
    public byte[] part1;
    public byte[] part2;
    public byte[] part3;
    public byte[] part4;
    public byte[] part5;
    public byte[] part6;
    public byte[] part7;
    public byte[] part8;

    public ByteRecord() {
        "".getBytes();
        part1 = "".getBytes();
        part2 = "".getBytes();
        part3 = "".getBytes();
        "".getBytes();
        "".getBytes();
        part4 = "".getBytes();
        part5 = "".getBytes();
        part6 = "".getBytes();
        "".getBytes();
        part7 = "".getBytes();
        part8 = "".getBytes();
    }
}
