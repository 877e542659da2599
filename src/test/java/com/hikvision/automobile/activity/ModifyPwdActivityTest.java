/*
 * Drives ModifyPwdActivity after serverRule.login(). It requests a verification code, changes the
 * password with it and then logs in with the new password, and it checks that the server refuses a
 * wrong code and the screen refuses an empty one. It also checks the strength meter and the
 * show-password toggle. The code is never read from the server's state: the test captures
 * System.out while the request runs and pulls six digits after "13800000001: " from what was
 * printed. Each test builds its own activity through open(), so no state carries over between them
 * apart from what ServerRule holds.
 */
package com.hikvision.automobile.activity;

import static com.hikvision.automobile.ServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.EditText;

import com.haizhen.automobile.R;
import com.hikvision.automobile.MyApplication;
import com.hikvision.automobile.ServerRule;
import com.hikvision.automobile.utils.EncryptUtil;
import com.hikvision.automobile.utils.PreferenceUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class ModifyPwdActivityTest {

    @Rule
    public ServerRule serverRule = new ServerRule();

    private ModifyPwdActivity open() {
        // Logging in comes first, because the screen works on the logged-in account.
        serverRule.login();
        return Robolectric.buildActivity(ModifyPwdActivity.class).setup().get();
    }

    private static void type(ModifyPwdActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void changesPasswordWithTheSentCodeAndLogsInWithIt() {
        ModifyPwdActivity activity = open();
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // The verification code is printed to System.out, so output is captured while it is
        // requested. The finally block restores the console even when the await fails.
        System.setOut(new PrintStream(printed, true));
        try {
            activity.findViewById(R.id.tb_retry).performClick();
            // The retry button turns disabled once the code has been sent, which marks the end of
            // the request.
            await(() -> !activity.findViewById(R.id.tb_retry).isEnabled());
        } finally {
            System.setOut(out);
        }
        assertEquals("A 6-digit verification code has been sent", ShadowToast.getTextOfLatestToast());
        // For example, output containing "13800000001: 482913" makes group 1 equal "482913".
        Matcher code = Pattern.compile("13800000001: (\\d{6})").matcher(printed.toString());
        assertTrue(code.find());

        type(activity, R.id.et_oldPwd, "secret01");
        type(activity, R.id.et_newPwd, "n3w-Secret");
        type(activity, R.id.et_verifyCode, code.group(1));
        activity.findViewById(R.id.tv_oper).performClick();
        // A successful change finishes the screen, clears the stored account, and sends the user
        // to LoginActivity.
        await(activity::isFinishing);
        assertEquals("", MyApplication.getInstance().getAccount());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        // The login screen is built from the very intent the activity started.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText("13800000001");
        ((EditText) login.findViewById(R.id.et_password)).setText("n3w-Secret");
        login.findViewById(R.id.btn_login).performClick();
        await(login::isFinishing);
        assertEquals("1001", MyApplication.getInstance().getUserId());
        // The password is stored in the same encrypted form that MainActivityTest writes into
        // userInfo.
        assertEquals(EncryptUtil.encrypt("n3w-Secret"), PreferenceUtils.getString(login, "password", ""));
        assertEquals("13800000001", login.getSharedPreferences("userInfo", 0).getString("account", ""));
    }

    @Test
    public void wrongCodeShowsTheServersErrorAndEmptyCodeSendsNothing() {
        ModifyPwdActivity activity = open();
        type(activity, R.id.et_oldPwd, "secret01");
        type(activity, R.id.et_newPwd, "n3w-Secret");
        // The verification code is still empty here.
        activity.findViewById(R.id.tv_oper).performClick();
        assertEquals("Enter the verification code", ShadowToast.getTextOfLatestToast());
        // Exactly one toast has been shown, so the empty code was refused on the screen with no
        // server round trip.
        assertEquals(1, ShadowToast.shownToastCount());

        type(activity, R.id.et_verifyCode, "000000");
        activity.findViewById(R.id.tv_oper).performClick();
        // The server's answer arrives asynchronously, so the test waits for a second toast before
        // reading its text.
        await(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("Wrong verification code", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    private static int level(ModifyPwdActivity activity, int id) {
        // Returns the resource id the level's drawable was created from, so each level image can
        // be compared with R.drawable ids.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void strengthMeterAndShowPasswords() {
        ModifyPwdActivity activity = open();
        TextView levelText = (TextView) activity.findViewById(R.id.tv_safe_level);
        // "ab1" leaves every level at default. "abcdefgh" lights level 1 as low. "abcd1234" gives
        // Medium, with level 2 middle and level 3 still default.
        type(activity, R.id.et_newPwd, "ab1");
        assertEquals(R.drawable.safety_default, level(activity, R.id.iv_safe_level_1));
        type(activity, R.id.et_newPwd, "abcdefgh");
        assertEquals(R.drawable.safety_low, level(activity, R.id.iv_safe_level_1));
        type(activity, R.id.et_newPwd, "abcd1234");
        assertEquals("Medium", levelText.getText().toString());
        assertEquals(R.drawable.safety_middle, level(activity, R.id.iv_safe_level_2));
        assertEquals(R.drawable.safety_default, level(activity, R.id.iv_safe_level_3));
        type(activity, R.id.et_newPwd, "ab12-XYZ");
        assertEquals(R.drawable.safety_high, level(activity, R.id.iv_safe_level_3));
        // Adding a space to an otherwise high password drops it back to Weak and resets level 1 to
        // default.
        type(activity, R.id.et_newPwd, "ab 12-XYZ");
        assertEquals("Weak", levelText.getText().toString());
        assertEquals(R.drawable.safety_default, level(activity, R.id.iv_safe_level_1));

        EditText oldPwd = (EditText) activity.findViewById(R.id.et_oldPwd);
        // Each click of cb_display swaps the old-password field between plain and masked text.
        activity.findViewById(R.id.cb_display).performClick();
        assertFalse(oldPwd.getTransformationMethod() instanceof PasswordTransformationMethod);
        activity.findViewById(R.id.cb_display).performClick();
        assertTrue(oldPwd.getTransformationMethod() instanceof PasswordTransformationMethod);
    }
}
