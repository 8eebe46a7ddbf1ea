/*
 * Shows the PIN or password entry dialog and checks its input. inputType picks one of four modes
 * (0–3), and configureInput turns a mode into a keyboard class and a length filter, storing the
 * max and min lengths that isInputValid later checks. getInputType works out the mode from a
 * request name and password index but does not store it, so a caller has to assign inputType
 * before showPasswordDialog. The "next" button passes the upper-cased text to the listener only
 * when it is valid, and cancel notifies the listener. passwordField is static, so every instance
 * shares the most recently created field.
 */
package app.card.sign;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

public class PasswordInputActivity extends Activity {
    public CardReaderListener listener;
    public Activity activity;
    public AlertDialog dialog;
    public static EditText passwordField;
    /**
     * The defaults (mode 0, max 4, min 0) match what configureInput sets for mode 0.
     */
    public int inputType;
    public int maxLength;
    public int minLength;

    public PasswordInputActivity(Activity par, CardReaderListener listener) {
        this.activity = par;
        this.listener = listener;
        this.inputType = 0;
        this.maxLength = 4;
        this.minLength = 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(0);
        passwordField = findViewById(0);
        // Sets up the field found in the layout with whatever mode inputType holds at this point.
        configureInput(passwordField);
    }

    // 要求の種類から入力の種類を得る
    public int getInputType(String requestType, int passwordIndex) {
        // A string switch on a null requestType throws NullPointerException. Any name not listed
        // gives mode 0.
        switch (requestType) {
            case "checkRevocationSignCerts":
            case "checkRevocationSignCertsTicket":
            case "checkOldCertSerialSignCert":
            case "checkOldCertSerialSignCertTicket":
            case "checkCertSerialSignCert":
            case "checkCertSerialSignCertTicket":
            case "SIGNATURE_DIGITAL_SIGNATURE":
                return 3;
            case "getCardFaceInfo":
            case "getCardFaceInfoTicket":
                return 1;
            case "getCardFaceInfoIndividualNumber":
            case "getCardFaceInfoIndividualNumberTicket":
                // The individual-number requests ask for two passwords: index 0 gives mode 1,
                // index 1 gives mode 2, and any other index falls back to mode 0.
                if (passwordIndex == 0) {
                    return 1;
                } else if (passwordIndex == 1) {
                    return 2;
                } else {
                    return 0;
                }
            default:
                return 0;
        }
    }

    // 入力する情報の種類に応じて設定を変える
    public final void configureInput(EditText field) {
        // Modes: 0 is a numeric password of up to 4 digits, 1 is numeric up to 14, 2 is numeric up
        // to 12, and 3 is a text password of 6 to 16 characters. Any other value leaves the field
        // and the stored lengths unchanged.
        switch (this.inputType) {
            case 0:
                field.setInputType(InputType.TYPE_CLASS_NUMBER |
                        InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                applyLengthLimits(field, 4, 0);
                break;
            case 1:
                field.setInputType(InputType.TYPE_CLASS_NUMBER |
                        InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                applyLengthLimits(field, 14, 0);
                break;
            case 2:
                field.setInputType(
                        InputType.TYPE_CLASS_NUMBER |
                                InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                applyLengthLimits(field, 12, 0);
                break;
            case 3:
                field.setInputType(
                        InputType.TYPE_CLASS_TEXT |
                                InputType.TYPE_TEXT_VARIATION_PASSWORD);
                applyLengthLimits(field, 16, 6);
                break;
        }
    }

    // 長さの制約を設定する
    public final void applyLengthLimits(EditText field, final int max, final int min) {
        // setFilters replaces every filter already on the field with this one length cap. The max
        // stops typing past that length, while the min is only stored for isInputValid.
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(max);
        field.setFilters(filterArray);
        this.maxLength = max;
        this.minLength = min;
    }

    /*
    パスワードを入力してくださいのダイアログ
     */
    public void showPasswordDialog() {
        // The dialog is built inside a task posted to the main looper, because Android views may
        // only be created and shown on the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                // パスワードを入力するテキストフィールドを準備する
                passwordField = new EditText(activity); // 入力フィールド
                passwordField.setSingleLine(true);  // １行のみ許可
                passwordField.setHint("");
                passwordField.setPadding(50, 0, 50, 0);
                // 自動的にフォーカスを当てる
                passwordField.requestFocus();
                configureInput(passwordField);

                // 入力フィールドの周りの外枠となるView
                FrameLayout container = new FrameLayout(activity);
                container.addView(passwordField);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(50, 0, 50, 0);
                container.setLayoutParams(params);

                // 外枠を載せるコンテナ
                FrameLayout outer = new FrameLayout(activity);
                outer.addView(container);

                // ダイアログ、入力フィールド、キャンセルボタンを配置する
                dialog = new AlertDialog.Builder(activity, 0)
                        .setTitle("パスワードを入力してください")
                        .setMessage("")
                        .setView(outer)
                        .setPositiveButton("次へ", null)
                        .setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                listener.passwordInputNegativeButton();
                            }
                        })
                        .setCancelable(false)
                        .create();

                /*
                * 次へボタン
                * */
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if(isInputValid(PasswordInputActivity.this, passwordField.getText().toString())){
                                    // Upper-casing changes only letters, which occur in mode 3,
                                    // and leaves digits unchanged.
                                    listener.passwordInputPositiveButton(passwordField.getText().toString().toUpperCase());
                                    dialog.dismiss();
                                }
                            }
                        });
                    }
                });
                dialog.show();
                float widthRatio = 1.0f;
                // Activityの幅を取得
                int dialogW = (int) (activity.getResources().getDisplayMetrics().widthPixels * widthRatio);
                WindowManager.LayoutParams par = dialog.getWindow().getAttributes();
                par.width = dialogW;
                dialog.getWindow().setAttributes(par);
                // Keeps the soft keyboard open while the dialog is shown.
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        });
    }

    /**
     * With minLength above zero, the input must be at least minLength long; otherwise it must be
     * at least maxLength long. For mode 0 (max 4, min 0), "123" fails and "1234" passes, and since
     * the filter caps typing at 4 the numeric modes in effect need the exact length. For mode 3
     * (16, 6), "abcdef" passes. An empty string fails in every mode.
     */
    public static boolean isInputValid(PasswordInputActivity owner, String inputPin) {
        return (!inputPin.equals("") && (owner.minLength > 0 ? inputPin.length() >= owner.minLength : inputPin.length() >= owner.maxLength));
    }

    /**
     * The dialog field is assigned inside showPasswordDialog's posted task, so that task has to
     * have run before this dismiss is posted.
     */
    public void dismissDialog() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                dialog.dismiss();
            }
        });
    }
}
