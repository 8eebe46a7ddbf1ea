/*
 * Turns the stored map into ResultUserCertSignCertSerial JSON for CertificateStatus.
 */
package app.card.sign;

import com.google.gson.Gson;
import com.welterel.idaasclient.ResultUserCertSignCertSerial;

import java.util.Map;

public class UserCertSignCertSerialBody implements CertificateStatus.ReceiptSource {
    public final Map values;

    public UserCertSignCertSerialBody(ApiCallRequest apiCallRequest, Map map) {
        this.values = map;
    }

    @Override // app.card.sign.CertificateStatus.ReceiptSource
    public String getReceiptCode() {
        // Each call builds a new result, loads values into it through set and converts it with
        // Gson. The map is held by reference, so later edits are reflected.
        ResultUserCertSignCertSerial resultUserCertSignCertSerial = new ResultUserCertSignCertSerial();
        resultUserCertSignCertSerial.set(this.values);
        return new Gson().toJson(resultUserCertSignCertSerial);
    }
}
