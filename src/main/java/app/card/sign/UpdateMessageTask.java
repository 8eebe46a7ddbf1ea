/*
 * Replaces the message text of the password dialog, which has to have been created by
 * showPasswordDialog first.
 */
package app.card.sign;

public class UpdateMessageTask implements Runnable {
    public final PasswordInputActivity activity;
    public final String message;

    public UpdateMessageTask(PasswordInputActivity a, String msg) {
        this.activity = a;
        this.message = msg;
    }

    public void run() {
        this.activity.dialog.setMessage(this.message);
    }
}
