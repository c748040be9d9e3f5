package com.dorvetec.ohbike.activity;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.dorvetec.ohbike.util.SPUtils;
import com.ohbike.dorvetec.R;

/**
 * The tutorial, in a dialog that its button closes. Shown on the first launch only, and when the
 * page opens it again.
 */
public class GuideDialog extends Dialog {

    private GuideDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.guide_dialog_layout);
        findViewById(R.id.guide_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public static GuideDialog getGuideDialog(Context context, boolean isFirstEnter) {
        if (isFirstEnter) {
            SPUtils.put(context, "isFirstEnter", false);
        }
        return new GuideDialog(context);
    }
}
