/*
 * Builds ISO 7816 APDUs, sends each one through transport.transceive and checks the status word of
 * the reply. Every command method returns the raw reply (data plus two status bytes) on success
 * and passes a null reply straight through. On an error status it logs through logApdu and returns
 * null. parseLength and hasLengthField read BER lengths for parseResponse and readBinaryFile,
 * while buildRequestData and sha256 are helpers that send nothing.
 */
package app.card.sign;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

public class ApduCommands {
    public static final byte[] selectByNameHeader = {4, 12};
    /**
     * The single link to the card; all command methods send through it, and it is set only by the
     * constructor.
     */
    public NfcTagReader transport;

    /**
     * Receives the value bytes that parseResponse splits off when its num argument is non-null.
     */
    public interface DataCallback {
        void onData(byte[] data);
    }

    public ApduCommands(int i, NfcTagReader nfcTagReader) {
        this.transport = nfcTagReader;
    }

    // Wraps the digest in a DER DigestInfo structure.
    public static byte[] buildRequestData(byte[] digest) {
        // The algorithm block is 15 bytes: tag 48, length 13, the 11 oid bytes and the 2
        // nullParams bytes. The digest block is tag 4, a one-byte length and the digest. A 32-byte
        // digest gives an outer length of 15 + 34 = 49 and a 51-byte result.
        byte[] oid = {6, 9, 96, -122, 72, 1, 101, 3, 4, 2, 1};
        byte[] nullParams = {5, 0};
        ArrayList<Byte> algorithm = new ArrayList<>();
        algorithm.add((byte) 48);
        algorithm.add((byte) 13);
        for (int i = 0; i < 11; i++) {
            algorithm.add(oid[i]);
        }
        for (int i = 0; i < 2; i++) {
            algorithm.add(nullParams[i]);
        }
        ArrayList<Byte> digestValue = new ArrayList<>();
        digestValue.add((byte) 4);
        digestValue.add((byte) digest.length);
        for (int i = 0; i < digest.length; i++) {
            digestValue.add(digest[i]);
        }
        ArrayList<Byte> digestInfo = new ArrayList<>();
        digestInfo.add((byte) 48);
        digestInfo.add((byte) (algorithm.size() + digestValue.size()));
        digestInfo.addAll(algorithm);
        digestInfo.addAll(digestValue);
        byte[] result = new byte[digestInfo.size()];
        for (int i = 0; i < digestInfo.size(); i++) {
            result[i] = digestInfo.get(i);
        }
        return result;
    }

    // Reads a BER length field at the given offset.
    public final short parseLength(byte[] data, short offset) {
        short length;
        int i = 0;
        // In short form the byte itself is the length, 0 to 127. In long form its low 7 bits count
        // the big-endian bytes that follow, so 0x82 0x01 0x2C gives 300. Values above 32767 wrap
        // to a negative short, which both callers reject.
        if ((data[offset] & 128) != 0) {
            short value = 0;
            while (i < (data[offset] & 0x7F)) {
                value = (short) ((value << 8) | (data[offset + 1 + i] & 255));
                i++;
            }
            length = value;
        } else {
            length = (short) (data[offset] & 0x7F);
        }
        return length;
    }

    // Checks that the BER length field at the given offset lies within the data.
    private static boolean hasLengthField(byte[] data, int offset) {
        if (offset < 0 || offset >= data.length) {
            return false;
        }
        // The long form also needs its n following bytes, so 0x82 at offset 2 needs a data.length
        // of at least 5.
        return (data[offset] & 128) == 0 || offset + 1 + (data[offset] & 0x7F) <= data.length;
    }

    /**
     * Needs data[0] == firstTag, data[1] == secondTag and a BER length at offset 2, otherwise the
     * result is null. num only acts as a flag. When it is non-null, the value goes to dataCallback
     * and what follows it is returned, so {firstTag, secondTag, 3, a, b, c, d} gives the callback
     * {a, b, c} and returns {d}. When num is null, the call returns {a, b, c, d}.
     */
    public byte[] parseResponse(byte[] data, byte firstTag, byte secondTag, Integer num, DataCallback dataCallback) {
        short tagOffset = 1;
        if (data.length < 3 || data[0] != firstTag) {
            return null;
        }
        short lengthOffset = (short) (tagOffset + 1);
        if (data[tagOffset] != secondTag) {
            return null;
        }
        if (!hasLengthField(data, lengthOffset)) {
            return null;
        }
        short valueLength = parseLength(data, lengthOffset);
        short valueOffset = (short) (lengthOffset + 1 + ((data[lengthOffset] & 128) != 0 ? data[lengthOffset] & 0x7F : 0));
        if (valueOffset > data.length) {
            return null;
        }
        if (num != null) {
            int valueEnd = valueLength + valueOffset;
            if (valueLength < 0 || valueEnd > data.length) {
                return null;
            }
            dataCallback.onData(Arrays.copyOfRange(data, valueOffset, valueEnd));
            valueOffset = (short) valueEnd;
        }
        return Arrays.copyOfRange(data, valueOffset, data.length);
    }

