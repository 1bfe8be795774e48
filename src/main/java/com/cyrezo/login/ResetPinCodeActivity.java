/*
 * Drives the first step of a password reset. The user enters a login name, requests a verification
 * code, then submits that code. onClick checks the fields and the network before Getcode or
 * Pincodeverify sends an asynchronous Retrofit call, and each call takes its endpoint from the
 * stored DBMtadatainfo record. The results are shown as toasts, and a successful check opens
 * RegisterPasswordActivity. The resend countdown on txtGetPinCode moves between the PinCodes and
 * Times singletons in onPause and onRestart, so it keeps running while the screen is hidden.
 */
package com.cyrezo.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.cyrezo.api.ApiClient;
import com.cyrezo.custom.ExitApplication;
import com.cyrezo.custom.Internet;
import com.cyrezo.custom.OutputStream;
import com.cyrezo.custom.PinCodes;
import com.cyrezo.custom.Times;
import com.cyrezo.foundation.R;
import com.cyrezo.model.COMNormalsResponse;
import com.cyrezo.model.COMRegisterPinCodeRequest;
import com.cyrezo.model.COMRegisterPinCodeResponse;
import com.cyrezo.model.DBMtadatainfo;
import com.cyrezo.utils.Constant;

import java.io.InputStream;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ResetPinCodeActivity extends Activity implements View.OnClickListener {
	/**
	 * num carries the remaining countdown seconds between PinCodes and Times.
	 */
	private int num, times;
	EditText etIdcard, etPinCode;
	TextView txtAlltitle, txtGetPinCode, txtPrompt;
	Button btnNext;
	/**
	 * number holds the HTTP status of the last unsuccessful response, set before the error body is
	 * inspected.
	 */
	int number;
	/**
	 * Static reference to the most recently created instance, assigned in onCreate after the views
	 * are bound.
	 */
	public static ResetPinCodeActivity instance = null;
	/**
	 * url holds the confirmation endpoint read from DBMtadatainfo in Pincodeverify; empty or null
	 * means no code can be verified yet.
	 */
	String url;
	RelativeLayout rvBack, rvIdcard, rvPinCode;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		this.setContentView(R.layout.activity_resetpincode);
		initView();
		instance = this;
		txtAlltitle.setText("密码重置");
		// The get-code text starts non-clickable; the text watcher set up in Focused enables it
		// once the login name field has any text.
		txtGetPinCode.setClickable(false);
		Focused();
	}

	private void initView() {
		rvBack = (RelativeLayout) this.findViewById(R.id.rv_Back);
		txtAlltitle = (TextView) this.findViewById(R.id.txt_alltitle);
		etIdcard = (EditText) this.findViewById(R.id.et_idcard);
		etPinCode = (EditText) this.findViewById(R.id.et_PinCode);
		txtGetPinCode = (TextView) this.findViewById(R.id.txt_GetPinCode);
		btnNext = (Button) this.findViewById(R.id.btn_next);
		txtPrompt = (TextView) this.findViewById(R.id.txt_prompt);
		rvIdcard = (RelativeLayout) this.findViewById(R.id.rv_idcard);
		rvPinCode = (RelativeLayout) this.findViewById(R.id.rv_PinCode);
		this.findViewById(R.id.rv_Back).setOnClickListener(this);
		this.findViewById(R.id.txt_GetPinCode).setOnClickListener(this);
		this.findViewById(R.id.btn_next).setOnClickListener(this);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.rv_Back)
			this.finish();
		else if (v.getId() == R.id.txt_GetPinCode) {
			// A login name needs at least 11 characters, so a 10-character entry stops here with a
			// toast and sends nothing.
			if (etIdcard.length() == 0)
				Toast.makeText(this, "请输入用户名", Toast.LENGTH_SHORT).show();
			else if (etIdcard.length() < 11)
				Toast.makeText(this, "用户名至少为11位", Toast.LENGTH_SHORT).show();
			else {
				if (Internet.getInstance().isOpenNetwork(this)) {
					// Disabled before the request so repeated taps don't send more codes while one
					// is in flight; the failure paths of the callback re-enable it.
					txtGetPinCode.setClickable(false);
					Getcode();
				} else {
					Toast.makeText(this, "无可用网络，请检查网络！",
							Toast.LENGTH_SHORT).show();
				}
			}
		} else if (v.getId() == R.id.btn_next) {
			if (etIdcard.length() == 0)
				Toast.makeText(this, "请输入用户名", Toast.LENGTH_SHORT).show();
			else if (etIdcard.length() < 11)
				Toast.makeText(this, "用户名至少为11位", Toast.LENGTH_SHORT).show();
			else if (etPinCode.length() == 0)
				Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
			else
				if (Internet.getInstance().isOpenNetwork(this)) {
					// The get-code text is also disabled while verification runs, and every
					// failure branch of Pincodeverify turns it back on.
					txtGetPinCode.setClickable(false);
					Pincodeverify();// 验证码校验
				} else {
					Toast.makeText(this, "无可用网络，请检查网络！",
							Toast.LENGTH_SHORT).show();
				}
		}
	}

	public void Getcode() {// 获取验证码
		COMRegisterPinCodeRequest mRegisterobj = new COMRegisterPinCodeRequest();
		mRegisterobj.login_name = etIdcard.getText().toString();
		mRegisterobj.industry_code = Constant.Industry_code;
		mRegisterobj.ownerType = Constant.OwnerType;
		// login_type "1" matches the third argument Pincodeverify passes, so both requests
		// describe the same kind of login.
		mRegisterobj.login_type = "1";
		// The first argument of resetpasswordcheck is the password_recovery_code value from the
		// stored metadata record, which supplies the endpoint.
		DBMtadatainfo ds = DBMtadatainfo.Select();
		Call<COMRegisterPinCodeResponse> call = ApiClient.getApiClient()
				.resetpasswordcheck(ds.password_recovery_code, mRegisterobj);
		call.enqueue(new Callback<COMRegisterPinCodeResponse>() {
			@Override
			public void onResponse(Call<COMRegisterPinCodeResponse> call,
					Response<COMRegisterPinCodeResponse> response) {
				if (response.isSuccessful()) {
					if (response.body().success) {
						Toast.makeText(ResetPinCodeActivity.this,
								"" + response.body().message, Toast.LENGTH_SHORT)
								.show();
						// On success, PinCodes takes over txtGetPinCode and starts a 60-second
						// countdown, and num is then read back from PinCodes so this screen tracks
						// the live value.
						PinCodes.getInstance().Btn(txtGetPinCode, txtGetPinCode, ResetPinCodeActivity.this, 2);
						num = 60;
						PinCodes.getInstance().Time(num);
						num = PinCodes.getInstance().num;
						// The first collection entry carries either the phone number the SMS went
						// to or an error_msg explaining why it was not sent.
						if (response.body().collection.get(0).phone_number != null)
							Toast.makeText(
									ResetPinCodeActivity.this,
									"短信已发送至"
											+ response.body().collection.get(0).phone_number + "手机",
									Toast.LENGTH_SHORT).show();
						else {
							Toast.makeText(ResetPinCodeActivity.this,
									response.body().collection.get(0).error_msg,
									Toast.LENGTH_SHORT).show();
						}
					} else {
						txtGetPinCode.setClickable(true);
						Toast.makeText(ResetPinCodeActivity.this,
								"" + response.body().message, Toast.LENGTH_SHORT).show();
					}
				} else {
					number = response.code();
					txtGetPinCode.setClickable(true);
					// For statuses 400 through 500 inclusive, the error body is read as JSON into
					// COMNormalsResponse and its message is shown. If reading or parsing throws, a
					// generic network toast appears instead, and other statuses get that toast
					// directly.
					if (number >= 400 && number <= 500) {
						try {
							InputStream is = response.errorBody()
									.byteStream();
							String data = OutputStream.getInstance()
									.Stream(is);
							Log.v("devlog", ">>>" + data);
							Gson mGson = new Gson();
							COMNormalsResponse mode = mGson.fromJson(
									data, COMNormalsResponse.class);
							Toast.makeText(ResetPinCodeActivity.this,
									"" + mode.message, Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
							Toast.makeText(ResetPinCodeActivity.this,
									"验证码发送失败,请检查网络连接~",
									Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
					} else
						Toast.makeText(ResetPinCodeActivity.this,
								"验证码发送失败,请检查网络连接~",
								Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Call<COMRegisterPinCodeResponse> call,
					Throwable t) {
				txtGetPinCode.setClickable(true);
				Toast.makeText(ResetPinCodeActivity.this,
						"验证码发送失败,请检查网络连接~", Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void Pincodeverify() {// 验证码校验
		DBMtadatainfo ds = DBMtadatainfo.Select();
		url = ds.password_recovery_confirmation;
		// Verification only runs when the confirmation path exists. Otherwise the toast asks the
		// user to fetch a code first and no request is made.
		if (url != null && url.length() != 0) {
			Call<COMNormalsResponse> call = ApiClient.getApiClient()
					.resetpasswordpincodeverify(url,
							etIdcard.getText().toString(), "1",
							etPinCode.getText().toString(),
							Constant.OwnerType, Constant.Industry_code);
			call.enqueue(new Callback<COMNormalsResponse>() {

				@Override
				public void onResponse(Call<COMNormalsResponse> call,
						Response<COMNormalsResponse> response) {
					if (response.isSuccessful()) {
						if (response.body().success) {
							Toast.makeText(ResetPinCodeActivity.this,
									"" + response.body().message, Toast.LENGTH_SHORT)
									.show();
							// The next screen receives personalid (the login name), code and type
							// "reset". This activity is not finished, so Back returns to it.
							Intent it = new Intent(ResetPinCodeActivity.this,
									RegisterPasswordActivity.class);
							it.putExtra("personalid", etIdcard.getText()
									.toString());
							it.putExtra("code", etPinCode.getText().toString());
							it.putExtra("type", "reset");
							startActivity(it);
						} else {
							txtGetPinCode.setClickable(true);
							Toast.makeText(ResetPinCodeActivity.this,
									"" + response.body().message, Toast.LENGTH_SHORT).show();
						}
					} else {
						txtGetPinCode.setClickable(true);
						number = response.code();
						// Same 400–500 error-body handling as in Getcode, with a shorter fallback
						// message.
						if (number >= 400 && number <= 500) {
							try {
								InputStream is = response.errorBody()
										.byteStream();
								String data = OutputStream.getInstance()
										.Stream(is);
								Log.v("devlog", ">>>" + data);
								Gson mGson = new Gson();
								COMNormalsResponse mode = mGson.fromJson(
										data, COMNormalsResponse.class);
								Toast.makeText(ResetPinCodeActivity.this,
										"" + mode.message, Toast.LENGTH_SHORT)
										.show();
							} catch (Exception e) {
								Toast.makeText(ResetPinCodeActivity.this,
										"请检查网络连接~", Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							}
						} else
							Toast.makeText(ResetPinCodeActivity.this,
									"请检查网络连接~", Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFailure(Call<COMNormalsResponse> call,
						Throwable t) {
					txtGetPinCode.setClickable(true);
					Toast.makeText(ResetPinCodeActivity.this, "请检查网络连接~",
							Toast.LENGTH_SHORT).show();
				}
			});
		} else {
			txtGetPinCode.setClickable(true);
			Toast.makeText(this, "请先获取验证码", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onPause() {
		// Hands the countdown from PinCodes to Times and zeroes PinCodes.num. For example, with 42
		// seconds left, Times continues from 42 while PinCodes reads 0.
		num = PinCodes.getInstance().num;
		Times.getInstance().Time(num);
		PinCodes.getInstance().num = 0;
		super.onPause();
	}

	@Override
	protected void onRestart() {
		// Reverses onPause: it reads the value from Times, rebinds txtGetPinCode, restarts
		// PinCodes with it and zeroes Times. num must be read before Times.num is reset, or the
		// countdown would restart from 0.
		num = Times.getInstance().num;
		PinCodes.getInstance().Btn(txtGetPinCode, txtGetPinCode, ResetPinCodeActivity.this, 2);
		PinCodes.getInstance().Time(num);
		Times.getInstance().num = 0;
		super.onRestart();
	}

	/**
	 * Swaps each field's container background between highlighted and normal as focus moves, and
	 * ties the get-code button's state to the login name field.
	 */
	public void Focused() {// 输入框获得焦点和失去焦点
		etIdcard.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					rvIdcard
							.setBackgroundResource(R.mipmap.input_highlighted);
				} else {
					rvIdcard.setBackgroundResource(R.mipmap.input_normal);
				}
			}
		});
		etPinCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					rvPinCode
							.setBackgroundResource(R.mipmap.input_highlighted);
				} else {
					rvPinCode.setBackgroundResource(R.mipmap.input_normal);
				}
			}
		});
		etIdcard.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any non-empty login name makes the get-code text clickable and recolours it; the
				// 11-character minimum is only checked later in onClick.
				if (s.length() > 0) {
					txtGetPinCode.setClickable(true);
					txtGetPinCode.setTextColor(getResources().getColor(
							R.color.ty_rep_pincode));
				} else {
					txtGetPinCode.setClickable(false);
					txtGetPinCode.setTextColor(getResources().getColor(
							R.color.ty_rep_nopincode));
				}
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that reach the activity (not consumed by a child view) hide the soft keyboard,
		// using etIdcard's window token.
		InputMethodManager imms = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imms.hideSoftInputFromWindow(etIdcard.getWindowToken(), 0);
		return super.onTouchEvent(event);
	}
}
