/*
 * Shared base for the SDK's web screens: it inflates the eg_new_center layout, looks up its views
 * by resource name through RUtils, applies EGSDKMgr's WebView settings and wires the back and
 * close buttons. Subclasses read the protected view fields after calling super.onCreate, then
 * choose the page, web client and header state. Closing reports a result to AdvMgr only for the
 * link and announcement screens. centerUrl and h5WebUrl build the center and recharge addresses
 * from EGUtil's parameter map.
 */
package com.rensara.sdk.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.mgr.AdvMgr;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.utils.EGHttpUtil;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;

import java.util.HashMap;
import java.util.TimeZone;

public class BaseWebActivity extends BaseActivity{

	protected BaseWebActivity mInstance;
	protected ImageButton backBtn;
	protected ImageButton closeBtn;
	protected RelativeLayout header;
	protected TextView titleTv;
	protected ProgressBar pb;
	protected WebView mWebView;
	protected LinearLayout noMoreShowLl;
	protected ImageButton isCheckBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because the platform rejects window features requested
		// after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(RUtils.getLayoutId(this, "eg_new_center"));
		mInstance = this;
		// Views are looked up before listeners are attached, since the listeners dereference
		// backBtn and closeBtn.
		initViews();
		initLinstener();
		EGSDKMgr.getInstance().webViewSettings(mWebView, mInstance);
	}
	
	/**
	 * Resolves a view by its resource name rather than a generated id; findViewById returns null
	 * if the layout has no view with the resolved id.
	 */
	private View getView(String name) {
		int id = RUtils.getViewId(mInstance, name);
		return mInstance.findViewById(id);
	}
	
	private void initViews() {
	    backBtn = (ImageButton) getView("eg_new_center_back_img");
	    header =(RelativeLayout)getView("eg_new_center_header");
		titleTv = (TextView) getView("eg_new_web_title_tv");
	    closeBtn = (ImageButton) getView("eg_new_center_close_img");
	    mWebView = (WebView) getView("eg_new_center_webview");
	    pb = (ProgressBar) getView("eg_new_center_progress");
	    noMoreShowLl = (LinearLayout) getView("eg_new_web_no_more_show_ll");
	    isCheckBtn = (ImageButton) getView("eg_new_web_no_more_show_ischeck_btn");
	}


	protected void initLinstener(){
		
		backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
				// Back walks the WebView history first and closes the screen only when there is
				// nothing left to go back to.
				if(mWebView.canGoBack()){
					mWebView.goBack();
				}else{
					finishAc();
				}
            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				// Close result codes are 1 for the announcement and 3 for the link page (reported
				// by finishAc); other screens report nothing here.
				finishAc();
				if (mInstance instanceof AnnounceActivity) {
                    AdvMgr.getInstance().notifyLoadWebFinalResult(1);
                }
            }
        });
        
	}
	
	private void finishAc(){
		if (mInstance != null) {
			mInstance.finish();
			if (mInstance instanceof  HrefWebActivity){
				AdvMgr.getInstance().notifyLoadWebFinalResult(EGSDK.EG_CODE_HREF_CANCLE);
			}
		}

	}

	

	/**
	 * 获取中心的url
	 */
	protected String centerUrl() {
		HashMap<String, String> hashMap=EGUtil.getWebUrl("yes", mInstance);
		// Adds the default time zone's short standard-time name, which ignores daylight saving.
		hashMap.put("displayName",	 TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT));
		return EGHttpUtil.pingGetUrl("https://center.portal.example/user",
				hashMap);
	}
	
	protected String h5WebUrl() {
		return EGHttpUtil.pingGetUrl("https://center.portal.example/recharge/index",
				EGUtil.getWebUrl("no", mInstance));
	}


}
