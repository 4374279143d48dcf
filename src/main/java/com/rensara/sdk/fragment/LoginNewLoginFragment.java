/*
 * Shows the account login form of the SDK dialog, with a drop-down of saved accounts, and logs in
 * through two chained network calls. A login click passes clickLimit and loginOperator, which
 * either reuses a saved AccountMgr.Account or builds a new one from the typed input. getTokenByAcc
 * then fetches a token, and getEgLoginUserinfo fetches the user; on success it stores the account
 * as default and finishes the activity. The username field's tag and item_login are state shared
 * by the input listeners, the popup adapter and these callbacks. The header tabs and the back and
 * forget buttons switch the dialog to other fragments by name.
 */
package com.rensara.sdk.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.bean.EGUserInfo;
import com.rensara.sdk.bean.TokenInfo;
import com.rensara.sdk.mgr.AccountMgr;
import com.rensara.sdk.mgr.EGCallback;
import com.rensara.sdk.mgr.EGLoginMgr;
import com.rensara.sdk.mgr.LoginMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

import java.util.List;

@SuppressLint("NewApi")
public class LoginNewLoginFragment extends BaseFragment {

	private View view;
	private EditText account_username,account_pwd;
	private Button egLogin,forgetPwd;
	private static final String TAG = "LoginNewLoginFragment";
    private ImageButton backBtn;
	private Activity mActivity;
	/**
	 * Account being logged in. loginOperator sets it, the token callback reads it to decide
	 * whether to delete the default password, and a successful user-info fetch saves it as default
	 * and then sets it to null.
	 */
	private AccountMgr.Account item_login;
	
	private LinearLayout list_ll;
	private RelativeLayout popList;
	/**
	 * Holds the drop-down last shown, so the adapter's rows can dismiss it.
	 */
	private PopupWindow popupWindow;

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mActivity = getActivity();
		// Inflated with no parent; every getView lookup searches this view, so it must be set
		// before any of them.
		view = View.inflate(context, RUtils.getLayoutId(context, "eg_new_account_login_fragment_layout"), null);
		
		account_username = (EditText) getView("eg_new_account_login_username");
		account_pwd = (EditText) getView("eg_new_account_login_pwd");
		egLogin = (Button) getView("eg_new_account_login_eglogin");
		forgetPwd = (Button) getView("eg_new_account_login_forgetpwd");
		
		list_ll = (LinearLayout) getView("eg_new_login_list_ll");
		popList = (RelativeLayout) getView("eg_new_egaccount_list_image_btn");
		
