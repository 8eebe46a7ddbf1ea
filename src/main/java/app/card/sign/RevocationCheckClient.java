/*
 * Sends certificate revocation-check requests and returns the parsed JSON answer. checkRevocation
 * maps a request kind to an endpoint path and calls sendEncryptedRequest. That method encrypts the
 * payload with AES-CBC under a new random key and IV, encrypts the AES key with an RSA public key
 * read from the app settings saved in SharedPreferences, and posts the three Base64 values with a
 * bearer token. The values from the most recent call stay in the three fields, which each request
 * overwrites.
 */
package app.card.sign;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.welterel.idaasclient.AppSettingsDetailInfo;
import com.welterel.idaasclient.HttpConnection;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class RevocationCheckClient extends HttpConnection {
    public String encryptedCert;
    public String encodedIv;
    public String encryptedCertKey;

    /**
     * The scope, token and API key are fields inherited from HttpConnection; the scope is always
     * "jpki_sign" for this client.
     */
    public RevocationCheckClient(String token, String apiKey) {
        this.scope = "jpki_sign";
        this.token = token;
        this.apiKey = apiKey;
    }

    // 失効チェックのリクエストを処理する
    public Map checkRevocation(String kind, byte[] parameters, XpkiApiClient client) {
        AppLogger.logEvent("", new Throwable().getStackTrace());

        String content = null;

        try {
            // kind must not be null, because a string switch on null throws NullPointerException.
            switch (kind) {
                case "checkUserCertsRevocation":
                    content = this.sendEncryptedRequest(parameters, client, "jpki/user-certs/revocation/check");
                    break;
                case "checkSignCertsRevocation":
                    content = this.sendEncryptedRequest(parameters, client, "jpki/sign-certs/revocation/check");
                    break;
                case "checkOldCertSerialUserCert":
                    content = this.sendEncryptedRequest(parameters, client, "jpki/user-certs/revocation/check/old-cert-serial");
                    break;
                case "checkOldCertSerialSignCert":
                    content = this.sendEncryptedRequest(parameters, client, "jpki/sign-certs/revocation/check/old-cert-serial");
                    break;
                case "checkCertSerialUserCert":
                    content = this.sendEncryptedRequest(parameters, client, "jpki/user-certs/revocation/check/sign-cert-serial");
                    break;
                case "checkCertSerialSignCert":
                    content = this.sendEncryptedRequest(parameters, client, "jpki/sign-certs/revocation/check/user-cert-serial");
                    break;
                // An unknown kind is logged as "No request" and returns null without any network
                // call.
                default:
                    AppLogger.logEvent("No request", new Throwable().getStackTrace());
                    return null;
            }
            // The response body is parsed as a JSON object into a raw Map.
            return ClientUtils.fromJson(content, Map.class);
        } catch (IOException e) {
            ClientUtils.logError("ES801", "", e.getClass().getName(), new Throwable().getStackTrace());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds the body {certKey, certIv, cert}, with each value Base64-encoded, and posts it with a
     * bearer token. If encryption throws (as it does with no public key), the error is logged and
     * nothing is sent: the answer is null.
     */
    public final String sendEncryptedRequest(byte[] params, XpkiApiClient client, String method) throws IOException {
        AppLogger.logEvent("", new Throwable().getStackTrace());
        Map<String, String> headers = getHeaders();
        String responseText;
        // Both headers are written into the map returned by the inherited getHeaders before the
        // post.
        headers.put("Content-Type", "application/json");
        headers.put("Authorization", "Bearer " + getToken());
        String requestData;
        String url;
        AppLogger.logEvent("", new Throwable().getStackTrace());
        // AES-CBC needs a 16-byte IV, and the key length selects the AES variant, so 32
        // single-byte characters give a 256-bit key.
        String iv = ClientUtils.randomAlphanumeric(16);
        String aesKey = ClientUtils.randomAlphanumeric(32);
        AppLogger.logEvent("", new Throwable().getStackTrace());

        // アプリ設定に保存されたRSA公開鍵を読み出す
        Context context = AppSettingsStore.appContext;
        RSAPublicKey publicKey = null;
        SharedPreferences preferences = context != null ? context.getSharedPreferences("DataStore", Context.MODE_PRIVATE) : null;
        Gson gson = new Gson();
        // "Nothing" is the value getString returns when no settings were saved, and in that case
        // settings and rsaCert end up null.
        String settingsJson = preferences.getString("app_settings_detail", "Nothing");
        AppSettingsDetailInfo settings;
        if (!settingsJson.equals("Nothing")) {
            settings = gson.fromJson(settingsJson, AppSettingsDetailInfo.class);
        } else {
            settings = null;
        }
        String rsaCert = settings != null ? settings.rsa_cert : null;
        AppLogger.logEvent("", new Throwable().getStackTrace());
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            // A missing rsa_cert is sent to the same catch as a malformed key, which leaves
            // publicKey null.
            if (rsaCert == null) {
                throw new InvalidKeySpecException("no rsa_cert in the stored settings");
            }
            // Removing the PEM header, footer and newlines leaves the Base64 of the DER key, which
            // X509EncodedKeySpec expects.
            byte[] keyBytes = ClientUtils.decodeBase64(rsaCert.replace("-----BEGIN PUBLIC KEY-----", "")
                    .replace("-----END PUBLIC KEY-----", "").replace("\n", ""));
            publicKey = (RSAPublicKey) keyFactory.generatePublic(new X509EncodedKeySpec(keyBytes));
        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
            ClientUtils.logError("ES801", "", e.getClass().getName(), new Throwable().getStackTrace());
            e.printStackTrace();
        }

        // 証明書をAESで暗号化し、AES鍵をRSA公開鍵で暗号化する
        try {
            // The payload is encrypted with the random key, the IV is Base64-encoded as it is, and
            // the key itself is wrapped with RSA.
            this.encryptedCert = bytesToText(aesEncrypt(params, aesKey.getBytes(), iv.getBytes()));
            this.encodedIv = bytesToText(iv.getBytes());
            this.encryptedCertKey = bytesToText(rsaEncrypt(aesKey.getBytes(), publicKey));
        } catch (NoSuchAlgorithmException | InvalidKeyException | InvalidAlgorithmParameterException
                | NoSuchPaddingException | BadPaddingException | IllegalBlockSizeException
                | NoSuchProviderException e) {
            ClientUtils.logError("ES801", "", e.getClass().getName(), new Throwable().getStackTrace());
            e.printStackTrace();
            return null;
        }

        // certKey carries the RSA-wrapped AES key, certIv the IV and cert the AES ciphertext.
        requestData = "{\"certKey\":\"" + this.encryptedCertKey + "\",\"certIv\":\"" + this.encodedIv + "\",\"cert\":\"" + this.encryptedCert + "\"}";
        // The endpoint is the fixed API base with the method path appended, for example
        // "jpki/sign-certs/revocation/check".
        url = "https://dev.api.example/v1/api/" + method;

        responseText = this.httpPost(url, "UTF-8", headers, requestData);
        return responseText;
    }


    /**
     * PKCS5 padding always adds 1 to 16 bytes to reach a multiple of 16, so 20 input bytes give 32
     * output bytes and 32 give 48. A key that is not 16, 24 or 32 bytes long throws
     * InvalidKeyException.
     */
    public final byte[] aesEncrypt(byte[] contents, byte[] key, byte[] iv)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {

        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");

        IvParameterSpec ivParameter = new IvParameterSpec(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivParameter);

        return cipher.doFinal(contents);
    }

    /**
     * Needs the "BC" provider to be registered, or NoSuchProviderException is thrown. With PKCS#1
     * v1.5 padding the plaintext may be at most the key size in bytes minus 11, which is 245 bytes
     * for a 2048-bit key and far more than the 32-byte AES key.
     */
    public final byte[] rsaEncrypt(byte[] contents, RSAPublicKey key)
            throws InvalidKeyException, NoSuchAlgorithmException,
            NoSuchProviderException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {

        Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding", "BC");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(contents);
    }

    /**
     * Base64 output is ASCII only, so turning it into a String with the default charset keeps
     * exactly the encoded text.
     */
    public final String bytesToText(byte[] data) {
        byte[] encData = ClientUtils.encodeBase64(data);
        return new String(encData);
    }

}
