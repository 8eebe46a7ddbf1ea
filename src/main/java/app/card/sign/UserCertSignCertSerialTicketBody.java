/*
 * Turns the stored map into ResultUserCertSignCertSerialTicket JSON for CertificateStatus.
 */
package app.card.sign;

import com.google.gson.Gson;
import com.welterel.idaasclient.ResultUserCertSignCertSerialTicket;

import java.util.Map;

public class UserCertSignCertSerialTicketBody implements CertificateStatus.ReceiptSource {
    public final Map values;

    public UserCertSignCertSerialTicketBody(ApiCallRequest apiCallRequest, Map map) {
        this.values = map;
    }

    @Override // app.card.sign.CertificateStatus.ReceiptSource
    public String getReceiptCode() {
        // On every call a new result object is filled from values through set and serialized with
        // Gson. Since the map is shared rather than copied, changes made after construction
        // appear.
        ResultUserCertSignCertSerialTicket resultUserCertSignCertSerialTicket = new ResultUserCertSignCertSerialTicket();
        resultUserCertSignCertSerialTicket.set(this.values);
        return new Gson().toJson(resultUserCertSignCertSerialTicket);
    }
}
