/*
 * Shows a banner dialog pinned near the top of the screen that displays a permission name, and it
 * does not close on an outside touch. showPermissionPrompt fills in the text and shows the dialog;
 * dismissFloatingWindow closes it.
 */
package test.liruimin.utils.permission;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import test.liruimin.utils.R;

public class TopDialog extends Dialog {

    private Context context;

    public TopDialog(Context context) {
        super(context, R.style.TopDialogStyle);
        this.context = context;
        // init runs in the constructor, so the layout is already set before showPermissionPrompt
        // looks up its TextView.
        init();
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_top, null);
        setContentView(view);

        // 设置窗口位置和宽度
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.TOP;
        // With gravity TOP, y is an offset in pixels down from the top edge.
        params.y = 120;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);

        setCanceledOnTouchOutside(false);
    }
    public void dismissFloatingWindow() {
        dismiss();
    }
    public void showPermissionPrompt(String permissionName) {
        // The view lookup repeats on every call, so the prompt can be re-shown with a different
        // name.
        TextView textView = findViewById(R.id.permissionNameTextView);
        textView.setText(permissionName);
        show();
    }
}
