/*
 * Lets the user set the dialing interval either as a fixed number of seconds or as a min/max
 * range, saves the choice through PrefsUtils, and writes a summary into the caller's TextView. The
 * constructor builds the dialog at once, and loadSettings fills the fields from stored values;
 * show2 only displays it. The positive button's click handler is attached in the show listener, so
 * a failed check keeps the dialog open instead of it closing on every click. The stored keys are
 * call_interval_type (0 fixed, 1 random), call_interval, call_seek_bar_min and call_seek_bar_max.
 */
package com.calnozo.call.zone.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.calnozo.call.R;
import com.calnozo.call.app.PrefsUtils;

public class CallIntervalDialog {
    private Context context;
    private AlertDialog dialog;
    private RadioGroup rgMode;
    private View llCustom, llRandom;
    private EditText etCustom, etMin, etMax;
    /**
     * A label owned by the caller; updateIntervalText overwrites it after each successful save.
     */
    private TextView tvInterval;

    public CallIntervalDialog(Context context, TextView tvInterval) {
        this.context = context;
        this.tvInterval = tvInterval;
        buildDialog();
    }

    private void buildDialog() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_call_interval, null);

        rgMode = view.findViewById(R.id.rg_mode);
        llCustom = view.findViewById(R.id.ll_custom);
        llRandom = view.findViewById(R.id.ll_random);
        etCustom = view.findViewById(R.id.et_custom);
        etMin = view.findViewById(R.id.et_min);
        etMax = view.findViewById(R.id.et_max);

        loadSettings();

        // 创建 Dialog（不立即设置按钮监听）
        dialog = new AlertDialog.Builder(context)
                .setTitle("设置拨号间隔")
                .setView(view)
                .setPositiveButton("确定", null) // 先不设置
                .setNegativeButton("取消", null)
                .create();

        // 在 Dialog 显示后获取 positive Button 并设置点击逻辑
        dialog.setOnShowListener(di -> {
            // getButton only returns the button once the dialog is shown, which is why the handler
            // is attached here rather than in the builder.
            Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(v -> {
                // Any non-negative result (0 for fixed, 1 for random) counts as success; -1 keeps
                // the dialog up while the toast explains the input problem.
                if (saveIntervalSettings()>=0) {
                    updateIntervalText();
                    dialog.dismiss();
                }
                // 校验失败则不关闭 Dialog
            });
        });
    }

    /**
     * Returns 0 after saving a fixed interval and 1 after saving a range. Returns -1 for empty,
     * non-numeric or inverted input, or when no mode is checked.
     */
    private int saveIntervalSettings() {
        int checkedId = rgMode.getCheckedRadioButtonId();
        if (checkedId == R.id.rb_custom) {
            String val = etCustom.getText().toString().trim();
            if (TextUtils.isEmpty(val)) {
                Toast.makeText(context, "请输入秒数", Toast.LENGTH_SHORT).show();
                return -1;
            }
            try {
                // The type is stored before parsing, so input such as "abc" still leaves type 0
                // saved alongside the previous call_interval.
                PrefsUtils.getDefault().putInt2("call_interval_type", 0);
                // Values beyond int range, such as "99999999999", throw and land in the catch; a
                // value like "-5" parses and is stored.
                int result = Integer.parseInt(val);
                PrefsUtils.getDefault().putInt2("call_interval", result);

                return 0;
            } catch (NumberFormatException e) {
                Toast.makeText(context, "请输入有效的数字", Toast.LENGTH_SHORT).show();
                return -1;
            }
        } else if (checkedId == R.id.rb_random) {
            String minStr = etMin.getText().toString().trim();
            String maxStr = etMax.getText().toString().trim();
            if (TextUtils.isEmpty(minStr) || TextUtils.isEmpty(maxStr)) {
                Toast.makeText(context, "请输入随机范围", Toast.LENGTH_SHORT).show();
                return -1;
            }
            try {
                int min = Integer.parseInt(minStr);
                int max = Integer.parseInt(maxStr);
                // Equal bounds pass, so 5 and 5 store the range 5~5; min 30 with max 5 is rejected
                // and nothing is written.
                if (min > max) {
                    Toast.makeText(context, "最小值不能大于最大值", Toast.LENGTH_SHORT).show();
                    return -1;
                }
                PrefsUtils.getDefault().putInt2("call_seek_bar_min", min);
                PrefsUtils.getDefault().putInt2("call_seek_bar_max", max);
                // In this branch the type is written last, after both bounds, so a rejected range
                // leaves every key unchanged.
                PrefsUtils.getDefault().putInt2("call_interval_type", 1);

                return 1;
            } catch (NumberFormatException e) {
                Toast.makeText(context, "请输入有效的数字", Toast.LENGTH_SHORT).show();
                return -1;
            }
        }
        return -1;
    }

    private void loadSettings() {
        // When nothing is stored, the defaults are fixed mode, 10 seconds, and a range of 5 to 30.
        int type = PrefsUtils.getDefault().getInt("call_interval_type", 0); // 0=固定,1=随机
        int interval = PrefsUtils.getDefault().getInt("call_interval", 10);
        int min = PrefsUtils.getDefault().getInt("call_seek_bar_min", 5);
        int max = PrefsUtils.getDefault().getInt("call_seek_bar_max", 30);

        if (type == 1) {
            rgMode.check(R.id.rb_random);
            llCustom.setVisibility(View.GONE);
            llRandom.setVisibility(View.VISIBLE);
        } else {
            rgMode.check(R.id.rb_custom);
            llCustom.setVisibility(View.VISIBLE);
            llRandom.setVisibility(View.GONE);
        }

        // All three fields are filled whatever the mode, so switching the radio button shows the
        // stored values for the other mode.
        etCustom.setText(String.valueOf(interval));
        etMin.setText(String.valueOf(min));
        etMax.setText(String.valueOf(max));

        // The listener is attached after check(), so the initial visibility comes from the branch
        // above and not from this callback.
        rgMode.setOnCheckedChangeListener((group, checkedId) -> {
            llCustom.setVisibility(checkedId == R.id.rb_custom ? View.VISIBLE : View.GONE);
            llRandom.setVisibility(checkedId == R.id.rb_random ? View.VISIBLE : View.GONE);
        });
    }

    private void updateIntervalText() {
        int interval = PrefsUtils.getDefault().getInt("call_interval", 10);
        // These fallbacks apply only when the keys are absent; a successful save in random mode
        // has already written both bounds.
        int min = PrefsUtils.getDefault().getInt("call_seek_bar_min", 0);
        int max = PrefsUtils.getDefault().getInt("call_seek_bar_max", 10);
        int type = PrefsUtils.getDefault().getInt("call_interval_type", 0);

        // For example, type 0 with interval 15 shows "15秒", and type 1 with 5 and 30 shows
        // "5~30秒".
        if (type == 0) {
            tvInterval.setText(interval + "秒");
        } else {
            tvInterval.setText(min + "~" + max + "秒");
        }
    }

    public void show2() {
        // The dialog is built only once, in the constructor, so repeated calls reshow the same
        // fields with whatever text the user last left in them.
        dialog.show();
    }
}
