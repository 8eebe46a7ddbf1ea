package app.card.sign;

import android.content.Context;
import android.nfc.TagLostException;

import app.card.sign.ApduCommands.DataCallback;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

// ============================================================================
// カード読取
// ============================================================================

public class CardReader {

    /**
     * All card access goes through secureChannel. Each public read or sign call selects its
     * application and file and verifies the PIN again, so no call relies on card state left by an
     * earlier one.
     */
    public ApduCommands secureChannel;
    public NfcTagReader cardSession;
    public ReaderFactory nfcAdapter;
    // 　初期化
    public CardReader(Context androidParent) {
        // Built in this order because the command layer wraps the reader session created on the
        // line before it.
        nfcAdapter = new ReaderFactory();
        cardSession = nfcAdapter.createReader(0, androidParent);
        secureChannel = new ApduCommands(1, cardSession);
    }
    //署名
    public byte[] signHash(byte[] pinParam, byte[] keyFileId, byte[] signFileId, byte algorithmId, byte[] hashData) {
        // Returns the signature without the trailing status bytes, or null if any step fails or
        // the tag is lost. By position, the second argument is the file selected before PIN
        // verification and the third the file selected after it.
        byte[] RsaSha256signature = null;
        // A fresh Throwable's stack trace starts at this method, so the logged trace begins here.
        AppLogger.logEvent("",new Throwable().getStackTrace());

        try {
            // Steps run in a fixed order: application, PIN file, PIN verification, key file,
            // digest, then signing. The first null result ends the call with null.
            byte[] selectedAppInfo = secureChannel.selectDedicatedFile(selectUserAppCommand);
            if (selectedAppInfo == null) return null;

            byte[] fileInfo = secureChannel.selectElementaryFile(keyFileId);
            if (fileInfo == null) return null;

            byte[] VerifyClientPin = secureChannel.verifyPin(pinParam);
            if (VerifyClientPin == null) return null;


            byte[] elementaryFileInfo = secureChannel.selectElementaryFile(signFileId);
            if (elementaryFileInfo == null) return null;

            byte[] sha256Digest = secureChannel.sha256(hashData);
            //ハッシュ失敗時的処理
            if (sha256Digest == null) return null;

            byte[] dataPart = ApduCommands.buildRequestData(sha256Digest);
            // computeResp must hold at least the two status bytes. For example, a 258-byte
            // response yields a 256-byte signature.
            byte[] computeResp = secureChannel.computeSignature(dataPart, algorithmId);
            //コンピュート失敗時の処理
            if (computeResp == null) return null;
            //末尾2バイトのステータスワードを除いたものが署名
            RsaSha256signature = Arrays.copyOfRange(computeResp, 0, computeResp.length - 2);

        } catch (TagLostException e) {
            // This catch must stay ahead of the IOException one. TagLostException is an
            // IOException subtype, so swapping the two would not compile.
            ClientUtils.logError("ES101",new Throwable().getStackTrace());
            e.printStackTrace();
        } catch (IOException e) {
            // The logged trace is taken here at the catch site, so only the exception's class name
            // records the failure itself.
            StackTraceElement[] WriteLastTrace =(new Throwable().getStackTrace());
            String errorClass = e.getClass().getName();
            ClientUtils.logError("ES801","",errorClass,WriteLastTrace);
            e.printStackTrace();
        }
        //署名結果の返却
        return RsaSha256signature;
    }

    // 電子証明書
    public ByteParts userCerts;
    /**
     * Each read call replaces these fields, and the parse callbacks fill them in. After a failed
     * read a field can still hold a new, partly filled instance, even though the method returned
     * null.
     */
    public ByteHolder signerInfo;
    public ByteRecord signCerts;

