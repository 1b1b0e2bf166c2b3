/*
 * Hosts the call settings screen built from the call_setting preference XML, and wires up a
 * floating-window switch, an auto-speaker switch and a numeric day-count field. Both switch
 * listeners return false, so a tap never stores a value by itself. The fragment sets the
 * floating-window state only after the overlay permission outcome is known. The speaker switch is
 * re-read from AutoSpeakerState on every onResume, after the user returns from the accessibility
 * screen. The fragment registers with the default EventBus at the end of onCreatePreferences, and
 * on destroy posts a sticky "setting" message before unregistering.
 */
package com.calnozo.call.zone.cursor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.permission.PermissionLists;
import com.calnozo.call.R;
import com.calnozo.call.zone.service.AutoSpeakerState;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import test.liruimin.utils.bean.EventBusMsgBean;

public class CallSettingFragment extends PreferenceFragmentCompat {
    SwitchPreferenceCompat pref_window;
    SwitchPreferenceCompat pref_speaker;


    /**
     * Turns the switch on and posts the integer 0 on the default EventBus; the already-granted
     * path and the granted permission callback both end here.
     */
    private void onFloatingWindowEnabled() {
        pref_window.setChecked(true);
        EventBus.getDefault().post(0);
    }
    private void enableFloatingWindow() {

        // When overlay permission is already held, no system screen opens; otherwise the switch
        // keeps its old state until XXPermissions reports a result.
        if (Settings.canDrawOverlays(this.getActivity())) {
            onFloatingWindowEnabled();
        } else {
            ToastUtils.showLong(getResources().getString(R.string.app_name) + "需要取得权限以使用悬浮窗");
            XXPermissions.startPermissionActivity(this, PermissionLists.getSystemAlertWindowPermission(), new OnPermissionCallback() {
                @Override
                public void onResult(List grantedList, List deniedList) {
                    // Only a grant of the system-alert-window permission counts as success; any
                    // other result unchecks the switch, and no event is posted.
                    if (grantedList.contains(PermissionLists.getSystemAlertWindowPermission())) {
                        onFloatingWindowEnabled();
                    } else {
                        ToastUtils.showLong("未获得悬浮窗权限");
                        pref_window.setChecked(false);
                    }
                }
            });
        }
    }

    /**
     * Unchecks the switch and posts the integer 1; no permission is withdrawn here.
     */
    private void disableFloatingWindow() {
        pref_window.setChecked(false);
        EventBus.getDefault().post(1);
    }

    /**
     * 打开系统“无障碍”设置界面
     */
    public void openAccessibilitySettings() {
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        // Nothing flips the speaker switch at this point; onResume re-reads AutoSpeakerState once
        // the user comes back from this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEventBus(EventBusMsgBean msg) {
    }
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.call_setting, rootKey);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity() );

        // 获取悬浮窗开关
        pref_window = findPreference("pref_key_floating_window");
        pref_window.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if((boolean)newValue) {
                    enableFloatingWindow();
                } else {
                    disableFloatingWindow();
                }
                // Returning false rejects the change, so the framework does not persist it; the
                // checked state comes only from setChecked in the enable and disable helpers.
                return false;
            }
        });

        // 获取外放模式开关
        pref_speaker = findPreference("pref_key_auto_speaker");
        // 检测外放模式是否已开启
        boolean enabled = AutoSpeakerState.isEnabled(getActivity());
        pref_speaker.setChecked(enabled);
        pref_speaker.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                openAccessibilitySettings();
                // Same rejection as the floating-window switch: the tap only opens the settings
                // screen, and the real state is synced in onResume.
                return false;
            }
        });

        EditTextPreference call_log_duplicate_day = findPreference("pref_key_call_log_duplicate_day");
        // The stored day count is read once here as a fallback, with "1" as the default; the bind
        // listener reads the preference again on each open, so later edits still appear.
        String day = sp.getString("pref_key_call_log_duplicate_day", "1");
        if (call_log_duplicate_day != null) {
            call_log_duplicate_day.setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener() {
                @Override
                public void onBindEditText(EditText editText) {
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER); // ← 关键：设置数字键盘
                    // Number input plus a three-character limit allows digit-only values from 0 to
                    // 999.
                    editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
                    editText.setHint("请输入天数");
                    editText.setText(sp.getString("pref_key_call_log_duplicate_day", day));
                    String text = editText.getText().toString();
                    if (!StringUtils.isEmpty(text)) {
                        // Moves the cursor after the existing value so that typing appends to it.
                        editText.setSelection(text.length());
                    }
                }
            });
        }

        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A sticky post stays cached in EventBus, so a subscriber that registers later still
        // receives the message; it is sent before this fragment unregisters.
        EventBus.getDefault().postSticky(new EventBusMsgBean("setting"));
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean enabled = AutoSpeakerState.isEnabled(getActivity());
        // Re-syncs the switch each time the fragment returns to the foreground, which is how
        // changes made in accessibility settings show up.
        pref_speaker.setChecked(enabled);
    }
}
