/*
 * Lets the signed-in account change its password. The user first asks for a verify code, then
 * types the old password, the new password and the code, and submits. Both network requests go
 * through HttpClient with callbacks that post their handling to the UI thread, where the loading
 * tip is dismissed and a toast reports the outcome. While the new password is typed, a text
 * watcher rates it and fills zero to three strength images. A successful change clears
 * AccountManager, sets pwdModified and swaps this screen for LoginActivity; finishWithResult
 * passes RESULT_OK back only when pwdModified is set.
 */
package com.hikvision.automobile.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.haizhen.automobile.R;
import com.hikvision.automobile.MyApplication;
import com.hikvision.automobile.manager.AccountManager;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.customview.ClearEditText;
import com.hikvision.automobile.customview.TimeButton;
import com.hikvision.automobile.http.HttpClient;
import com.hikvision.automobile.http.RequestErrorHelper;
import com.hikvision.automobile.http.callback.ModifyPwdCallback;
import com.hikvision.automobile.http.callback.VerifyCodeCallback;
import com.hikvision.automobile.http.request.ModifyPwdRequest;
import com.hikvision.automobile.http.request.VerifyCodeRequest;
import com.hikvision.automobile.utils.EncryptUtil;
import com.hikvision.automobile.utils.PasswordStrengthChecker;
import com.hikvision.automobile.utils.PasswordValidator;
import com.hikvision.automobile.utils.ThreadHelper;
import com.hikvision.automobile.utils.ToastUtil;
import com.hikvision.automobile.utils.ViewUtil;
import com.hikvision.automobile.utils.Logger;

/**密码修改
 */
public class ModifyPwdActivity extends BaseActivity implements View.OnClickListener {
	
	private final String tag = getClass().getSimpleName();
	
	/**
	 * Set to this in initViews and used by the callbacks for toasts and the login intent, so
	 * initViews must run before any request is sent.
	 */
	private Context context;
	
	private TextView operButton;
	private ClearEditText oldPwdEdit;
	private ClearEditText newPwdEdit;
	private EditText verifyCodeEdit;
	private TimeButton retryButton;
	private ImageView backButton;
	private ImageView safeLevel1Image;
	private ImageView safeLevel2Image;
	private ImageView safeLevel3Image;
	private TextView safeLevelText;
	private CheckBox displayCheckBox;
	
	/**
	 * Read once in initViews from MyApplication and sent with both the verify-code request and the
	 * modify request.
	 */
	private String userAccount;
	
	/**
	 * Set true only in onModifySuccess and reset in onModifyError; finishWithResult reads it to
	 * decide whether to report RESULT_OK.
	 */
	private boolean pwdModified;
	
	/**
	 * All fields start empty or false here; the real values are assigned in initViews during
	 * onCreate.
	 */
	public ModifyPwdActivity() {
		context = null;
		operButton = null;
		oldPwdEdit = null;
		newPwdEdit = null;
		verifyCodeEdit = null;
		retryButton = null;
		backButton = null;
		safeLevel1Image = null;
		safeLevel2Image = null;
		safeLevel3Image = null;
		safeLevelText = null;
		displayCheckBox = null;
		userAccount = null;
		pwdModified = false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_pwd);
		setTopTitle(getResources().getString(R.string.modifyPassword));
		