    // 電子証明書の読み取り
    public ByteParts readUserCerts(byte[] pin) {
        AppLogger.logEvent("",new Throwable().getStackTrace());
        // readUserCerts and readCardId use this same PIN file under the user-file application.
        // readSignCerts and readSignerInfo use other PIN files under the sign-file application.
        byte[] pinFileId = {0, 17};
        byte[] certFileId = {0, 2};
        // Must be assigned before parsing, because the parse callbacks write into this field.
        userCerts = new ByteParts();
        try {
            if (secureChannel.selectDedicatedFile(selectUserFileCommand) == null) return null;
            if (secureChannel.selectElementaryFile(pinFileId) == null) return null;
            if (secureChannel.verifyPin(pin) == null) return null;
            if (secureChannel.selectElementaryFile(certFileId) == null) return null;
            byte[] responseData = secureChannel.readBinaryFile((short) 2);
            if (responseData == null) return null;
            parseUserCerts(responseData);
        } catch (TagLostException e) {
            ClientUtils.logError("ES101",new Throwable().getStackTrace());
            e.printStackTrace();
            // The explicit null is needed here. Falling through would return the new, possibly
            // partly filled userCerts.
            return null;
        } catch (IOException e) {
            StackTraceElement[] WriteLastTrace =(new Throwable().getStackTrace());
            String errorClass = e.getClass().getName();
            ClientUtils.logError("ES801","",errorClass,WriteLastTrace);
            e.printStackTrace();
            return null;
        }
        return userCerts;
    }
    //署名鍵情報の読取
    public ByteHolder readSignerInfo(byte[] pin) {
        AppLogger.logEvent("",new Throwable().getStackTrace());
        byte[] pinFileId = {0, 19};
        byte[] infoFileId = {0, 5};
        // Assigned before parsing, because the DF 41 callback writes into this field.
        signerInfo = new ByteHolder();
        try {
            if (secureChannel.selectDedicatedFile(selectSignFileCommand) == null) return null;
            if (secureChannel.selectElementaryFile(pinFileId) == null) return null;
            if (secureChannel.verifyPin(pin) == null) return null;
            if (secureChannel.selectElementaryFile(infoFileId) == null) return null;
            byte[] responseData = secureChannel.readBinaryFile((short) 2);
            if (responseData == null) return null;
            parseSignerInfo(responseData);
        } catch (TagLostException e) {
            ClientUtils.logError("ES101",new Throwable().getStackTrace());
            e.printStackTrace();
            // The explicit null keeps a partly filled signerInfo from being returned.
            return null;
        } catch (IOException e) {
            StackTraceElement[] WriteLastTrace =(new Throwable().getStackTrace());
            String errorClass = e.getClass().getName();
            ClientUtils.logError("ES801","",errorClass,WriteLastTrace);
            e.printStackTrace();
            return null;
        }
        return signerInfo;
    }
    // 署名証明書の読取
    public ByteRecord readSignCerts(byte[] pin) {
        AppLogger.logEvent("",new Throwable().getStackTrace());
        byte[] pinFileId = {0, 18};
        byte[] certFileId = {0, 2};
        // Assigned before parsing, because the parse callbacks write into this field.
        signCerts = new ByteRecord();
        try {
            if (secureChannel.selectDedicatedFile(selectSignFileCommand) == null) return null;
            if (secureChannel.selectElementaryFile(pinFileId) == null) return null;
            if (secureChannel.verifyPin(pin) == null) return null;
            if (secureChannel.selectElementaryFile(certFileId) == null) return null;
            byte[] responseData = secureChannel.readBinaryFile((short) 2);
            if (responseData == null) return null;
            parseSignCerts(responseData);
        } catch (TagLostException e) {
            ClientUtils.logError("ES101",new Throwable().getStackTrace());
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            StackTraceElement[] WriteLastTrace =(new Throwable().getStackTrace());
            String errorClass = e.getClass().getName();
            ClientUtils.logError("ES801","",errorClass,WriteLastTrace);
            e.printStackTrace();
            return null;
        }
        return signCerts;
    }
    //カードIDの読取
    public byte[] readCardId(byte[] pin) {
        // Returns 12 bytes taken from the record, or null on failure or a lost tag.
        AppLogger.logEvent("",new Throwable().getStackTrace());
        byte[] pinFileId = {0, 17};
        byte[] recordIndex = {0, 1};
        byte[] cardId = null;
        try {
            if (secureChannel.selectDedicatedFile(selectUserFileCommand) == null) return null;
            if (secureChannel.selectElementaryFile(pinFileId) == null) return null;
            if (secureChannel.verifyPin(pin) == null) return null;
            if (secureChannel.selectElementaryFile(recordIndex) == null) return null;
            byte[] responseData = secureChannel.readRecord((byte) 0x11);
            // The ID is bytes 3 to 14. For example, a 20-byte record gives indexes 3..14, which is
            // 12 bytes. A record shorter than 15 bytes is zero-padded to 12, and one shorter than
            // 3 throws.
            if (responseData == null) return null;
            cardId = Arrays.copyOfRange(responseData, 3, 15);
        } catch (TagLostException e) {
            ClientUtils.logError("ES101",new Throwable().getStackTrace());
            e.printStackTrace();
        } catch (IOException e) {
            StackTraceElement[] WriteLastTrace =(new Throwable().getStackTrace());
            String errorClass = e.getClass().getName();
            ClientUtils.logError("ES801","",errorClass,WriteLastTrace);
            e.printStackTrace();
        }
        return cardId;
    }
    //PIN検証後のファイル読取
    public byte[] verifyCardPin(byte[] pin, byte[] dataFileId, byte[] pinFileId) {
        // Reads dataFileId only after the PIN in pinFileId has been verified, under the same
        // application that signHash selects. Returns the raw read, or null.
        AppLogger.logEvent("",new Throwable().getStackTrace());
        byte[] result = null;
        try {
            if (secureChannel.selectDedicatedFile(selectUserAppCommand) == null) return null;
            if (secureChannel.selectElementaryFile(pinFileId) == null) return null;
            if (secureChannel.verifyPin(pin) == null) return null;
            if (secureChannel.selectElementaryFile(dataFileId) == null) return null;
            result = secureChannel.readBinaryFile((short) 1);
            if (result == null) return null;
        } catch (TagLostException e) {
            ClientUtils.logError("ES101",new Throwable().getStackTrace());
            e.printStackTrace();
        } catch (IOException e) {
            StackTraceElement[] WriteLastTrace =(new Throwable().getStackTrace());
            String errorClass = e.getClass().getName();
            ClientUtils.logError("ES801","",errorClass,WriteLastTrace);
            e.printStackTrace();
        }
        return result;
    }

