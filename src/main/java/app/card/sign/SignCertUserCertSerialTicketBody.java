/*
 * Turns the stored map into ResultSignCertUserCertSerialTicket JSON for CertificateStatus.
 */
package app.card.sign;

import com.google.gson.Gson;
import com.welterel.idaasclient.ResultSignCertUserCertSerialTicket;

import java.util.Map;

public class SignCertUserCertSerialTicketBody implements CertificateStatus.ReceiptSource {
    public final Map values;

    public SignCertUserCertSerialTicketBody(ClientSession session, Map map) {
        this.values = map;
    }

    @Override // app.card.sign.CertificateStatus.ReceiptSource
    public String getReceiptCode() {
        // Every call creates a result object, loads it from values through set and serializes it
        // with Gson. The map is held by reference, so changes after construction are included.
        ResultSignCertUserCertSerialTicket resultSignCertUserCertSerialTicket = new ResultSignCertUserCertSerialTicket();
        resultSignCertUserCertSerialTicket.set(this.values);
        return new Gson().toJson(resultSignCertUserCertSerialTicket);
    }
}