		backBtn = (ImageButton) getView("eg_new_login_back_btn");
		return view;
	}

	/**
	 * Resolves an id by resource name through RUtils and searches only the inflated layout, so it
	 * works only after onCreateView has set view and mActivity.
	 */
	private View getView(String viewName) {
		return view.findViewById(RUtils.getViewId(mActivity, viewName));
	}
	
	/**
	 * 登陆过滤
	 */
	private void loginOperator(){
		String username = account_username.getText().toString().trim();
		String pwd = account_pwd.getText().toString().trim();
		AccountMgr.Account account = null;
		// initLoginInput and the account list write this mask for an account with a stored
		// new_pwd. With an Account tag it means reuse the stored hashes instead of hashing the
		// mask. A mask typed without a tag is validated like any other password.
		if("********".equals(pwd) && account_username.getTag() != null){
			account = (AccountMgr.Account) account_username.getTag();
			item_login = account;
			EGUtil.log(TAG, "item_login " + item_login);
		}else{
			String error = EGUtil.checkLoginNamePwd(mActivity, username, pwd);
			if (error != null) {
				UiUtil.showToast(mActivity, error);
				return;
			}
			account = new AccountMgr.Account();
			account.account = username;
			// new_pwd is the EGUtil.md5 of the password alone and is the value sent. old_pwd, with
			// the username appended before hashing, is only kept on the account saved on success.
			account.new_pwd = EGUtil.md5(pwd);
			account.old_pwd = EGUtil.md5(pwd + username);
			item_login = account; 
		}
		// Loading stays visible until one of the callbacks dismisses it.
		UiUtil.showLoading(mActivity);
		getTokenByAcc(item_login.account, item_login.new_pwd);
	}
	
	/**
	 * On state 0 it records the login type, stores the token and chains to getEgLoginUserinfo with
	 * info.getId() as the token; every other state dismisses loading and shows a toast.
	 */
	private void getTokenByAcc(final String username,final String md5Pwd){
		NetWorkMgr.getInstance().getTokenAccount(username, md5Pwd, new EGCallback.GetTokenCallback() {
			@Override
			public void onTokenResult(int state, TokenInfo info) {
				if (state == 0) {
					EGLoginMgr.getInstance().setLastLoginType(LoginMgr.LOGIN_TYPE_SG);
					LoginMgr.getInstance().saveTokenInfo(info, context);
					getEgLoginUserinfo(info, info.getId(),username,md5Pwd);
				} else {
					if (state == StateCodeUtil.CODE_FAIL) {
						UiUtil.dissmissLoading(context);
						UiUtil.showToast(context, RUtils.getString(context, "fb_txt_login_fail"));
					} else {
						UiUtil.dissmissLoading(context);
						EGLoginMgr.getInstance().setAutoLogin(false);
						AccountMgr.Account defaultAcc = AccountMgr.getInstance().getDefault();
						// On a wrong password, the default account's stored hash is deleted only
						// when this attempt used that same name, so the mask is not offered for it
						// again.
						if (state == StateCodeUtil.PWD_ERROR) {
							if (defaultAcc != null && (item_login != null && item_login.account.equals(defaultAcc.account))) {
								AccountMgr.getInstance().delDefaultPwd();
							}
							// The field is cleared through runOnUiThread so the EditText is
							// changed on the main thread.
							context.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									account_pwd.setText(null);
									
								}
							});
							
						} 
						UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, state));
					}	
				}
			}
		});
	}
	
	
	/**
	 * Attempt counter for the token-error retry loop; it starts at 1 and is reset to 1 only when
	 * the retries run out.
	 */
	private int count=1;
	private void getEgLoginUserinfo(final TokenInfo info,final String token,final String username,final String md5Pwd) {
		NetWorkMgr.getInstance().getUserInfo(info.getUid(), token, new EGCallback.LoginCallback() {
			@Override
			public void onLoginResult(int state, EGUserInfo user) {
				UiUtil.dissmissLoading(context);
				if (state == 0) {
					if (item_login != null) {
						// Saving the account as default is what lets initLoginInput prefill it
						// with the mask next time.
						AccountMgr.getInstance().addDefault(item_login);
					}
					item_login = null;
					EGLoginMgr.getInstance().setAutoLogin(true);
					EGLoginMgr.getInstance().setLastLoginType(LoginMgr.LOGIN_TYPE_SG);
					user.isVisitor = false;
					user.token = token;
					EGLoginMgr.getInstance().notifyLoginDone(state, user);
					// Closes the hosting activity only after notifyLoginDone has delivered the
					// user.
					context.finish();
					
				} else if(state == StateCodeUtil.ACCESS_TOKEN_ERROR){
					// give up after a few retries and report the failure
					if(count>=3){
						UiUtil.dissmissLoading(context);
						EGLoginMgr.getInstance().setAutoLogin(false);
						UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, state));
						EGLoginMgr.getInstance().notifyLoginDone(state, null);
						count = 1;
						return;
					}
					// A successful token fetch calls back into this method, which closes the retry
					// loop.
					getTokenByAcc(username,md5Pwd);
					count++;
				} else {
					// Other states only show a toast; the form stays open and notifyLoginDone is
					// not called.
					UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, state));
				}
			}
		});
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	// initListeners also turns auto-login off each time the activity is created.
    	initListeners();
    	changeHeaderListeners();
    	super.onActivityCreated(savedInstanceState);
    	setBackImage(backBtn);
    }

	/**
	 * Prefills the form from AccountMgr's default account. Order matters: setText on the username
	 * fires the watcher, which clears the password and the tag, so the mask and the tag are
	 * written after it.
	 */
	private void initLoginInput() {
		AccountMgr.Account defaultAcc = AccountMgr.getInstance().getDefault();
		if (defaultAcc != null && !TextUtils.isEmpty(defaultAcc.account)) {
			account_username.setText(defaultAcc.account);
			if(!TextUtils.isEmpty(defaultAcc.new_pwd)){
				account_pwd.setText("********");
			}else{
				account_pwd.setText(null);
			}
			account_username.setTag(defaultAcc);
		}
	}
	@Override
	public void onResume() {
		// Runs on every resume, so returning from another screen refreshes the form with the
		// current default.
		initLoginInput();
		super.onResume();
	}

	private void initListeners() {
		EGUtil.log(TAG,"LoginNewLoginFragment--------->initListeners");
		EGLoginMgr.getInstance().setAutoLogin(false);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// isBackLoginHad decides which entry fragment the back button returns to.
				if(EGLoginMgr.getInstance().isBackLoginHad){
					NewMainDialogActivity.getInstance().createFragmentForDialog("SwitchHad");
				}else{
					NewMainDialogActivity.getInstance().createFragmentForDialog("Loginentry");
				}

			}
		});
		forgetPwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.i(TAG, "LoginNewLoginFragment----> forget password btn");
				NewMainDialogActivity.getInstance().createFragmentForDialog("Email");
			}
		});

		egLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignores a tap that comes too soon after the last accepted one.
				if (clickLimit()) {
					return;
				}
				EGUtil.log(TAG,"eg login");
				egEvent.logEvent(mActivity, 134);
				loginOperator();
			}
		});
		
		//用户名输入框的监听
		account_username.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				//用户名输入框发生改变时把密码输入框置为空
				account_pwd.setText("");
				// Clearing the tag means an edited name can no longer reuse stored hashes through
				// the mask.
				account_username.setTag(null);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		
		popList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final ListView listView = new ListView(context);
				listView.setBackgroundResource(RUtils.getDrawId(context, "eg_new_account_list_unselected"));
				listView.setVerticalScrollBarEnabled(false); 
				// The adapter gets AccountMgr's mAccounts list object itself, so removals through
				// a row's close control change that list.
				final AccountAdapter adapter = new AccountAdapter(AccountMgr.getInstance().mAccounts);
				listView.setAdapter(adapter);
				// Matches the input row's width and is 3.5 rows tall: with a 120 px row it is 420
				// px, so three full rows and half of a fourth are visible.
				popupWindow = new PopupWindow(listView, list_ll.getWidth(),(int) (list_ll.getHeight() * 3.5));
				
				popupWindow.setOutsideTouchable(true);
				// A background drawable together with setOutsideTouchable lets a tap outside
				// dismiss the popup.
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				popupWindow.setFocusable(true);
				popupWindow.showAsDropDown(list_ll,0,0); 
			}
		});
		
	}

	private long lastClick;
	/**
	 * Returns true when at most 1000 ms have passed since the last accepted click. lastClick
	 * starts at 0 and changes only on accepted clicks, so taps at 0, 600 and 1200 ms are accepted,
	 * blocked and accepted.
	 */
	private boolean clickLimit() {
		if (System.currentTimeMillis() - lastClick <= 1000) {
			return true;
		}
		lastClick = System.currentTimeMillis();
		return false;
	}
	
	@SuppressLint("NewApi")
	private void changeHeaderListeners() {
		final LinearLayout left_ll = (LinearLayout) getView("eg_new_fragment_header_left_btn");
		final TextView left_tv = (TextView) getView("eg_new_fragment_header_left_tv");
		final LinearLayout right_ll = (LinearLayout) getView("eg_new_fragment_header_right_btn");
		final TextView right_tv = (TextView) getView("eg_new_fragment_header_right_tv");
		
		final int selected = RUtils.getColor(context, "eg_color_title_main_white");
		final int unSelected = RUtils.getColor(context, "eg_color_edt_hint_or_tips_gray");
		final Drawable bg_selected = RUtils.getDrawable(context, "eg_new_login_header_selected");
		final Drawable bg_selected_right = RUtils.getDrawable(context, "eg_new_login_header_selected_right");
		
		left_ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				left_ll.setBackground(bg_selected);
				left_tv.setTextColor(unSelected);
				
				right_ll.setBackground(null);
				right_tv.setTextColor(selected);
				
				NewMainDialogActivity.getInstance().createFragmentForDialog("Login");
			}
		});
		
		right_ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 
				right_ll.setBackground(bg_selected_right);
				right_tv.setTextColor(unSelected);
				
				left_ll.setBackground(null);
				left_tv.setTextColor(selected);
				
				NewMainDialogActivity.getInstance().createFragmentForDialog("Reg");
			}
		});
	}
	
	/**
	 * Feeds the drop-down with one row per saved account, each with a close control.
	 */
	class AccountAdapter extends BaseAdapter{

		private List<AccountMgr.Account> listDatas = null;
		
		AccountAdapter(List<AccountMgr.Account> accounts){
			listDatas = accounts;
		}
		@Override
		public int getCount() {
			return listDatas.size();
		}

		@Override
		public AccountMgr.Account getItem(int position) {
			return listDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Reuses recycled rows through the ViewHolder stored in the row's tag, so layout
			// inflation and view lookups happen only for new rows.
			if (convertView == null) {
				holder = new ViewHolder();
				View view = View.inflate(LoginNewLoginFragment.this.context,
						RUtils.getLayoutId(LoginNewLoginFragment.this.context, "eg_new_login_list_app_item"),
						null);
				
				LinearLayout item_ll = (LinearLayout) view.findViewById(RUtils.getViewId(context,"eg_new_login_list_account_ll"));
				// Each row takes list_ll's measured size, which matches the popup's height in
				// rows.
				item_ll.setLayoutParams(new LinearLayout.LayoutParams(list_ll.getWidth(), list_ll.getHeight()));
				
				holder.accountTV = (TextView) view.findViewById(RUtils.getViewId(context, "eg_new_login_list_account_tv"));
				holder.closeBtn = (RelativeLayout) view.findViewById(RUtils.getViewId(context, "eg_new_login_list_close_ib"));
				view.setTag(holder);
				convertView = view;
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final AccountMgr.Account item = getItem(position);
			holder.accountTV.setText(item.account);
			holder.accountTV.setTag(item);
			holder.accountTV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					
					// The name is set before the tag because setText fires the watcher that clears
					// the tag and the password.
					account_username.setText(item.account);
					account_username.setTag(item);
					if(!TextUtils.isEmpty(item.new_pwd)){
						account_pwd.setText("********");
					}else{
						account_pwd.setText(null);
					}
					// Makes the chosen account the default that initLoginInput and the
					// password-error path read.
					AccountMgr.getInstance().setDefault(position);
					popupWindow.dismiss();
				}
			});
			holder.closeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Uses the position captured when the row was bound; notifyDataSetChanged
					// rebinds the visible rows so their listeners get fresh positions. Removing
					// the last account closes the popup.
					listDatas.remove(position);
					notifyDataSetChanged();
					if (listDatas.size() == 0)  {
						popupWindow.dismiss();
					}
				}
			});
			return convertView;
		}
		
		class ViewHolder{
			TextView accountTV;
			RelativeLayout closeBtn;
		}
	}
}
