/*
 * Reads data from an NFC card and has it sign, by sending select, PIN-verify, read and
 * compute-signature commands through ApduCommands over a tag reader made by ReaderFactory. Each
 * public card operation takes the same path: select an application, select a PIN file, verify the
 * PIN, select a data or key file, then read or sign. The readers for basicInfo, numberImage and
 * cardFace first put a fresh holder in the field, then fetch the raw bytes and hand them to a
 * parse method whose callbacks write into that field, so the field must be set before parsing.
 * readCertificate and signDigest turn a type string into two-byte file ids and delegate to
 * readFileWithPin or signHash. Failures come back as null, and tag loss and other I/O errors are
 * logged rather than rethrown.
 */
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
     * All card access goes through apduCommands. Each public read or sign call selects its
     * application and file and verifies the PIN again, so no call relies on card state left by an
     * earlier one.
     */
    public ApduCommands apduCommands;
    /**
     * Built in the constructor and handed to apduCommands there.
     */
    public NfcTagReader tagReader;
    public ReaderFactory readerFactory;
    // 　初期化
    public CardReader(Context androidParent) {
        readerFactory = new ReaderFactory();
        // Created before apduCommands because the ApduCommands constructor takes it as an
        // argument.
        tagReader = readerFactory.createReader(0, androidParent);
        apduCommands = new ApduCommands(1, tagReader);
    }
    //署名
    public byte[] signHash(byte[] pinParam, byte[] pinFileId, byte[] keyFileId, byte algorithmId, byte[] hashData) {
        // Returns the signature without the trailing status bytes, or null if any step fails or
        // the tag is lost.
        byte[] signature = null;
        // Passes the current stack trace so the log can show which method was entered. Every
        // public card method here opens with the same call.
        AppLogger.logEvent("",new Throwable().getStackTrace());

        try {
            // The PIN file is selected and verified before the key file is selected, so the PIN
            // check comes before the signing key is chosen. Any null result stops the sequence at
            // once and returns null.
            byte[] selectedAppInfo = apduCommands.selectDedicatedFile(selectJpkiAppCommand);
            if (selectedAppInfo == null) return null;

            byte[] fileInfo = apduCommands.selectElementaryFile(pinFileId);
            if (fileInfo == null) return null;

            byte[] pinResult = apduCommands.verifyPin(pinParam);
            if (pinResult == null) return null;


            byte[] elementaryFileInfo = apduCommands.selectElementaryFile(keyFileId);
            if (elementaryFileInfo == null) return null;

            // hashData is run through apduCommands.sha256, and it is this digest, not the raw
            // input, that buildRequestData wraps for the compute step.
            byte[] sha256Digest = apduCommands.sha256(hashData);
            //ハッシュ失敗時的処理
            if (sha256Digest == null) return null;

            byte[] dataPart = ApduCommands.buildRequestData(sha256Digest);
            byte[] computeResp = apduCommands.computeSignature(dataPart, algorithmId);
            //コンピュート失敗時の処理
            if (computeResp == null) return null;
            //末尾2バイトのステータスワードを除いたものが署名
            signature = Arrays.copyOfRange(computeResp, 0, computeResp.length - 2);

        } catch (TagLostException e) {
            // TagLostException is a subclass of IOException, so this catch must come before the
            // general one or the code will not compile. signature is still null here, so the
            // method returns null.
            ClientUtils.logError("ES101",new Throwable().getStackTrace());
            e.printStackTrace();
        } catch (IOException e) {
            // Other I/O errors are logged under ES801 with the exception's class name, and the
            // method then falls through to return null.
            StackTraceElement[] stackTrace =(new Throwable().getStackTrace());
            String errorClass = e.getClass().getName();
            ClientUtils.logError("ES801","",errorClass,stackTrace);
            e.printStackTrace();
        }
        //署名結果の返却
        return signature;
    }

    // 基本4情報
    public ByteParts basicInfo;
    /**
     * Like basicInfo, these hold the result of the latest matching read. Each read replaces its
     * field with a new empty holder before it touches the card, so after a failed read the field
     * holds that empty or partly filled holder, not the earlier result.
     */
    public ByteHolder numberImage;
    public ByteRecord cardFace;

    // 基本4情報の読取
    public ByteParts readBasicInfo(byte[] pin) {
        AppLogger.logEvent("",new Throwable().getStackTrace());
        // readBasicInfo and readIndividualNumber use this same PIN file under the text-entry-assist
        // application. readCardFace and readIndividualNumberImage use other PIN files under the
        // card-face application.
        byte[] pinFileId = {0, 17};
        byte[] certFileId = {0, 2};
        // This is assigned before any card access because the callbacks in parseBasicInfo write
        // through this field.
        basicInfo = new ByteParts();
        try {
            if (apduCommands.selectDedicatedFile(selectEntryAssistAppCommand) == null) return null;
            if (apduCommands.selectElementaryFile(pinFileId) == null) return null;
            if (apduCommands.verifyPin(pin) == null) return null;
            if (apduCommands.selectElementaryFile(certFileId) == null) return null;
            byte[] responseData = apduCommands.readBinaryFile((short) 2);
            if (responseData == null) return null;
            // The parse returns nothing, and its values reach the caller only through basicInfo.
            parseBasicInfo(responseData);
        } catch (TagLostException e) {
            ClientUtils.logError("ES101",new Throwable().getStackTrace());
            e.printStackTrace();
            // The explicit null is needed here. Falling through would return the new, possibly
            // partly filled basicInfo.
            return null;
        } catch (IOException e) {
            StackTraceElement[] stackTrace =(new Throwable().getStackTrace());
            String errorClass = e.getClass().getName();
            ClientUtils.logError("ES801","",errorClass,stackTrace);
            e.printStackTrace();
            return null;
        }
        return basicInfo;
    }
    //個人番号画像の読取
    public ByteHolder readIndividualNumberImage(byte[] pin) {
        AppLogger.logEvent("",new Throwable().getStackTrace());
        // PIN file 0x0013 under the card-face application, while readCardFace verifies against
        // 0x0012 under the same application.
        byte[] pinFileId = {0, 19};
        byte[] infoFileId = {0, 5};
        // This must be set before parseIndividualNumberImage runs, since its DF 41 callback stores
        // into this field.
        numberImage = new ByteHolder();
        try {
            if (apduCommands.selectDedicatedFile(selectCardFaceAppCommand) == null) return null;
            if (apduCommands.selectElementaryFile(pinFileId) == null) return null;
            if (apduCommands.verifyPin(pin) == null) return null;
            if (apduCommands.selectElementaryFile(infoFileId) == null) return null;
            byte[] responseData = apduCommands.readBinaryFile((short) 2);
            if (responseData == null) return null;
            parseIndividualNumberImage(responseData);
        } catch (TagLostException e) {
            ClientUtils.logError("ES101",new Throwable().getStackTrace());
            e.printStackTrace();
            // The explicit null keeps a partly filled numberImage from being returned.
            return null;
        } catch (IOException e) {
            StackTraceElement[] stackTrace =(new Throwable().getStackTrace());
            String errorClass = e.getClass().getName();
            ClientUtils.logError("ES801","",errorClass,stackTrace);
            e.printStackTrace();
            return null;
        }
        return numberImage;
    }
    // 券面情報の読取
    public ByteRecord readCardFace(byte[] pin) {
        AppLogger.logEvent("",new Throwable().getStackTrace());
        // The certificate file id {0, 2} is the same one readBasicInfo reads, but here it is
        // selected under the card-face application.
        byte[] pinFileId = {0, 18};
        byte[] certFileId = {0, 2};
        // Set first because every storing callback in parseCardFace writes through cardFace.
        cardFace = new ByteRecord();
        try {
            if (apduCommands.selectDedicatedFile(selectCardFaceAppCommand) == null) return null;
            if (apduCommands.selectElementaryFile(pinFileId) == null) return null;
            if (apduCommands.verifyPin(pin) == null) return null;
            if (apduCommands.selectElementaryFile(certFileId) == null) return null;
            byte[] responseData = apduCommands.readBinaryFile((short) 2);
            if (responseData == null) return null;
            parseCardFace(responseData);
        } catch (TagLostException e) {
            ClientUtils.logError("ES101",new Throwable().getStackTrace());
            e.printStackTrace();
            // The explicit null keeps the fresh, possibly partly filled cardFace from reaching the
            // caller.
            return null;
        } catch (IOException e) {
            StackTraceElement[] stackTrace =(new Throwable().getStackTrace());
            String errorClass = e.getClass().getName();
            ClientUtils.logError("ES801","",errorClass,stackTrace);
            e.printStackTrace();
            return null;
        }
        return cardFace;
    }
    //個人番号の読取
    public byte[] readIndividualNumber(byte[] pin) {
        AppLogger.logEvent("",new Throwable().getStackTrace());
        // Same PIN file as readBasicInfo, under the same application, so one PIN serves both
        // reads.
        byte[] pinFileId = {0, 17};
        byte[] numberFileId = {0, 1};
        byte[] individualNumber = null;
        try {
            if (apduCommands.selectDedicatedFile(selectEntryAssistAppCommand) == null) return null;
            if (apduCommands.selectElementaryFile(pinFileId) == null) return null;
            if (apduCommands.verifyPin(pin) == null) return null;
            if (apduCommands.selectElementaryFile(numberFileId) == null) return null;
            // This uses readBinary with a byte argument instead of readBinaryFile, and the raw
            // response is sliced directly instead of being parsed.
            byte[] responseData = apduCommands.readBinary((byte) 0x11);
            if (responseData == null) return null;
            // A response of 15 or more bytes yields indexes 3 through 14, twelve bytes in all. For
            // a shorter one, copyOfRange pads the end with zero bytes, and one under 3 bytes
            // throws ArrayIndexOutOfBoundsException.
            individualNumber = Arrays.copyOfRange(responseData, 3, 15);
        } catch (TagLostException e) {
            // Both catches fall through to the return. individualNumber is still null then because
            // it is assigned only after the last card call.
            ClientUtils.logError("ES101",new Throwable().getStackTrace());
            e.printStackTrace();
        } catch (IOException e) {
            StackTraceElement[] stackTrace =(new Throwable().getStackTrace());
            String errorClass = e.getClass().getName();
            ClientUtils.logError("ES801","",errorClass,stackTrace);
            e.printStackTrace();
        }
        return individualNumber;
    }
    //PIN検証後のファイル読取
    public byte[] readFileWithPin(byte[] pin, byte[] dataFileId, byte[] pinFileId) {
        AppLogger.logEvent("",new Throwable().getStackTrace());
        // The caller supplies both file ids, and readCertificate is the caller here. The PIN file
        // is verified before the data file is selected, always under selectJpkiAppCommand.
        byte[] result = null;
        try {
            if (apduCommands.selectDedicatedFile(selectJpkiAppCommand) == null) return null;
            if (apduCommands.selectElementaryFile(pinFileId) == null) return null;
            if (apduCommands.verifyPin(pin) == null) return null;
            if (apduCommands.selectElementaryFile(dataFileId) == null) return null;
            result = apduCommands.readBinaryFile((short) 1);
            if (result == null) return null;
        } catch (TagLostException e) {
            // The catches fall through, and result is null because readBinaryFile is the only
            // assignment and comes last.
            ClientUtils.logError("ES101",new Throwable().getStackTrace());
            e.printStackTrace();
        } catch (IOException e) {
            StackTraceElement[] stackTrace =(new Throwable().getStackTrace());
            String errorClass = e.getClass().getName();
            ClientUtils.logError("ES801","",errorClass,stackTrace);
            e.printStackTrace();
        }
        return result;
    }

    // SELECT コマンド
    public byte[] selectJpkiAppCommand = new byte[] {
            (byte)0xD3, (byte)0x92, (byte)0xF0, 0x00, 0x26, 0x01, 0x00, 0x00, 0x00, 0x01
    };
    /**
     * Each of these arrays is passed whole to selectDedicatedFile. selectJpkiAppCommand serves
     * signHash and readFileWithPin, and this one serves readBasicInfo and readIndividualNumber.
     */
    public byte[] selectEntryAssistAppCommand = new byte[] {
            (byte)0xD3, (byte)0x92, 0x10, 0x00, 0x31, 0x00, 0x01, 0x01, 0x04, 0x08
    };
    /**
     * Serves readCardFace and readIndividualNumberImage. It matches selectEntryAssistAppCommand in
     * every byte but the last.
     */
    public byte[] selectCardFaceAppCommand = new byte[] {
            (byte)0xD3, (byte)0x92, 0x10, 0x00, 0x31, 0x00, 0x01, 0x01, 0x04, 0x02
    };

    /*基本4情報の解析
       TLV階層の各段階で残りデータがある場合のみ
       次の項目を読み取る
    */
    public final void parseBasicInfo(byte[] layerResponse) {
        // Each parseResponse result is passed on as the input to the next step, so the tags must
        // stay in this order. Once no bytes remain, the later steps are skipped and their fields
        // keep what they held. Empty input sets nothing.
        AppLogger.logEvent("",new Throwable().getStackTrace());
        // Reading length on a null argument throws NullPointerException, so callers check the read
        // result for null before parsing, as readBasicInfo does.
        if (layerResponse.length > 0) {
            // The FF 20 callback stores nothing, and only the returned remainder matters for the
            // next step.
            layerResponse = apduCommands.parseResponse(
                    layerResponse,(byte) 0xFF, (byte) 0x20, null,
                    new DataCallback() {
                        @Override
                        public void onData(byte[] data) {
                        }
                    }
            );
        }
        if (layerResponse.length > 0) {
            // DF 21 likewise only advances the input, and its callback is empty.
            layerResponse = apduCommands.parseResponse(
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
            // DF 22 through DF 25 fill name, address, birthday and gender in turn.
            layerResponse = apduCommands.parseResponse(
                    layerResponse,(byte) 0xDF, (byte) 0x22, 0x00,
                    new DataCallback() {
                        @Override
                        public void onData(byte[] data) {
                            basicInfo.name = data;
                        }
                    }
            );
        }
        if (layerResponse.length > 0) {
            layerResponse = apduCommands.parseResponse(
                    layerResponse,(byte) 0xDF, (byte) 0x23, 0x01,
                    new DataCallback() {
                        @Override
                        public void onData(byte[] data) {
                            basicInfo.address = data;
                        }
                    }
            );
        }
        if (layerResponse.length > 0) {
            layerResponse = apduCommands.parseResponse(
                    layerResponse,(byte) 0xDF, (byte) 0x24, 0x02,
                    new DataCallback() {
                        @Override
                        public void onData(byte[] data) {
                            basicInfo.birthday = data;
                        }
                    }
            );
        }
        if (layerResponse.length > 0) {
            // The last step's return value is not kept because no step follows it.
            apduCommands.parseResponse(
                    layerResponse,(byte) 0xDF, (byte) 0x25, 0x03,
                    new DataCallback() {
                        @Override
                        public void onData(byte[] data) {
                            basicInfo.gender = data;
                        }
                    }
            );
        }
    }

    //証明書種別ごとの読取
    public byte[] readCertificate(String certType, byte[] pin) {
        AppLogger.logEvent("",new Throwable().getStackTrace());
        byte[] response = null;
        // Each id is two bytes written by two puts, high byte first, and array() then returns the
        // filled backing array. For example, "Signing" gives certificate file {0x00, 0x01} and PIN
        // file {0x00, 0x1b}.
        ByteBuffer certFileBuffer = ByteBuffer.allocate(2);
        ByteBuffer pinFileBuffer = ByteBuffer.allocate(2);

        // A null certType throws NullPointerException at the switch. A string that matches no case
        // skips every branch and returns null without touching the card.
        switch (certType) {

            // User and SelfUser share PIN file 0x18, and Signing and SelfSigning share 0x1b.
            // Within each pair only the certificate file differs.
            case "User":
                certFileBuffer.put((byte)0x00); certFileBuffer.put((byte)0x0a);
                pinFileBuffer.put((byte)0x00); pinFileBuffer.put((byte)0x18);

                response = readFileWithPin(pin, certFileBuffer.array(), pinFileBuffer.array());
                break;

            case "SelfUser":
                certFileBuffer.put((byte)0x00); certFileBuffer.put((byte)0x0b);
                pinFileBuffer.put((byte)0x00); pinFileBuffer.put((byte)0x18);

                response = readFileWithPin(pin, certFileBuffer.array(), pinFileBuffer.array());
                break;

            case "Signing":
                certFileBuffer.put((byte)0x00); certFileBuffer.put((byte)0x01);
                pinFileBuffer.put((byte)0x00); pinFileBuffer.put((byte)0x1b);

                response = readFileWithPin(pin, certFileBuffer.array(), pinFileBuffer.array());
                break;

            case "SelfSigning":
                certFileBuffer.put((byte)0x00); certFileBuffer.put((byte)0x02);
                pinFileBuffer.put((byte)0x00); pinFileBuffer.put((byte)0x1b);

                response = readFileWithPin(pin, certFileBuffer.array(), pinFileBuffer.array());
                break;
        }

        return response;
    }

    //電子署名の署名
    public byte[] signDigest(byte[] pin, byte[] digest, String signatureType) {
        AppLogger.logEvent("",new Throwable().getStackTrace());
        // An unmatched signatureType leaves signature null and sends nothing to the card, while a
        // null one throws at equals.
        byte[] signature = null;
        ByteBuffer privKeyBuffer = ByteBuffer.allocate(2);
        ByteBuffer pinBuffer     = ByteBuffer.allocate(2);

        // 暗号認証
        if (signatureType.equals("UserDigitalSignature")) {
            // Key file 0x17 is paired with PIN file 0x18, the same PIN file readCertificate uses
            // for "User".
            privKeyBuffer.put((byte)0x00);
            privKeyBuffer.put((byte)0x17);  // 23: User証明書の秘密鍵

            pinBuffer.put((byte)0x00);
            pinBuffer.put((byte)0x18);  // 暗号認証PIN (24)

            // The algorithm byte is 0x80 here and 0x00 in the branch below.
            signature = signHash(pin, pinBuffer.array(), privKeyBuffer.array(), (byte)0x80, digest);
        }
        // 電子署名
        else if (signatureType.equals("SignatureDigitalSignature")) {
            // Key file 0x1a is paired with PIN file 0x1b, the PIN file readCertificate uses for
            // "Signing".
            privKeyBuffer.put((byte)0x00);
            privKeyBuffer.put((byte)0x1a);  // 26: Sign証明書の秘密鍵

            pinBuffer.put((byte)0x00);
            pinBuffer.put((byte)0x1b);  // 電子署名PIN (27)

            // 電子署名のアルゴリズムIDは0x00
            signature = signHash(pin, pinBuffer.array(), privKeyBuffer.array(), (byte)0x00, digest);
        }

        return signature;
    }

    // 個人番号画像の解析
    public final void parseIndividualNumberImage(byte[] layerResponse) {
        AppLogger.logEvent("",new Throwable().getStackTrace());
        // Only the DF 41 step stores anything, into numberImage.payload. FF 40, DF 42 and DF 43
        // are stepped over, and a null input throws at length.
        if (layerResponse.length > 0) {
            layerResponse = apduCommands.parseResponse(layerResponse, (byte) 0xFF, (byte) 0x40, null,
                    new DataCallback() {
                        @Override
                        public void onData(byte[] data) {
                        }
                    });
        }

        if (layerResponse.length > 0) {
            layerResponse = apduCommands.parseResponse(layerResponse, (byte) 0xDF, (byte) 0x41, 0,
                    new DataCallback() {
                        @Override
                        public void onData(byte[] data) {
                            numberImage.payload = data;
                        }
                    });
        }

        // Runs only if bytes remain after DF 41, and its callback keeps nothing.
        if (layerResponse.length > 0) {
            layerResponse = apduCommands.parseResponse(layerResponse, (byte) 0xDF, (byte) 0x42, 0,
                    new DataCallback() {
                        @Override
                        public void onData(byte[] data) {
                        }
                    });
        }

        if (layerResponse.length > 0) {
            layerResponse = apduCommands.parseResponse(layerResponse, (byte) 0xDF, (byte) 0x43, 0,
                    new DataCallback() {
                        @Override
                        public void onData(byte[] data) {
                        }
                    });
        }
    }

    //券面情報の解析
    public final void parseCardFace(byte[] layerResponse) {
        // FF 20, DF 21 and DF 28 are stepped over without storing. DF 22 to DF 27 fill birthday to
        // imageFace, DF 29 fills expireIn and DF 2A fills securityCode.
        AppLogger.logEvent("",new Throwable().getStackTrace());
        // A null argument throws at length, so readCardFace checks the read result for null before
        // calling this.
        if (layerResponse.length > 0) {
            layerResponse = apduCommands.parseResponse(layerResponse, (byte) 0xFF, (byte) 0x20, null,
                    new DataCallback() {
                        @Override
                        public void onData(byte[] data) {
                        }
                    });
        }

        if (layerResponse.length > 0) {
            layerResponse = apduCommands.parseResponse(layerResponse, (byte) 0xDF, (byte) 0x21, 0,
                    new DataCallback() {
                        @Override
                        public void onData(byte[] data) {
                        }
                    });
        }

        if (layerResponse.length > 0) {
            layerResponse = apduCommands.parseResponse(layerResponse, (byte) 0xDF, (byte) 0x22, 0,
                    new DataCallback() {
                        @Override
                        public void onData(byte[] data) {
                            cardFace.birthday = data;
                        }
                    });
        }

        if (layerResponse.length > 0) {
            layerResponse = apduCommands.parseResponse(layerResponse, (byte) 0xDF, (byte) 0x23, 0,
                    new DataCallback() {
                        @Override
                        public void onData(byte[] data) {
                            cardFace.gender = data;
                        }
                    });
        }

        if (layerResponse.length > 0) {
            layerResponse = apduCommands.parseResponse(layerResponse, (byte) 0xDF, (byte) 0x24, 0,
                    new DataCallback() {
                        @Override
                        public void onData(byte[] data) {
                            cardFace.publicKeyInternalAuthentication = data;
                        }
                    });
        }

        if (layerResponse.length > 0) {
            layerResponse = apduCommands.parseResponse(layerResponse, (byte) 0xDF, (byte) 0x25, 0,
                    new DataCallback() {
                        @Override
                        public void onData(byte[] data) {
                            cardFace.imageName = data;
                        }
                    });
        }

        if (layerResponse.length > 0) {
            layerResponse = apduCommands.parseResponse(layerResponse, (byte) 0xDF, (byte) 0x26, 0,
                    new DataCallback() {
                        @Override
                        public void onData(byte[] data) {
                            cardFace.imageAddress = data;
                        }
                    });
        }

        if (layerResponse.length > 0) {
            layerResponse = apduCommands.parseResponse(layerResponse, (byte) 0xDF, (byte) 0x27, 0,
                    new DataCallback() {
                        @Override
                        public void onData(byte[] data) {
                            cardFace.imageFace = data;
                        }
                    });
        }

        if (layerResponse.length > 0) {
            // DF 28 is consumed and dropped so that the DF 29 step starts on the bytes that follow
            // it.
            layerResponse = apduCommands.parseResponse(layerResponse, (byte) 0xDF, (byte) 0x28, 0,
                    new DataCallback() {
                        @Override
                        public void onData(byte[] data) {
                        }
                    });
        }

        if (layerResponse.length > 0) {
            layerResponse = apduCommands.parseResponse(layerResponse, (byte) 0xDF, (byte) 0x29, 0,
                    new DataCallback() {
                        @Override
                        public void onData(byte[] data) {
                            cardFace.expireIn = data;
                        }
                    });
        }

        if (layerResponse.length > 0) {
            // Final step. If the input ran out earlier, this and any skipped fields keep the
            // values the fresh holder from readCardFace started with.
            layerResponse = apduCommands.parseResponse(layerResponse, (byte) 0xDF, (byte) 0x2A, 0,
                    new DataCallback() {
                        @Override
                        public void onData(byte[] data) {
                            cardFace.securityCode = data;
                        }
                    });
        }
    }
} //CardReader クラスの終わり