    // SELECT コマンド
    public byte[] selectUserAppCommand = new byte[] {
            (byte)0xD3, (byte)0x92, (byte)0xF0, 0x00, 0x26, 0x01, 0x00, 0x00, 0x00, 0x01
    };
    /**
     * This array and the next differ only in their last byte. Each read picks its application by
     * which array it passes.
     */
    public byte[] selectUserFileCommand = new byte[] {
            (byte)0xD3, (byte)0x92, 0x10, 0x00, 0x31, 0x00, 0x01, 0x01, 0x04, 0x08
    };
    public byte[] selectSignFileCommand = new byte[] {
            (byte)0xD3, (byte)0x92, 0x10, 0x00, 0x31, 0x00, 0x01, 0x01, 0x04, 0x02
    };

    /*電子証明書の読取
       TLV階層の各段階で残りデータがある場合のみ
       次の項目を読み取る
    */
    public final void parseUserCerts(byte[] layerResponse) {
        // Each parseResponse result is passed on as the input to the next step, so the tags must
        // stay in this order. Once no bytes remain, the later steps are skipped and their parts
        // stay null. Empty input sets nothing.
        AppLogger.logEvent("",new Throwable().getStackTrace());
        if (layerResponse.length > 0) {
            // The FF 20 and DF 21 entries are only stepped over, and their callbacks keep nothing.
            layerResponse = secureChannel.parseResponse(
                    layerResponse,(byte) 0xFF, (byte) 0x20, null,
                    new DataCallback() {
                        @Override
                        public void onData(byte[] data) {
                        }
                    }
            );
        }
        if (layerResponse.length > 0) {
            layerResponse = secureChannel.parseResponse(
                    layerResponse,(byte) 0xDF, (byte) 0x21, 0x05,
                    new DataCallback() {
                        @Override
                        public void onData(byte[] data) {
                        }
                    }
            );
        }
        // 各項目のデータ読み取り
        if (layerResponse.length > 0) {
            layerResponse = secureChannel.parseResponse(
                    layerResponse,(byte) 0xDF, (byte) 0x22, 0x00,
                    new DataCallback() {
                        @Override
                        public void onData(byte[] data) {
                            userCerts.part1 = data;
                        }
                    }
            );
        }
        if (layerResponse.length > 0) {
            layerResponse = secureChannel.parseResponse(
                    layerResponse,(byte) 0xDF, (byte) 0x23, 0x01,
                    new DataCallback() {
                        @Override
                        public void onData(byte[] data) {
                            userCerts.part2 = data;
                        }
                    }
            );
        }
        if (layerResponse.length > 0) {
            layerResponse = secureChannel.parseResponse(
                    layerResponse,(byte) 0xDF, (byte) 0x24, 0x02,
                    new DataCallback() {
                        @Override
                        public void onData(byte[] data) {
                            userCerts.part3 = data;
                        }
                    }
            );
        }
        if (layerResponse.length > 0) {
            // The bytes left after DF 25 are not kept.
            secureChannel.parseResponse(
                    layerResponse,(byte) 0xDF, (byte) 0x25, 0x03,
                    new DataCallback() {
                        @Override
                        public void onData(byte[] data) {
                            userCerts.part4 = data;
                        }
                    }
            );
        }
    }

