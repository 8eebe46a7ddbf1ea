/*
 * Turns the stored map into ResultSignCertOldCertSerial JSON for CertificateStatus.
 */
package app.card.sign;

import com.google.gson.Gson;
import com.welterel.idaasclient.ResultSignCertOldCertSerial;

import java.util.Map;

public class SignCertOldSerialBody implements CertificateStatus.ReceiptSource {
    public final Map values;

    public SignCertOldSerialBody(ClientSession session, Map map) {
        this.values = map;
    }

    @Override // app.card.sign.CertificateStatus.ReceiptSource
    public String getReceiptCode() {
        // Each call builds a fresh result, fills it through set and serializes it with Gson. The
        // map is held by reference, so later changes show up.
        ResultSignCertOldCertSerial resultSignCertOldCertSerial = new ResultSignCertOldCertSerial();
        resultSignCertOldCertSerial.set(this.values);
        return new Gson().toJson(resultSignCertOldCertSerial);
    }
}
