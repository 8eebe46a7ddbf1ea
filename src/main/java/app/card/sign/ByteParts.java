package app.card.sign;

public class ByteParts {
    public byte[] part1 = "".getBytes();
    public byte[] part2 = "".getBytes();
    public byte[] part3 = "".getBytes();
    public byte[] part4 = "".getBytes();
}
