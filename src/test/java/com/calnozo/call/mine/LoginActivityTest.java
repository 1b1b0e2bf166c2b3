package com.calnozo.call.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.calnozo.call.R;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /** The three sign-in tabs show; password login waits for the agreement, then checks the number. */
    @Test
    public void passwordLoginWaitsForTheAgreement() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tab_title);
        assertEquals(3, tabs.getTabCount());
        assertEquals("微信登录", tabs.getTabAt(0).getText().toString());
        assertEquals("密码登录", tabs.getTabAt(1).getText().toString());
        assertEquals("短信登录", tabs.getTabAt(2).getText().toString());

        tabs.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        PasswordLoginFragment fragment = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof PasswordLoginFragment) {
                fragment = (PasswordLoginFragment) f;
            }
        }
        assertNotNull(fragment);
        View page = fragment.getView();
        ((EditText) page.findViewById(R.id.ed_phone)).setText("1380013");
        ((EditText) page.findViewById(R.id.ed_psw)).setText("secret");
        CheckBox agreement = page.findViewById(R.id.check);
        assertFalse(agreement.isChecked());

        page.findViewById(R.id.mb).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());
        AgreementDialogFragment dialog = null;
        for (Fragment f : fragment.getChildFragmentManager().getFragments()) {
            if (f instanceof AgreementDialogFragment) {
                dialog = (AgreementDialogFragment) f;
            }
        }
        assertNotNull(dialog);

        dialog.getView().findViewById(R.id.mb1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(agreement.isChecked());
        assertEquals("手机号或账号格式不正确", ShadowToast.getTextOfLatestToast());
    }
}
