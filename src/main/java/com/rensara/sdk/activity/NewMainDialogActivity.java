/*
 * A landscape dialog activity of fixed size that shows one SDK screen at a time, chosen on a fresh
 * start by the "Action" string extra of its intent. createFragmentForDialog maps each action name
 * to a fragment id and a history mode. switchDialog builds that fragment and records it on a
 * stack, and updateAllFragment swaps it into the frame. goBack pops the stack to show the previous
 * entry again. The latest instance is kept in a static field, and the Facebook and Google helpers
 * point at this activity while it lives and at the SDK's stored activity once it is destroyed.
 */
package com.rensara.sdk.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.rensara.event.EGEvent;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.fragment.BaseFragment;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.FragmentFactory;
import com.rensara.sdk.third.facebook.Fb;
import com.rensara.sdk.third.firebase.FirebaseEvent;
import com.rensara.sdk.third.google.Gp;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;

import java.util.Stack;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class NewMainDialogActivity extends FragmentActivity {
	protected static final String TAG = "NewMainLoginActivity";
	private FragmentManager fragmentManager;
	/**
	 * History used by goBack; it only grows through switchDialog with a mode above 0.
	 */
	private Stack<BaseFragment> stack = null;
	/**
	 * Fragment now in the frame; the next updateAllFragment removes it, and mode 2 pushes it onto
	 * the stack first.
	 */
	private BaseFragment mLastFrag;
	/**
	 * Assigned in onCreate, so getInstance returns null until the first instance has been created.
	 */
	private static NewMainDialogActivity mInstance;

	public static NewMainDialogActivity getInstance(){
		return mInstance;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to stay above
		// it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
		
		setFinishOnTouchOutside(false);
		setContentView(RUtils.getLayoutId(this, "eg_new_account_fragment_layout"));
		// Must be set before changeDialogSize, which resolves view ids through mInstance.
		mInstance = this;
		EGSDKMgr.getInstance().addActivity(mInstance);
		stack = new Stack<BaseFragment>();
		fragmentManager = getSupportFragmentManager();
		EGEvent.getInstance().initEgEvent(NewMainDialogActivity.this);
		// Runs after setContentView because it looks up the root layout view.
		changeDialogSize();
		Fb.getInstance().setActivity(NewMainDialogActivity.this);
        Gp.getInstance().setActivity(NewMainDialogActivity.this);
        Gp.getInstance().init(mInstance);
        FirebaseEvent.getInstance().initFirebase(mInstance);
        
        // The intent is read only on a fresh start, not when the activity is recreated from saved
        // state.
        if(null == savedInstanceState){
        	parseIntent(getIntent());
        }
	}

	private void parseIntent(Intent intent){
	    // A missing extra gives null, which createFragmentForDialog turns into the "Login" screen.
	    String action = intent.getStringExtra("Action");
		createFragmentForDialog(action);
	}
	public void goBack(){
		// The top entry is the current screen and the one below is the target. With [A, B], B is
		// popped and A is shown, and A stays on the stack. With one entry or none, nothing
		// happens.
		if(stack.size() >= 2){
			stack.pop();
			BaseFragment fragment =  stack.peek();
			updateAllFragment(fragment);
		}
	}
	@Override
	public void onBackPressed() {
		// The game's login callback then gets EG_CODE_CANCEL with a null user, whatever screen is
		// showing.
		super.onBackPressed();
		
		EGSDKImpl.getInstance().setUserCancelCallback();
	}
	
	/**
	 * mode 0 shows the fragment without recording history. mode 1 pushes the new fragment. mode 2
	 * first pushes the current one, if any, so goBack can return to it. For example, mode 2 with A
	 * showing and B new pushes A, then B.
	 */
	public void switchDialog(int fragmentId,int mode){
		BaseFragment fragment = FragmentFactory.createNewFragment(fragmentId);
		if(mode > 1 && mLastFrag != null){
			stack.add(mLastFrag);
		}
		if(mode > 0){
			stack.add(fragment);
		}
		
		updateAllFragment(fragment);
	}
	
	public void createFragmentForDialog(String action ){
		EGUtil.log(TAG, TAG +"--------->"+ action);
		// A null action re-enters with "Login". An action that matches no branch shows nothing.
		if(null == action ){
			createFragmentForDialog("Login");
		}else if(action.contentEquals("Loginentry")){//正常登录
			switchDialog(101,0);
		}else if(action.contentEquals("Login")){//用户登录
			switchDialog(102,0);
		}else if(action.contentEquals("Reg")){//用户注册
			switchDialog(103,0);
		}else if(action.equals("Email")){
			switchDialog(1103,2);
		}else if(action.equals("GooglePay")){//google支付Fragment
			// Only the GooglePay screen changes the header background, and it does so before the
			// fragment is shown.
			changePaymentDialogHeader();
			switchDialog(2101,0);
		}else if(action.equals("EGPointEnoughPay")){//余额支付
			switchDialog(2102,0);
		}else if(action.equals("BandingSuccess")){//绑定成功
			switchDialog(2103,0);
		}else if(action.equals("Recharge")){//充值
			switchDialog(2104,0);
		}else if(action.equals("PayBanding")){
			switchDialog(2105,0);
		}else if(action.equals("BindAccount")){//绑定账号
			switchDialog(2106,1);
		}else if(action.equals("BindEmail")){//绑定邮箱
			switchDialog(2107,0);
		}else if(action.equals("BindTips")){//绑定引导提示
			switchDialog(1104,1);
		}else if(action.equals("BindAll")){//没有绑定邮箱，也没有绑定third_account
			switchDialog(1105, 2);
		}else if(action.equals("Related")){//登录相关
			switchDialog(104, 0);
		}else if(action.equals("SwitchHad")){
			switchDialog(1105, 1);
		}
		
	}
	
	private void changePaymentDialogHeader(){
		Drawable drawable = RUtils.getDrawable(mInstance, "eg_new_pay_bg");
		LinearLayout eg_new_account_login_ll = (LinearLayout) findViewById(RUtils.getViewId(mInstance, "eg_new_account_login_ll"));
		eg_new_account_login_ll.setBackground(drawable);
	}
	
	/**
	 * 移除当前Fragment并显示新的Fragment
	 * @param showFragment
	 */
	private void updateAllFragment(BaseFragment showFragment) {
		
		// Removing the old fragment and adding the new one happen in one transaction, so the frame
		// never shows both.
		FragmentTransaction transaction= fragmentManager.beginTransaction();
		if (mLastFrag != null) {
			transaction.remove(mLastFrag);
		}
		
		mLastFrag = showFragment;
		if (mLastFrag != null) {
			
			transaction.replace(RUtils.getViewId(mInstance, "eg_new_account_login_frame"), mLastFrag);
				
		}
	    // This commit does not throw if state was already saved, but the change can be lost if the
	    // activity is then restored.
	    transaction.commitAllowingStateLoss();	    
	}
	
	private void changeDialogSize(){
		LinearLayout layout = (LinearLayout) findViewById(RUtils.getViewId(mInstance, "eg_new_account_login_ll"));
		EGUtil.log(TAG, TAG +"--------->changeDialogSize");
		// The cast requires the layout's parent to be a FrameLayout.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)layout.getLayoutParams();
		float scale = getDensity();
		
		
		// Converts dp to pixels with rounding. At density 2.0 the height is (int)(588.5) = 588 and
		// the width is (int)(836.5) = 836.
		params.height = (int) (294 * scale + 0.5f);
		params.width = (int)(418 * scale + 0.5f);
		
		layout.setLayoutParams(params);
		
	}
	
	private float getDensity(){
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.density;
	}


	
	public void createFragmentForDialog(String action,boolean isClear){
		// Clearing drops the history. A mode 0 action then leaves the stack empty, so goBack does
		// nothing.
		if(isClear == true){
			stack.clear();
		}
		createFragmentForDialog(action);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results so Facebook and Google sign-in flows started from this dialog can
		// finish.
		Fb.getInstance().onActivityResult(requestCode,resultCode,data);
		Gp.getInstance().onActivityResult(requestCode,resultCode,data);
	}
		
	@Override
	public void onDestroy() {
		if(null != stack){
			stack = null;
		}
		EGSDKMgr.getInstance().removeActivity(this);
		// Points the helpers back at the activity given to EGSDKImpl.init, so later flows do not
		// use this destroyed one.
		Fb.getInstance().setActivity(EGSDKImpl.getInstance().getContext());
        Gp.getInstance().setActivity(EGSDKImpl.getInstance().getContext());
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
        Gp.getInstance().onStart();
	}
	
	@Override
	protected void onStop() {
		Gp.getInstance().onStop();
		super.onStop();
	}
}
