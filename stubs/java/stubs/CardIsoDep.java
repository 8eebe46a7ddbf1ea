/*
 * Stand-in for the card's radio link: a Robolectric shadow of android.nfc.tech.IsoDep that hands
 * each APDU the SDK sends to the VirtualCard in the field.
 */
package stubs;

import android.nfc.TagLostException;
import android.nfc.tech.IsoDep;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;

@Implements(IsoDep.class)
public class CardIsoDep extends ShadowIsoDep {

    @Implementation
    @Override
    protected byte[] transceive(byte[] data) throws IOException {
        // Unlike IsoDep, which talks to the tag by radio, APDUs go to VirtualCard.inField.
        VirtualCard card = VirtualCard.inField;
        if (card == null) {
            throw new TagLostException("Tag was lost.");
        }
        return card.transceive(data);
    }
}
