/*
 * Stand-in for a device: a virtual individual-number IC card. It answers the ISO 7816-4 APDUs
 * that the SDK sends (SELECT by AID and EF, VERIFY, READ BINARY, COMPUTE DIGITAL SIGNATURE) from
 * files it builds from the values it is given, with PIN retry counters. CardIsoDep hands the
 * SDK's IsoDep calls to the card in the field.
 */
package stubs;

import android.nfc.TagLostException;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

public class VirtualCard {
    /** The card in the field, which CardIsoDep talks to. */
    public static volatile VirtualCard inField;

    public static final String JPKI_AP = "D392F000260100000001";
    public static final String TEXT_ENTRY_AP = "D3921000310001010408";
    public static final String CARD_FACE_AP = "D3921000310001010402";
    /** Subject attributes of a signature certificate: name, address, birthday, gender. */
    public static final ASN1ObjectIdentifier[] HOLDER = {BCStyle.CN, BCStyle.STREET, BCStyle.DATE_OF_BIRTH, BCStyle.GENDER};

    private static final class Ef {
        byte[] data;
        PrivateKey key;
        byte[] pin;
        int retries;
        int maxRetries;
        int pinFid = -1;
    }

    public final KeyPair userKeys;
    public final KeyPair signKeys;
    public final X509Certificate userCert;
    public final X509Certificate signCert;
    public final byte[] imageName;
    public final byte[] imageAddress;
    public final byte[] imageFace;
    public final byte[] imageIndividualNumber;
    /** After this many more APDUs the card is taken away (TagLostException); -1 keeps it. */
    public int apdusBeforeRemoval = -1;
    public int apduCount;

    private final Map<String, Map<Integer, Ef>> apps = new HashMap<>();
    private Map<Integer, Ef> currentDf;
    private Ef currentEf;
    private final Set<Ef> verified = new HashSet<>();

    /**
     * birthday and expireIn are yyyyMMdd; the card-face PIN is the birthday's yyMMdd, the expiry
     * year and the security code (14 digits); the individual-number PIN is the number.
     */
    public VirtualCard(String name, String address, String birthday, String gender, String individualNumber,
                       String expireIn, String securityCode, String userPin, String signPassword) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        userKeys = generator.generateKeyPair();
        signKeys = generator.generateKeyPair();
        userCert = certificate(new X500Name("CN=" + individualNumber.hashCode()), userKeys, 1001);
        X500NameBuilder holder = new X500NameBuilder();
        String[] values = {name, address, birthday, gender};
        for (int i = 0; i < HOLDER.length; i++) {
            holder.addRDN(HOLDER[i], new DERUTF8String(values[i]));
        }
        signCert = certificate(holder.build(), signKeys, 2002);
        imageName = image("name", name);
        imageAddress = image("address", address);
        imageFace = image("face", name);
        imageIndividualNumber = image("number", individualNumber);

        byte[] userPinBytes = userPin.getBytes(StandardCharsets.US_ASCII);
        Map<Integer, Ef> jpki = app(JPKI_AP);
        pin(jpki, 0x18, userPinBytes, 3);
        pin(jpki, 0x1B, signPassword.getBytes(StandardCharsets.US_ASCII), 5);
        file(jpki, 0x0A, 0x18, userCert.getEncoded());
        file(jpki, 0x01, 0x1B, signCert.getEncoded());
        file(jpki, 0x17, 0x18, null).key = userKeys.getPrivate();
        file(jpki, 0x1A, 0x1B, null).key = signKeys.getPrivate();

        Map<Integer, Ef> textEntry = app(TEXT_ENTRY_AP);
        pin(textEntry, 0x11, userPinBytes, 3);
        // 17 bytes, as readIndividualNumber reads them.
        file(textEntry, 0x01, 0x11, concat(new byte[] {(byte) 0xFF, 0x40, 0x0C}, ascii(individualNumber), new byte[2]));
        file(textEntry, 0x02, 0x11, tlv(0xFF20, concat(tlv(0xDF21, new byte[5]), tlv(0xDF22, utf8(name)),
                tlv(0xDF23, utf8(address)), tlv(0xDF24, ascii(birthday)), tlv(0xDF25, ascii(gender)))));