    /**
     * Only SW1 is checked: -112 is 0x90, so any reply ending in 90 xx counts as success. The reply
     * must hold at least two bytes.
     */
    public final boolean isError(byte[] response) {
        return response[response.length - 2] != -112;
    }

    /**
     * P1, P2, SW1 and SW2 are written as signed decimals with no separator, so "Select EF" with P1
     * 2, P2 12 and status 106, -126 logs "Select EF212106-126". The command needs at least 4
     * bytes.
     */
    public final void logApdu(String operation, byte[] command, byte[] response) {
        String p1 = String.valueOf(command[2]);
        String p2 = String.valueOf(command[3]);
        String sw1 = String.valueOf(response[response.length - 2]);
        String sw2 = String.valueOf(response[response.length - 1]);
        String message = operation + "" + p1 + "" + p2 + "" + sw1 + "" + sw2;
        // Only status 106, -126 is logged as ES103 ("NFC tag is different"); every other status
        // goes out as ES201 ("APDU command error").
        if (!sw1.equals("106") || !sw2.equals("-126")) {
            ClientUtils.logError("ES201", "", message, new Throwable().getStackTrace());
        } else {
            ClientUtils.logError("ES103", "", message, new Throwable().getStackTrace());
        }
    }

    /**
     * Appends le as the last byte. Failures are logged under "Read Binary" whatever the command
     * was.
     */
    public final byte[] transmitCommand(byte[] command, byte le) throws IOException {
        AppLogger.logEvent("", new Throwable().getStackTrace());
        byte[] leBytes = {le};
        ByteBuffer buffer = ByteBuffer.allocate(command.length + 1);
        buffer.put(command);
        buffer.put(leBytes);
        byte[] response = this.transport.transceive(buffer.array());
        if (response == null || !isError(response)) {
            return response;
        }
        logApdu("Read Binary", command, response);
        return null;
    }

    public byte[] selectDedicatedFile(byte[] fileId) throws IOException {
        AppLogger.logEvent("", new Throwable().getStackTrace());
        byte[] header = selectByNameHeader;
        AppLogger.logEvent("", new Throwable().getStackTrace());
        byte[] lengthByte = {(byte) fileId.length};
        // The command is two leading bytes, P1/P2, one length byte and the id, with no Le byte, so
        // a 7-byte id gives 12 bytes.
        ByteBuffer buffer = ByteBuffer.allocate(header.length + 2 + 1 + fileId.length);
        buffer.put(new byte[] {0, -92});
        buffer.put(header);
        buffer.put(lengthByte);
        buffer.put(fileId);
        byte[] response = this.transport.transceive(buffer.array());
        if (response == null || !isError(response)) {
            return response;
        }
        logApdu("Select DF", buffer.array(), response);
        return null;
    }

    public byte[] selectElementaryFile(byte[] fileId) throws IOException {
        AppLogger.logEvent("", new Throwable().getStackTrace());
        byte[] lengthByte = {(byte) fileId.length};
        ByteBuffer buffer = ByteBuffer.allocate(fileId.length + 5);
        buffer.put(new byte[] {0, -92, 2, 12});
        buffer.put(lengthByte);
        buffer.put(fileId);
        byte[] response = this.transport.transceive(buffer.array());
        if (response == null || !isError(response)) {
            return response;
        }
        logApdu("Select EF", buffer.array(), response);
        return null;
    }

