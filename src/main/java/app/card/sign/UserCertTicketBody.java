/*
 * Turns the stored map into ResultUserCertTicket JSON for CertificateStatus.
 */
package app.card.sign;

import com.google.gson.Gson;
import com.welterel.idaasclient.ResultUserCertTicket;

import java.util.Map;

public class UserCertTicketBody implements CertificateStatus.ReceiptSource {
    public final Map values;

    public UserCertTicketBody(ApiCallRequest apiCallRequest, Map map) {
        this.values = map;
    }

    @Override // app.card.sign.CertificateStatus.ReceiptSource
    public String getReceiptCode() {
        // Builds a fresh result per call, fills it from values through set and returns Gson's
        // JSON. The map is kept by reference, so later changes count.
        ResultUserCertTicket resultUserCertTicket = new ResultUserCertTicket();
        resultUserCertTicket.set(this.values);
        return new Gson().toJson(resultUserCertTicket);
    }
}
