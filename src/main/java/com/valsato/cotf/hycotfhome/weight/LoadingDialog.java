/*
 * Shows a centred loading dialog from the loading layout. Touching outside the dialog does not
 * cancel it, and the window padding is cleared so that the layout's own width and height apply.
 */
package com.valsato.cotf.hycotfhome.weight;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;

import com.valsato.cotf.hycotfhome.R;

public class LoadingDialog extends Dialog {


    public LoadingDialog(Context context) {
        // Theme id 0 makes Dialog use the default dialog theme from the context.
        this(context, 0);
    }

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading_layout);

        // 设置居中
        getWindow().getAttributes().gravity = Gravity.CENTER;

        // 设置填充，里面的view设置的宽和高才会生效
        getWindow().getDecorView().setPadding(0, 0, 0, 0);

        // 点击外部不可取消
        setCanceledOnTouchOutside(false);


    }

}
