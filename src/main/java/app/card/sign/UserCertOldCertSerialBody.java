/*
 * Turns the stored map into ResultUserCertOldCertSerial JSON for CertificateStatus.
 */
package app.card.sign;

import com.google.gson.Gson;
import com.welterel.idaasclient.ResultUserCertOldCertSerial;

import java.util.Map;

public class UserCertOldCertSerialBody implements CertificateStatus.ReceiptSource {
    public final Map values;

    public UserCertOldCertSerialBody(ApiCallRequest apiCallRequest, Map map) {
        this.values = map;
    }

    @Override // app.card.sign.CertificateStatus.ReceiptSource
    public String getReceiptCode() {
        // Each call fills a fresh result from values through set and returns Gson's JSON. The map
        // is kept by reference, so later edits show up.
        ResultUserCertOldCertSerial resultUserCertOldCertSerial = new ResultUserCertOldCertSerial();
        resultUserCertOldCertSerial.set(this.values);
        return new Gson().toJson(resultUserCertOldCertSerial);
    }
}