		// Must follow setContentView, because initViews looks up its views in that layout.
		initViews();
	}
	
	@Override
	public void onDestroy() {
		// Stops the retry countdown, which is started after a verify code is sent, before the
		// strength images are released.
		retryButton.stopTimer();
		ViewUtil.releaseImage(safeLevel1Image);
		ViewUtil.releaseImage(safeLevel2Image);
		ViewUtil.releaseImage(safeLevel3Image);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Sets RESULT_OK when the password was changed in this session, and then finishes.
		finishWithResult();
	}
	
	@Override
	public void onClick(View v) {
		// Views are compared by reference with the fields bound in initViews, so a field that was
		// never found matches nothing.
		if (retryButton == v) {
			requestVerifyCode(); // request to get verify code
		} else if (operButton == v) {
			submitModify(); // request to modify password
		} else if (backButton == v) {
			finishWithResult();
		} else if (displayCheckBox == v) {
			toggleVisibility();
		}
		
		// The base handler runs for every click, after any of the four cases above.
		super.onClick(v);
	}
	
	/**显示验证码请求成功的Toast
	 */
	private void onVerifyCodeSent(final int length) { // verify code sent
		// The outcome is posted to the UI thread before the loading tip and the toast are touched.
		ThreadHelper.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissLoading();
				// The length from the server is formatted into the verify_code_success_tip string.
				ToastUtil.show(context, getString(R.string.verify_code_success_tip, length));
			}
		});
	}

	/**修改密码成功之后的处理
	 * @param code Success Code
	 * @param msg Success Message
	 */
	private void onModifySuccess(final String code, final String msg) {
		ThreadHelper.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissLoading();
				
				Logger.log(tag, "modify code: " + code);
				// The order matters: the result is set before finish so the caller receives
				// RESULT_OK, and AccountManager is cleared before LoginActivity is started.
				pwdModified = true;
				ToastUtil.show(context, R.string.modify_pwd_success_tip);
				ModifyPwdActivity.this.setResult(RESULT_OK);
				AccountManager.getInstance().clear();
				ModifyPwdActivity.this.finish();
				startActivity(new Intent(context, LoginActivity.class));
			}
		});
	}

	/**验证码请求失败的处理
	 * @param code Error Code
	 */
	private void onVerifyError(final String code) {
		ThreadHelper.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissLoading();
				
				Logger.log(tag, "verify error code: " + code);
				// The server error code is mapped to readable text by RequestErrorHelper.
				String errorStr = RequestErrorHelper.getErrorMessage(code, context);
				ToastUtil.show(context, errorStr);
			}
		});
	}

	/**修改密码失败的处理
	 * @param code Error Code
	 */
	private void onModifyError(final String code) {
		ThreadHelper.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissLoading();
				
				// A failed attempt clears the flag, so leaving the screen after it reports no
				// RESULT_OK.
				pwdModified = false;
				Logger.log(tag, "modify error code: " + code);
				String errorStr = RequestErrorHelper.getErrorMessage(code, context);
				ToastUtil.show(context, errorStr);
			}
		});
	}

	private void initViews() {
		context = this;
		userAccount = MyApplication.getInstance().getAccount();
		
		RelativeLayout topTitleLayout = (RelativeLayout) findViewById(R.id.rl_modify_top);
		// The title bar is optional. If it is missing, the submit and back buttons stay null and
		// onClick never dispatches to them.
		if (null != topTitleLayout) {
			operButton = (TextView) topTitleLayout.findViewById(R.id.tv_oper);
			if (null != operButton) {
				operButton.setOnClickListener(this);
				operButton.setVisibility(View.VISIBLE);
			}
			backButton = (ImageView) topTitleLayout.findViewById(R.id.iv_back);
			if (null != backButton) {
				backButton.setOnClickListener(this);
			}
		}
		
		oldPwdEdit = (ClearEditText) findViewById(R.id.et_oldPwd);
		newPwdEdit = (ClearEditText) findViewById(R.id.et_newPwd);
		verifyCodeEdit = (EditText) findViewById(R.id.et_verifyCode);
		retryButton = (TimeButton) findViewById(R.id.tb_retry);
		
		safeLevel1Image = (ImageView) findViewById(R.id.iv_safe_level_1);
		safeLevel2Image = (ImageView) findViewById(R.id.iv_safe_level_2);
		safeLevel3Image = (ImageView) findViewById(R.id.iv_safe_level_3);
		safeLevelText = (TextView) findViewById(R.id.tv_safe_level);
		displayCheckBox = (CheckBox) findViewById(R.id.cb_display);
		
		// These views are used without null checks, so the layout must contain the retry button,
		// the checkbox and the new-password field.
		retryButton.setOnClickListener(this);
		displayCheckBox.setOnClickListener(this);
		newPwdEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String password = s.toString();
				// Rating rules: a password that PasswordValidator calls invalid, or one shorter
				// than 6 characters, shows the low text with all three images on default. Only a
				// valid password of 6 or more characters is passed to PasswordStrengthChecker.
				if (PasswordValidator.isInvalid(password)) {
					safeLevelText.setText(getString(R.string.level_low));
					
					ViewUtil.setImage(safeLevel1Image, R.drawable.safety_default);
					ViewUtil.setImage(safeLevel2Image, R.drawable.safety_default);
					ViewUtil.setImage(safeLevel3Image, R.drawable.safety_default);
				} else {
					// For example, a valid "abc12" has length 5, so it shows low with no image
					// lit, even if the checker would rate it higher.
					if (password.length() < 6) {
						safeLevelText.setText(getString(R.string.level_low));
						
						ViewUtil.setImage(safeLevel1Image, R.drawable.safety_default);
						ViewUtil.setImage(safeLevel2Image, R.drawable.safety_default);
						ViewUtil.setImage(safeLevel3Image, R.drawable.safety_default);
					} else {
						int level = PasswordStrengthChecker.getLevel(password);
						switch (level) {
						// Level 0 lights one image, level 1 lights two and level 2 lights all
						// three, each with its own drawable.
						case 0: // low
							safeLevelText.setText(getString(R.string.level_low));
							
							ViewUtil.setImage(safeLevel1Image, R.drawable.safety_low);
							ViewUtil.setImage(safeLevel2Image, R.drawable.safety_default);
							ViewUtil.setImage(safeLevel3Image, R.drawable.safety_default);
							break;
						case 1: // middle
							safeLevelText.setText(getString(R.string.level_middle));
							
							ViewUtil.setImage(safeLevel1Image, R.drawable.safety_middle);
							ViewUtil.setImage(safeLevel2Image, R.drawable.safety_middle);
							ViewUtil.setImage(safeLevel3Image, R.drawable.safety_default);
							break;
						case 2: // high
							safeLevelText.setText(getString(R.string.level_high));
							
							ViewUtil.setImage(safeLevel1Image, R.drawable.safety_high);
							ViewUtil.setImage(safeLevel2Image, R.drawable.safety_high);
							ViewUtil.setImage(safeLevel3Image, R.drawable.safety_high);
							break;
						// Any other level leaves the text and images as they were last set.
						default:
							break;
						}
					}
				}
			}
		});
	}

	private void finishWithResult() {
		// Without a successful change no result is set here, so the caller gets the activity's
		// default result.
		if (pwdModified) {
			setResult(RESULT_OK);
		}
		finish();
	}

	/**显示和隐藏密码
	 * 
	 */
	private void toggleVisibility() {
		// Checked shows both password fields as plain text; unchecked masks them again. The
		// verify-code field is never changed.
		if (null != displayCheckBox) {
			if (displayCheckBox.isChecked()) {
				if (null != oldPwdEdit) {
					oldPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}
				if (null != newPwdEdit) {
					newPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}
			} else {
				if (null != oldPwdEdit) {
					oldPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				if (null != newPwdEdit) {
					newPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
			}
		}
	}
	
	/**密码修改相关的参数，调用接口修改密码
	 * 
	 */
	private void submitModify() { // verify data and submit
		// The values start as empty strings, so a view that was not found gives "" and still goes
		// through the checks below.
		String oldPwdData = "";
		String newPwdData = "";
		String verifyCodeData = "";
		
		// Input is trimmed, so leading and trailing spaces never reach the validator or the
		// server.
		if (null != oldPwdEdit) {
			oldPwdData = oldPwdEdit.getText().toString().trim();
		}
		if (null != newPwdEdit) {
			newPwdData = newPwdEdit.getText().toString().trim();
		}
		if (null != verifyCodeEdit) {
			verifyCodeData = verifyCodeEdit.getText().toString().trim();
		}
		
		// If either password fails checkPassword, the method returns without a request and without
		// a loading tip. After that, the verify code is only checked for being non-empty.
		if (PasswordValidator.checkPassword(context, oldPwdData) 
				&& PasswordValidator.checkPassword(context, newPwdData)) {
			if (TextUtils.isEmpty(verifyCodeData)) {
				ToastUtil.show(R.string.verify_code_empty_tip);
				return;
			}
			
			// The loading tip appears only after every local check has passed; both callback paths
			// dismiss it.
			showLoading(R.string.request_tip); // show loading tip
			ModifyPwdRequest request = new ModifyPwdRequest(new ModifyPwdCallback() {
				@Override
				public void onSuccess(String code, String msg) {
					onModifySuccess(code, msg);
				}
				
				@Override
				public void onFailure(String code) {
					onModifyError(code);
				}
			});
			request.setAccount(userAccount);
			request.setUserId(MyApplication.getInstance().getUserId());
			// Both passwords pass through EncryptUtil.encrypt before they are set on the request,
			// while the verify code is sent as typed.
			request.setOldPassword(EncryptUtil.encrypt(oldPwdData));
			request.setNewPassword(EncryptUtil.encrypt(newPwdData));
			request.setVerifyCode(verifyCodeData);
			HttpClient.getInstance().execute(request);
		}
	}
	
	/**请求验证码的相关参数，调用接口获取验证码
	 * 
	 */
	private void requestVerifyCode() { // request data and send
		// There are no local checks here, so each tap on the retry button sends a new request with
		// the stored account.
		showLoading(R.string.request_tip); // show loading tip
		VerifyCodeRequest verifyRequest = new VerifyCodeRequest(new VerifyCodeCallback() {
			@Override
			public void onSuccess(int length) {
				// The countdown starts only when the server reports success; a failure leaves the
				// button ready for another tap.
				retryButton.startTimer();
				onVerifyCodeSent(length);
			}
			
			@Override
			public void onFailure(String code) {
				onVerifyError(code);
			}
		});
		verifyRequest.setAccount(userAccount);
		verifyRequest.setType(3);
		verifyRequest.setMode(1);
		HttpClient.getInstance().execute(verifyRequest);
	}
	
}