    /**
     * Returns the reply only on success. The checks for SW1 99 and for 105, -124 (logged as ES302,
     * "PIN entry is locked") must come before isError, which would log both as plain errors. A
     * reply ending in 63 C2 logs ES301 with "2 more times".
     */
    public byte[] verifyPin(byte[] pin) throws IOException {
        AppLogger.logEvent("", new Throwable().getStackTrace());
        byte[] lengthByte = {(byte) pin.length};
        ByteBuffer buffer = ByteBuffer.allocate(pin.length + 5);
        buffer.put(new byte[] {0, 32, 0, -128});
        buffer.put(lengthByte);
        buffer.put(pin);
        byte[] response = this.transport.transceive(buffer.array());
        if (response != null) {
            if (response[response.length - 2] == 99) {
                // Low nibble of SW2 holds the remaining retry count.
                byte retries = (byte) (response[response.length - 1] & 15);
                ClientUtils.logError("ES301", retries + " more times", retries + " more times", new Throwable().getStackTrace());
            } else if (response[response.length - 2] == 105 && response[response.length - 1] == -124) {
                ClientUtils.logError("ES302", new Throwable().getStackTrace());
            } else if (!isError(response)) {
                return response;
            } else {
                logApdu("Verify", buffer.array(), response);
            }
            return null;
        }
        return response;
    }

    public byte[] computeSignature(byte[] data, byte p2) throws IOException {
        AppLogger.logEvent("", new Throwable().getStackTrace());
        byte[] header = {-128, 42, 0};
        byte[] trailer = {0};
        // Up to 128 bytes the length is a single byte, so 128 itself is written as -128. Above
        // that it is -126 followed by the high and low bytes, so 256 bytes of data give {-126, 1,
        // 0} and a 264-byte command.
        byte[] lengthBytes = data.length > 128 ? ByteBuffer.allocate(3).put((byte) -126).put((byte) ((data.length >> 8) & 255)).put((byte) (data.length & 255)).array() : ByteBuffer.allocate(1).put((byte) data.length).array();
        ByteBuffer buffer = ByteBuffer.allocate(lengthBytes.length + 4 + data.length + 1);
        buffer.put(header);
        buffer.put(p2);
        buffer.put(lengthBytes);
        buffer.put(data);
        buffer.put(trailer);
        byte[] response = this.transport.transceive(buffer.array());
        if (response == null || !isError(response)) {
            return response;
        }
        // logApdu reads only bytes 2 and 3, so a 4-byte copy of the header with p2 is enough.
        ByteBuffer commandHeader = ByteBuffer.allocate(4);
        commandHeader.put(header);
        commandHeader.put(p2);
        logApdu("Compute Digital Signature", commandHeader.array(), response);
        return null;
    }

    public byte[] readBinary(byte length) throws IOException {
        AppLogger.logEvent("", new Throwable().getStackTrace());
        return transmitCommand(new byte[] {0, -80, 0, 0}, length);
    }

    /**
     * Gives null after logging ES801 when SHA-256 is unavailable.
     */
    public byte[] sha256(byte[] data) {
        try {
            MessageDigest instance = MessageDigest.getInstance("SHA-256");
            instance.update(data);
            return instance.digest();
        } catch (NoSuchAlgorithmException e) {
            ClientUtils.logError("ES801", "", e.getClass().getName(), new Throwable().getStackTrace());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads 5 bytes and takes the BER length at offset in that reply. It sizes the whole object as
     * the bytes before offset, plus the length field, plus the value. It then reads the object in
     * 256-byte blocks with P1 = block number, dropping the two status bytes from each reply.
     * Offset 1 with header {t, 0x82, 0x01, 0x2C} gives 1 + 3 + 300 = 304 bytes: 256 from P1 0 and
     * 48 from P1 1.
     */
    public byte[] readBinaryFile(short offset) throws IOException {
        AppLogger.logEvent("", new Throwable().getStackTrace());
        byte[] header = readBinary((byte) 5);
        if (header == null || !hasLengthField(header, offset)) {
            return null;
        }
        short valueLength = parseLength(header, offset);
        if (valueLength < 0) {
            return null;
        }
        int total = offset + 1 + ((header[offset] & 128) != 0 ? header[offset] & 0x7F : 0) + valueLength;
        ByteBuffer buffer = ByteBuffer.allocate(total);
        short block = 0;
        for (int remaining = total; remaining > 0; remaining -= 256) {
            // Le 0 asks for 256 bytes, so 304 remaining gives 0, then 48.
            byte le = remaining >= 256 ? (byte) 0 : (byte) (remaining % 256);
            byte blockByte = (byte) block;
            AppLogger.logEvent("", new Throwable().getStackTrace());
            byte[] command = {0, -80, 0, 0};
            command[2] = blockByte;
            byte[] response = transmitCommand(command, le);
            // The read ends with null on a failed reply, on a reply without status bytes, or on
            // more data than the buffer has room for.
            if (response == null || response.length < 2 || response.length - 2 > buffer.remaining()) {
                return null;
            }
            buffer.put(Arrays.copyOfRange(response, 0, response.length - 2));
            block = (short) (block + 1);
        }
        return buffer.array();
    }
}