    //証明書種別ごとの読取
    public byte[] signByType(String certType, byte[] pin) {
        // An unknown certType returns null without touching the card. A null certType throws
        // NullPointerException from the String switch.
        AppLogger.logEvent("",new Throwable().getStackTrace());
        byte[] response = null;
        // allocate(2) followed by exactly two puts fills each buffer, and array() returns both
        // bytes whatever the position.
        ByteBuffer pinBuffer = ByteBuffer.allocate(2);
        ByteBuffer fileIdBuffer = ByteBuffer.allocate(2);

        switch (certType) {

            case "User":
                // User and SelfUser share one file and differ only in the other. Signing and
                // SelfSigning work the same way.
                pinBuffer.put((byte)0x00); pinBuffer.put((byte)0x0a);
                fileIdBuffer.put((byte)0x00); fileIdBuffer.put((byte)0x18);

                // By position, pinBuffer goes in as dataFileId and fileIdBuffer as pinFileId.
                response = verifyCardPin(pin, pinBuffer.array(), fileIdBuffer.array());
                break;

            case "SelfUser":
                pinBuffer.put((byte)0x00); pinBuffer.put((byte)0x0b);
                fileIdBuffer.put((byte)0x00); fileIdBuffer.put((byte)0x18);

                response = verifyCardPin(pin, pinBuffer.array(), fileIdBuffer.array());
                break;

            case "Signing":
                pinBuffer.put((byte)0x00); pinBuffer.put((byte)0x01);
                fileIdBuffer.put((byte)0x00); fileIdBuffer.put((byte)0x1b);

                response = verifyCardPin(pin, pinBuffer.array(), fileIdBuffer.array());
                break;

            case "SelfSigning":
                pinBuffer.put((byte)0x00); pinBuffer.put((byte)0x02);
                fileIdBuffer.put((byte)0x00); fileIdBuffer.put((byte)0x1b);

                response = verifyCardPin(pin, pinBuffer.array(), fileIdBuffer.array());
                break;
        }

        return response;
    }

    //電子署名の署名
    public byte[] signDigest(byte[] pin, byte[] digest, String signatureType) {
        // An unknown signatureType returns null without touching the card. A null signatureType
        // throws NullPointerException.
        AppLogger.logEvent("",new Throwable().getStackTrace());
        byte[] signature = null;
        ByteBuffer privKeyBuffer = ByteBuffer.allocate(2);
        ByteBuffer pinBuffer     = ByteBuffer.allocate(2);

        // 暗号認証
        if (signatureType.equals("UserDigitalSignature")) {
            privKeyBuffer.put((byte)0x00);
            privKeyBuffer.put((byte)0x17);  // 23: User証明書の秘密鍵

            pinBuffer.put((byte)0x00);
            pinBuffer.put((byte)0x18);  // 暗号認証PIN (24)

            // By position, pinBuffer is the file selected before PIN verification and
            // privKeyBuffer the file selected after it. The algorithm byte is 0x80 here and 0x00
            // in the branch below.
            signature = signHash(pin, pinBuffer.array(), privKeyBuffer.array(), (byte)0x80, digest);
        }
        // 電子署名
        else if (signatureType.equals("SignatureDigitalSignature")) {
            privKeyBuffer.put((byte)0x00);
            privKeyBuffer.put((byte)0x1a);  // 26: Sign証明書の秘密鍵

            pinBuffer.put((byte)0x00);
            pinBuffer.put((byte)0x1b);  // 電子署名PIN (27)

            // 電子署名のアルゴリズムIDは0x00
            signature = signHash(pin, pinBuffer.array(), privKeyBuffer.array(), (byte)0x00, digest);
        }

        return signature;
    }

    // 署名鍵情報の読み取り
    public final void parseSignerInfo(byte[] layerResponse) {
        // Only DF 41 is stored. FF 40, DF 42 and DF 43 are read past so that the remaining bytes
        // move forward, and their callbacks store nothing.
        AppLogger.logEvent("",new Throwable().getStackTrace());
        if (layerResponse.length > 0) {
            layerResponse = secureChannel.parseResponse(layerResponse, (byte) 0xFF, (byte) 0x40, null,
                    new DataCallback() {
                        @Override
                        public void onData(byte[] data) {
                        }
                    });
        }

        if (layerResponse.length > 0) {
            layerResponse = secureChannel.parseResponse(layerResponse, (byte) 0xDF, (byte) 0x41, new Integer(0),
                    new DataCallback() {
                        @Override
                        public void onData(byte[] data) {
                            signerInfo.payload = data;
                        }
                    });
        }

        if (layerResponse.length > 0) {
            layerResponse = secureChannel.parseResponse(layerResponse, (byte) 0xDF, (byte) 0x42, new Integer(0),
                    new DataCallback() {
                        @Override
                        public void onData(byte[] data) {
                            signerInfo.getClass();
                        }
                    });
        }

        if (layerResponse.length > 0) {
            layerResponse = secureChannel.parseResponse(layerResponse, (byte) 0xDF, (byte) 0x43, new Integer(0),
                    new DataCallback() {
                        @Override
                        public void onData(byte[] data) {
                            signerInfo.getClass();
                        }
                    });
        }
    }

