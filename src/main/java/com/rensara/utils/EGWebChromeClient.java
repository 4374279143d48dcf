package com.rensara.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.rensara.sdk.activity.Center;

/**
 * 网页文件上传：打开文件选择器，选择结果由 Center.onActivityResult 交回网页
 */
public class EGWebChromeClient extends WebChromeClient {
	private Activity mActivity;
	private int fileChooserCode;
	private int selectFileCode;

	public EGWebChromeClient(Activity activity, int fileChooserCode, int selectFileCode) {
		this.mActivity = activity;
		this.fileChooserCode = fileChooserCode;
		this.selectFileCode = selectFileCode;
	}

	// Android 5.0+
	@Override
	public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
			FileChooserParams fileChooserParams) {
		// Only Center hands the result back; other screens keep the WebView default (no chooser).
		if (!(mActivity instanceof Center)) {
			return false;
		}
		Center center = (Center) mActivity;
		// A chooser still pending is answered first, so the page can open a new one.
		if (center.uploadMessage != null) {
			center.uploadMessage.onReceiveValue(null);
		}
		center.uploadMessage = filePathCallback;
		try {
			mActivity.startActivityForResult(fileChooserParams.createIntent(), selectFileCode);
		} catch (ActivityNotFoundException e) {
			center.uploadMessage = null;
			UiUtil.showToast(mActivity, RUtils.getString(mActivity, "eg_string_file_upload_falie"));
			return false;
		}
		return true;
	}

	// Below Android 5.0 the WebView calls this method by name
	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
		if (!(mActivity instanceof Center)) {
			uploadMsg.onReceiveValue(null);
			return;
		}
		((Center) mActivity).mUploadMessage = uploadMsg;
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType(acceptType == null || acceptType.length() == 0 ? "*/*" : acceptType);
		mActivity.startActivityForResult(Intent.createChooser(intent, null), fileChooserCode);
	}
}
