/*
 * Turns the stored map into ResultUserCert JSON for CertificateStatus.
 */
package app.card.sign;

import com.google.gson.Gson;
import com.welterel.idaasclient.ResultUserCert;

import java.util.Map;

public class UserCertBody implements CertificateStatus.ReceiptSource {
    public final Map values;

    public UserCertBody(ApiCallRequest apiCallRequest, Map map) {
        this.values = map;
    }

    @Override // app.card.sign.CertificateStatus.ReceiptSource
    public String getReceiptCode() {
        // Builds a new result per call from values, then serializes it with Gson. The map is
        // shared, not copied.
        ResultUserCert resultUserCert = new ResultUserCert();
        resultUserCert.set(this.values);
        return new Gson().toJson(resultUserCert);
    }
}
