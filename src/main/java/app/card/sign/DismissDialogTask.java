/*
 * Dismisses the owner's reading dialog only if it is showing, and clears the flag in every case.
 */
package app.card.sign;

public class DismissDialogTask implements Runnable {
    public final CardReadActivity owner;

    public DismissDialogTask(CardReadActivity par) {
        this.owner = par;
    }

    public void run() {
        if (owner.showing) {
            owner.dialog.dismiss();
        }
        owner.showing = false;
    }
}
