/*
 * Holds the state shared by the card-reading dialog tasks: the host activity, the listener, the
 * current dialog and its showing flag. The texts at index 0 are used when reading starts and those
 * at index 1 while the card is being read; setShowing stores the flag and returns the same value.
 */
package app.card.sign;

import android.app.Activity;
import android.app.AlertDialog;

import androidx.appcompat.app.AppCompatActivity;

public class CardReadActivity extends AppCompatActivity {
    public CardReaderListener listener;
    public Activity activity;
    public AlertDialog dialog;
    public boolean showing;
    public String[] progressTitles = {"読み取り開始", "読込み中"};
    public String[] progressMessages = {"カードをかざしてください", "カードをかざしたままにしてください"};
    public String cancelLabel = "キャンセル";
    public CardReadActivity(Activity par, CardReaderListener listener) {
        this.activity = par;
        this.listener = listener;
        this.showing = false;
    }

    public static boolean setShowing(CardReadActivity owner, boolean showing) {
        owner.showing = showing;
        return showing;
    }

}
