/*
 * Turns the stored map into ResultUserCertOldCertSerialTicket JSON for CertificateStatus.
 */
package app.card.sign;

import com.google.gson.Gson;
import com.welterel.idaasclient.ResultUserCertOldCertSerialTicket;

import java.util.Map;

public class UserCertOldCertSerialTicketBody implements CertificateStatus.ReceiptSource {
    public final Map values;

    public UserCertOldCertSerialTicketBody(ApiCallRequest apiCallRequest, Map map) {
        this.values = map;
    }

    @Override // app.card.sign.CertificateStatus.ReceiptSource
    public String getReceiptCode() {
        // A fresh result is filled from values on every call and serialized with Gson. Because
        // only a reference to the map is kept, changes made after construction appear in the
        // output.
        ResultUserCertOldCertSerialTicket resultUserCertOldCertSerialTicket = new ResultUserCertOldCertSerialTicket();
        resultUserCertOldCertSerialTicket.set(this.values);
        return new Gson().toJson(resultUserCertOldCertSerialTicket);
    }
}
