/*
 * Decides at start whether the stored consent flag allows set-up now, or whether the agreement
 * dialog must be shown first. With the flag unset, a one-shot lifecycle callback waits for the
 * first resumed activity and shows a non-cancelable dialog on it. Accepting stores the flag and
 * runs set-up; declining finishes that activity. The flag lives under key agree in the stet
 * preferences, and here it is set only by the accept button.
 */
package startup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.calnozo.call.R;
import com.calnozo.call.app.PrefsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import test.liruimin.utils.utils.MyUtils;
import test.liruimin.utils.utils.RichTextUtil;

/**
 * Start-up: the user agreement and privacy policy are shown on the first start (and again after
 * PrivacyPolicyRevokeActivity sets stet/agree to false); the set-up runs only once they are
 * accepted. Declining closes the screen, so the agreement comes back on the next start.
 */
public final class AppInitializer {

    private AppInitializer() {
    }

    public static void initialize(Context context) {
        Application application = (Application) context.getApplicationContext();
        // Consent was already given, so set-up runs at once and no callback is registered.
        if (PrefsUtils.getInstance("stet").getBoolean("agree", false)) {
            setUp(application);
            return;
        }
        // The caller is still in onCreate: the agreement shows once its screen is in front.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                // Unregistered before showing, so the dialog appears only once even if further
                // activities resume.
                application.unregisterActivityLifecycleCallbacks(this);
                showAgreement(activity);
            }

            // The remaining callbacks are required by the interface and do nothing.
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    private static void setUp(Application application) {
        // Set-up is only the utility library's init with the application context.
        Utils.init(application);
    }

    private static void showAgreement(Activity activity) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_yszc, null, false);
        AlertDialog dialog = new AlertDialog.Builder(activity).setView(view).create();
        // Neither outside taps nor back close it, so only the two buttons end the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        TextView content = view.findViewById(R.id.tv_content);
        List<String> keywords = new ArrayList<>();
        keywords.add("《用户协议》");
        keywords.add("《隐私政策》");
        // Listeners are keyed by the same strings as the keyword list, so each marked phrase opens
        // its own page.
        Map<String, View.OnClickListener> clickMap = new HashMap<>();
        clickMap.put(keywords.get(0), v -> MyUtils.startWebActivity(activity, "用户协议",
                "https://www.service.example/app/userAgreement/call.html"));
        clickMap.put(keywords.get(1), v -> MyUtils.startWebActivity(activity, "隐私政策",
                "https://www.service.example/app/privacyPolicy/call.html"));
        // Without this movement method, the clickable phrases in the text would not react to taps.
        content.setMovementMethod(LinkMovementMethod.getInstance());
        content.setText(RichTextUtil.getColorString(activity.getString(R.string.dialog), keywords,
                activity.getResources().getColor(R.color.colorPrimary), clickMap));
        view.findViewById(R.id.tv_cancel).setOnClickListener(v -> {
            dialog.dismiss();
            activity.finish();
        });
        view.findViewById(R.id.tv_ok).setOnClickListener(v -> {
            // The flag is stored before set-up runs, so later starts take the direct path in
            // initialize.
            PrefsUtils.getInstance("stet").putBoolean2("agree", true);
            dialog.dismiss();
            setUp(activity.getApplication());
        });
        dialog.show();
    }
}