        Map<Integer, Ef> cardFace = app(CARD_FACE_AP);
        String facePin = birthday.substring(2) + expireIn.substring(0, 4) + securityCode;
        pin(cardFace, 0x12, ascii(facePin), 10);
        pin(cardFace, 0x13, ascii(individualNumber), 10);
        String authKey = Base64.getEncoder().encodeToString(userKeys.getPublic().getEncoded());
        file(cardFace, 0x02, 0x12, tlv(0xFF20, concat(tlv(0xDF21, new byte[5]), tlv(0xDF22, ascii(birthday)),
                tlv(0xDF23, ascii(gender)), tlv(0xDF24, ascii(authKey)), tlv(0xDF25, imageName),
                tlv(0xDF26, imageAddress), tlv(0xDF27, imageFace), tlv(0xDF28, new byte[2]),
                tlv(0xDF29, ascii(expireIn)), tlv(0xDF2A, ascii(securityCode)))));
        file(cardFace, 0x05, 0x13, tlv(0xFF40, concat(tlv(0xDF41, imageIndividualNumber),
                tlv(0xDF42, new byte[4]), tlv(0xDF43, new byte[4]))));
    }

    /** Answers one command APDU with its response data and status word. */
    public synchronized byte[] transceive(byte[] apdu) throws TagLostException {
        if (apdusBeforeRemoval == 0) {
            throw new TagLostException("Tag was lost.");
        }
        if (apdusBeforeRemoval > 0) {
            apdusBeforeRemoval--;
        }
        apduCount++;
        int ins = apdu[1] & 0xFF;
        int p1 = apdu[2] & 0xFF;
        int p2 = apdu[3] & 0xFF;
        switch (ins) {
            case 0xA4:
                return select(p1, body(apdu));
            case 0x20:
                return verify(body(apdu));
            case 0xB0: {
                if (currentEf == null || currentEf.data == null) {
                    return sw(0x6986);
                }
                if (!allowed(currentEf)) {
                    return sw(0x6982);
                }
                // P1 bit 8 is masked off, so P1 and P2 always form an offset; under ISO 7816-4, a
                // set bit 8 makes bits 5 to 1 of P1 a short EF identifier and P2 the offset.
                int offset = ((p1 & 0x7F) << 8) | p2;
                int le = apdu.length > 4 && apdu[4] != 0 ? apdu[4] & 0xFF : 256;
                if (offset > currentEf.data.length) {
                    return sw(0x6B00);
                }
                // 6282: the end of the file came before Le bytes were read.
                return concat(Arrays.copyOfRange(currentEf.data, offset, Math.min(offset + le, currentEf.data.length)),
                        sw(offset + le > currentEf.data.length ? 0x6282 : 0x9000));
            }
            case 0x2A:
                if ((apdu[0] & 0xFF) != 0x80 || p1 != 0x00) {
                    return sw(0x6A86);
                }
                if (currentEf == null || currentEf.key == null) {
                    return sw(0x6986);
                }
                if (!allowed(currentEf)) {
                    return sw(0x6982);
                }
                try {
                    Signature signature = Signature.getInstance("NONEwithRSA");
                    signature.initSign(currentEf.key);
                    signature.update(body(apdu));
                    return concat(signature.sign(), sw(0x9000));
                } catch (Exception e) {
                    return sw(0x6F00);
                }
            default:
                return sw(0x6D00);
        }
    }

    private byte[] select(int p1, byte[] id) {
        if (p1 == 0x04) {
            currentDf = apps.get(hex(id));
            currentEf = null;
            verified.clear();
            return sw(currentDf == null ? 0x6A82 : 0x9000);
        }
        // Any P1 other than 04 selects by a two-byte file identifier in the current application,
        // and no FCI is ever returned; ISO 7816-4 gives other P1 values other meanings and returns
        // FCI when P2 asks for it.
        Ef ef = currentDf == null || id.length != 2 ? null : currentDf.get(((id[0] & 0xFF) << 8) | (id[1] & 0xFF));
        if (ef == null) {
            return sw(0x6A82);
        }
        currentEf = ef;
        return sw(0x9000);
    }

    private byte[] verify(byte[] pin) {
        Ef ef = currentEf;
        if (ef == null || ef.pin == null) {
            return sw(0x6986);
        }
        if (ef.retries == 0) {
            return sw(0x6984);
        }
        // An empty VERIFY fails this comparison and costs a retry, while under ISO 7816-4 a VERIFY
        // without data only reports the retries left.
        if (Arrays.equals(pin, ef.pin)) {
            ef.retries = ef.maxRetries;
            verified.add(ef);
            return sw(0x9000);
        }
        ef.retries--;
        return sw(0x63C0 | ef.retries);
    }

    /** Retries left of a PIN EF of an application. */
    public int retriesLeft(String aid, int pinFid) {
        return apps.get(aid).get(pinFid).retries;
    }

    private boolean allowed(Ef ef) {
        if (ef.pinFid < 0) {
            return true;
        }
        Ef pinEf = currentDf.get(ef.pinFid);
        return verified.contains(pinEf);
    }

    private Map<Integer, Ef> app(String aid) {
        Map<Integer, Ef> files = new HashMap<>();
        apps.put(aid, files);
        return files;
    }

    private static void pin(Map<Integer, Ef> df, int fid, byte[] pin, int retries) {
        Ef ef = new Ef();
        ef.pin = pin;
        ef.retries = retries;
        ef.maxRetries = retries;
        df.put(fid, ef);
    }

    private static Ef file(Map<Integer, Ef> df, int fid, int pinFid, byte[] data) {
        Ef ef = new Ef();
        ef.data = data;
        ef.pinFid = pinFid;
        df.put(fid, ef);
        return ef;
    }

    private static X509Certificate certificate(X500Name subject, KeyPair keys, long serial) throws Exception {
        Date now = new Date();
        Date notAfter = new Date(now.getTime() + 5L * 365 * 24 * 3600 * 1000);
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new X500Name("CN=Virtual JPKI CA"),
                BigInteger.valueOf(serial), now, notAfter, subject, keys.getPublic());
        return new JcaX509CertificateConverter().getCertificate(
                builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
    }

    /** A placeholder image: the kind and the text, repeated to a few hundred bytes. */
    private static byte[] image(String kind, String text) {
        return utf8(("[" + kind + " image: " + text + "]").repeat(12));
    }

    /** BER-TLV with a two-byte tag and the shortest length form: xx, 81 xx or 82 xx xx. */
    static byte[] tlv(int tag, byte[] value) {
        byte[] length = value.length < 128 ? new byte[] {(byte) value.length}
                : value.length < 256 ? new byte[] {(byte) 0x81, (byte) value.length}
                : new byte[] {(byte) 0x82, (byte) (value.length >> 8), (byte) value.length};
        return concat(new byte[] {(byte) (tag >> 8), (byte) tag}, length, value);
    }

    static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.writeBytes(part);
        }
        return out.toByteArray();
    }

    private static byte[] body(byte[] apdu) {
        // Only short APDUs are parsed: an extended Lc, a 00 byte and then two length bytes, gives
        // an empty body here, unlike ISO 7816-4.
        return apdu.length > 5 ? Arrays.copyOfRange(apdu, 5, 5 + (apdu[4] & 0xFF)) : new byte[0];
    }

    private static byte[] sw(int sw) {
        return new byte[] {(byte) (sw >> 8), (byte) sw};
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }
}
