/*
 * Changes the reading dialog to the index-1 title and message; the dialog has to have been shown
 * first.
 */
package app.card.sign;

public class UpdateDialogTextTask implements Runnable {
    public final CardReadActivity owner;

    public UpdateDialogTextTask(CardReadActivity par) {
        this.owner = par;
    }

    public void run() {
        owner.dialog.setTitle(owner.progressTitles[1]);
        owner.dialog.setMessage(owner.progressMessages[1]);
    }
}