    //署名書証明書の読取
    public final void parseSignCerts(byte[] layerResponse) {
        // FF 20, DF 21 and DF 28 are stepped over without storing. From DF 28 on, part numbers no
        // longer follow tag numbers: DF 29 fills part7 and DF 2A fills part8.
        AppLogger.logEvent("",new Throwable().getStackTrace());
        if (layerResponse.length > 0) {
            layerResponse = secureChannel.parseResponse(layerResponse, (byte) 0xFF, (byte) 0x20, null,
                    new DataCallback() {
                        @Override
                        public void onData(byte[] data) {
                        }
                    });
        }

        if (layerResponse.length > 0) {
            layerResponse = secureChannel.parseResponse(layerResponse, (byte) 0xDF, (byte) 0x21, new Integer(0),
                    new DataCallback() {
                        @Override
                        public void onData(byte[] data) {
                            signCerts.getClass();
                        }
                    });
        }

        if (layerResponse.length > 0) {
            layerResponse = secureChannel.parseResponse(layerResponse, (byte) 0xDF, (byte) 0x22, new Integer(0),
                    new DataCallback() {
                        @Override
                        public void onData(byte[] data) {
                            signCerts.part1 = data;
                        }
                    });
        }

        if (layerResponse.length > 0) {
            layerResponse = secureChannel.parseResponse(layerResponse, (byte) 0xDF, (byte) 0x23, new Integer(0),
                    new DataCallback() {
                        @Override
                        public void onData(byte[] data) {
                            signCerts.part2 = data;
                        }
                    });
        }

        if (layerResponse.length > 0) {
            layerResponse = secureChannel.parseResponse(layerResponse, (byte) 0xDF, (byte) 0x24, new Integer(0),
                    new DataCallback() {
                        @Override
                        public void onData(byte[] data) {
                            signCerts.part3 = data;
                        }
                    });
        }

        if (layerResponse.length > 0) {
            layerResponse = secureChannel.parseResponse(layerResponse, (byte) 0xDF, (byte) 0x25, new Integer(0),
                    new DataCallback() {
                        @Override
                        public void onData(byte[] data) {
                            signCerts.part4 = data;
                        }
                    });
        }

        if (layerResponse.length > 0) {
            layerResponse = secureChannel.parseResponse(layerResponse, (byte) 0xDF, (byte) 0x26, new Integer(0),
                    new DataCallback() {
                        @Override
                        public void onData(byte[] data) {
                            signCerts.part5 = data;
                        }
                    });
        }

        if (layerResponse.length > 0) {
            layerResponse = secureChannel.parseResponse(layerResponse, (byte) 0xDF, (byte) 0x27, new Integer(0),
                    new DataCallback() {
                        @Override
                        public void onData(byte[] data) {
                            signCerts.part6 = data;
                        }
                    });
        }

        if (layerResponse.length > 0) {
            // Read past only, so that DF 29 starts at the right offset.
            layerResponse = secureChannel.parseResponse(layerResponse, (byte) 0xDF, (byte) 0x28, new Integer(0),
                    new DataCallback() {
                        @Override
                        public void onData(byte[] data) {
                            signCerts.getClass();
                        }
                    });
        }

        if (layerResponse.length > 0) {
            layerResponse = secureChannel.parseResponse(layerResponse, (byte) 0xDF, (byte) 0x29, new Integer(0),
                    new DataCallback() {
                        @Override
                        public void onData(byte[] data) {
                            signCerts.part7 = data;
                        }
                    });
        }

        if (layerResponse.length > 0) {
            layerResponse = secureChannel.parseResponse(layerResponse, (byte) 0xDF, (byte) 0x2A, new Integer(0),
                    new DataCallback() {
                        @Override
                        public void onData(byte[] data) {
                            signCerts.part8 = data;
                        }
                    });
        }
    }
} //CardReader クラスの終わり
