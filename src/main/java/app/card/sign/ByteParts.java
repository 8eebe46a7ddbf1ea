/*
 * Four byte-array fields, each starting as an empty array rather than null.
 */
package app.card.sign;

public class ByteParts {
    public byte[] name = "".getBytes();
    public byte[] address = "".getBytes();
    public byte[] birthday = "".getBytes();
    public byte[] gender = "".getBytes();
}
