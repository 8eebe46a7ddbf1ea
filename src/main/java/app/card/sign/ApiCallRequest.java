package app.card.sign;

/**
 * Passes the card, user and sign certificate statuses to CertificateStatus unchanged.
 */
public class ApiCallRequest extends CertificateStatus {

    public ApiCallRequest(String cardCertificateStatus, String userCertificateStatus, String signCertificateStatus) {
        super(cardCertificateStatus, userCertificateStatus, signCertificateStatus);
    }

}
