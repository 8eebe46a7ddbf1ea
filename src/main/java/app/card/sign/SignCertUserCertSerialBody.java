/*
 * Turns the stored map into ResultSignCertUserCertSerial JSON for CertificateStatus.
 */
package app.card.sign;

import com.google.gson.Gson;
import com.welterel.idaasclient.ResultSignCertUserCertSerial;

import java.util.Map;

public class SignCertUserCertSerialBody implements CertificateStatus.ReceiptSource {
    public final Map values;

    public SignCertUserCertSerialBody(ClientSession session, Map map) {
        this.values = map;
    }

    @Override // app.card.sign.CertificateStatus.ReceiptSource
    public String getReceiptCode() {
        // Builds a fresh result on each call, copies values in through set, and returns Gson's
        // JSON. The map is not copied, so later changes count.
        ResultSignCertUserCertSerial resultSignCertUserCertSerial = new ResultSignCertUserCertSerial();
        resultSignCertUserCertSerial.set(this.values);
        return new Gson().toJson(resultSignCertUserCertSerial);
    }
}
