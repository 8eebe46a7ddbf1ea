/*
 * Builds and shows the non-cancelable card-reading dialog, with a spinner, the owner's index-0
 * title and message, and a cancel button that calls the listener's cardReaderNegativeButton. The
 * dialog is then sized to 80% of the screen width and the owner is marked as showing. It creates
 * views, so it has to run on the UI thread.
 */
package app.card.sign;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.WindowManager;
import android.widget.ProgressBar;

public class ShowReadDialogTask implements Runnable {
    public final CardReadActivity owner;

    public ShowReadDialogTask(CardReadActivity par) {
        this.owner = par;
    }

    /*
    * カード読み取り中のダイアログを表示する
    * */
    public void run() {
        ProgressBar progressBar = new ProgressBar(owner.activity);
        progressBar.setPadding(0, 0, 0, 0);
        owner.dialog = new AlertDialog.Builder(owner.activity, 0)
                .setTitle(owner.progressTitles[0])
                .setMessage(owner.progressMessages[0])
                .setView(progressBar)
                .setNegativeButton(owner.cancelLabel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        owner.listener.cardReaderNegativeButton();
                    }
                })
                .setCancelable(false)
                .show();
        float widthPercent = 0.8f;
        // Activityの幅を取得
        int dialogW = (int) (owner.activity.getResources().getDisplayMetrics().widthPixels * widthPercent);
        WindowManager.LayoutParams par = owner.dialog.getWindow().getAttributes();
        par.width = dialogW;
        owner.dialog.getWindow().setAttributes(par);
        // The flag is set only after the dialog exists, so DismissDialogTask never dismisses a
        // dialog that has not been assigned.
        owner.showing = true;
    }
}
