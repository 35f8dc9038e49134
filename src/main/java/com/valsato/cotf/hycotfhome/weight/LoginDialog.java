/*
 * Asks for a password in a centred dialog. Confirming compares the typed text with
 * Consts.Default_Password. On a match it posts EventBusLogin(1) on the default EventBus, clears
 * the field and closes the dialog; otherwise it shows an error toast and stays open. Cancel clears
 * the field and closes. The views and listeners are wired in onCreate, so they exist only once the
 * dialog has been created.
 */
package com.valsato.cotf.hycotfhome.weight;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.valsato.cotf.hycotfhome.R;
import com.valsato.cotf.hycotfhome.bean.EventBusLogin;
import com.valsato.cotf.hycotfhome.consts.Consts;

import org.greenrobot.eventbus.EventBus;

public class LoginDialog extends Dialog {



    private EditText editText;
    private Button btnDetermine;
    public LoginDialog(Context context) {
        this(context, 0);
    }

    public LoginDialog(Context context, int themeResId) {
        super(context, themeResId);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_login_layout);

        // 设置居中
        getWindow().getAttributes().gravity = Gravity.CENTER;

        // 设置填充，里面的view设置的宽和高才会生效
        getWindow().getDecorView().setPadding(0, 0, 0, 0);

        // 点击外部不可取消
        setCanceledOnTouchOutside(false);


        // Must follow setContentView, since findViewById searches the layout inflated there.
        initViews();
    }

    private void initViews() {
        editText = findViewById(R.id.edit_password);
        btnDetermine = findViewById(R.id.btn_login_determine);
        btnDetermine.setText(getContext().getResources().getString(R.string.login_determine));
        btnDetermine.setOnClickListener(v -> {

            // Exact, case-sensitive comparison with no trimming, so a trailing space makes the
            // password wrong.
            if(TextUtils.equals(editText.getText().toString(),Consts.Default_Password)){
                EventBus.getDefault().post(new EventBusLogin(1));
                // The field is cleared before dismissing so that a reopened dialog does not still
                // show the last typed password.
                editText.setText("");
                dismiss();
            }else{
                Toast.makeText(getContext(),getContext().getResources().getString(R.string.input_password_error),Toast.LENGTH_LONG).show();
            }

        });
        findViewById(R.id.btn_login_cancel).setOnClickListener(v ->{
            editText.setText("");
            dismiss();
        });



    }
}
