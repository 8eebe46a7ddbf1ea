/*
 * Turns the stored map into ResultSignCertOldCertSerialTicket JSON for CertificateStatus.
 */
package app.card.sign;

import com.google.gson.Gson;
import com.welterel.idaasclient.ResultSignCertOldCertSerialTicket;

import java.util.Map;

public class SignCertOldTicketBody implements CertificateStatus.ReceiptSource {
    public final Map values;

    public SignCertOldTicketBody(ClientSession session, Map map) {
        this.values = map;
    }

    @Override // app.card.sign.CertificateStatus.ReceiptSource
    public String getReceiptCode() {
        // A new result object is filled from values on every call, then converted with Gson.
        // Because the map is kept by reference, edits made after construction appear.
        ResultSignCertOldCertSerialTicket resultSignCertOldCertSerialTicket = new ResultSignCertOldCertSerialTicket();
        resultSignCertOldCertSerialTicket.set(this.values);
        return new Gson().toJson(resultSignCertOldCertSerialTicket);
    }
}
