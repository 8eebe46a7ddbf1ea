/*
 * Holds a map and, on request, copies it into a ResultSignCert with set and serializes that object
 * to JSON with Gson. The session argument is not stored.
 */
package app.card.sign;

import app.card.sign.CertificateStatus.ReceiptSource;
import com.google.gson.Gson;
import com.welterel.idaasclient.ResultSignCert;

import java.util.Map;

// クライアント署名用ペイロード作成
public class SignCertPayload implements ReceiptSource {

    public final Map signCertData;

    public SignCertPayload(ClientSession session,Map data) {
        // The map is kept by reference, so changes made to it before getReceiptCode show up in the
        // JSON.
        this.signCertData = data;
    }

    @Override
    public String getReceiptCode() {
        // 1. SDKのレスポンスオブジェクトに値をセット
        ResultSignCert result = new ResultSignCert();
        result.set(signCertData);

        // 2. Gsonを使って「自動的にJSON」に変換
        Gson gson = new Gson();

        return gson.toJson(result);
    }
}
