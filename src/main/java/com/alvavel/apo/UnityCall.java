/*
 * Static bridge that Unity calls into for login, payment, SDK web pages, analytics, Facebook
 * sharing, clipboard and device queries. Most results flow back through SDK callbacks that forward
 * a string to the UNITY_OBJECT GameObject by UnitySendMessage. SDK callbacks are registered per
 * call, except the login callback, which onUnityStart installs once and which reports every later
 * login result as JSON. SetContext must run before setAlwaysAwake, isWIFI, getfreeDiskSpaceInBytes
 * and copyTextToClipboard, since they read the shared static context. The clipboard field is set
 * only by copyTextToClipboard, so getTextFromClipboard returns an empty string until a copy has
 * happened.
 */
package com.alvavel.apo;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.provider.MediaStore;
import android.util.Log;

import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.third.facebook.Fb;
import com.rensara.sdk.third.facebook.FriendsInfo;
import com.rensara.sdk.third.firebase.Firebase;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnityCall 
{
	static String TAG = "Apo";
	/**
	 * Path of the Unity GameObject that receives every UnitySendMessage in this class; the C# side
	 * must expose methods with the callback names passed below.
	 */
	static String UNITY_OBJECT = "__Globals__/SdkManager";
	
	//copy to clipboard
	public static ClipboardManager clipboard;
	/**
	 * Set only by SetContext; while it is null, the methods that call getSystemService or
	 * getApplicationInfo on it throw NullPointerException.
	 */
	private static Context mContext; 
	public static Bundle savedInstanceState;
	/**
	 * Created on the first setAlwaysAwake call and reused for every call after it.
	 */
	private static PowerManager.WakeLock mScreenLock;
	
	/**
	 * Registers the SDK login callback. Each login result becomes a JSON string such as
	 * {"Code":"0","UID":"123","Token":"","IsBindAccount":false,...} sent to OnLoginCallback.
	 */
	public static void onUnityStart(Context context) 
	{
        Log.i("Apo", "Unity OnUnityStart start register in unity call");
        EGSDK.getInstance().setLoginCallback(new EGSDK.LoginCallback() {
            public void onLoginResult(int code, EGSDK.UserInfo userInfo)
            {
                Log.i("Apo", "OnLoginCallback code is " + code);

                JSONObject j = new JSONObject();
                try {
                    // Code is stored as a string, so code 0 is sent as "0"; when userInfo is null
                    // the message carries only Code.
                    j.put("Code", "" + code);
                    if (userInfo != null)
                    {
                        j.put("UID", "" + userInfo.cp_uid);
                        // A null token becomes an empty string, so Token is present whenever
                        // userInfo is.
                        if (userInfo.cp_token != null) {
                            j.put("Token", "" + userInfo.cp_token);
                        }
                        else
                        {
                            j.put("Token", "");
                        }
                        j.put("IsBindAccount", userInfo.is_account_bound);
                        j.put("IsBindEmail", userInfo.is_email_bound);
                        j.put("IsVisitor", userInfo.is_visitor);
                    }
                }
                catch (JSONException e) {
                    // A JSON failure is only logged, and whatever keys were put before it are
                    // still sent.
                    Log.e("JSON exception", e.toString());
                }

                UnityPlayer.UnitySendMessage(UnityCall.UNITY_OBJECT, "OnLoginCallback", j.toString());
            }
        });
	}

	public static void SetContext(Context context)
	{
		mContext= context;
	}

	
	public static void showUserCenter() 
	{
		Log.i("Apo", "calling showUserCenter");
		EGSDK.getInstance().openUCenter();
	}

	public static void setAlwaysAwake(boolean isAwake)
	{
		if(mScreenLock == null)
		{
			PowerManager powerManager = (PowerManager)mContext.getSystemService(Context.POWER_SERVICE);
			// SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness while the lock is
			// held.
			mScreenLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,"Wjs");
			mScreenLock.setReferenceCounted(false);
		}
		
		// The lock is not reference counted, so one false releases it however often true came.
		if(isAwake)
		{
			mScreenLock.acquire();
		}
		else if(!isAwake && mScreenLock.isHeld())
		{
			// Releasing only while held makes a false call with no earlier true call do nothing.
			mScreenLock.release();
		}
	}
	
	/**
	 * Packs the order into the map the SDK pay call reads; roleId and server_id become strings, so
	 * roleId 42 is sent as "42".
	 */
	public static void Pay(int roleId, String productId, String productName, String productDescription, int server_id, int price)
	{
		Log.i("Apo", "RoleId:" + roleId);
		Log.i("Apo", "ProductId:" + productId);
		Log.i("Apo", "productName:" + productName);
		Log.i("Apo", "productDescription:" + productDescription);
		Log.i("Apo", "server_id:" + server_id);
		Log.i("Apo", "price:" + price);
		Map extendInfo = new HashMap();
		extendInfo.put("goods_id", productId);
		extendInfo.put("goods_name", productName);
		extendInfo.put("role_id", "" + roleId);
		extendInfo.put("server_id", "" + server_id);
		extendInfo.put("pay_description", productDescription);
		extendInfo.put("notify_cp_url", null);
		extendInfo.put("payCallback", "");
		
		EGSDK.getInstance().pay(extendInfo, new EGSDK.PayCallback() {
			
			@Override
			public void onPayResult(int code) {
				Log.i("Apo", "onPayResult: " + code);
				// The pay result code reaches Unity as its decimal string, for example "1".
				UnityPlayer.UnitySendMessage(UnityCall.UNITY_OBJECT, "OnPayCallback", "" + code);
			}
		});
	}
	
	/**
	 * Reads the integer ServerlistId entry from the calling package's manifest meta-data. A
	 * missing key yields 0 because Bundle.getInt defaults to 0; a missing meta-data bundle throws
	 * inside the try and also yields 0 after logging.
	 */
	public static int GetServerlistId(Context activity)
	{
        try
        {
            ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            return ai.metaData.getInt("ServerlistId");
        }
        catch (Exception e)
        {
            Log.i(TAG, e.toString());
        }
        return 0;
	}
	
	/**
	 * context is cast to Activity, so a non-Activity context throws ClassCastException. Unity gets
	 * OnAnnounceCancelled with an empty string whatever code the web callback reports.
	 */
	public static void OpenAnnounce(Context context)
	{
		Log.i("Apo", "OpenAnnounce");
		EGSDK.getInstance().openAnnouce((Activity)context, new EGSDK.LoadWebCallback() {
			
			@Override
			public void onLoadWebResult(int code)
			{
				Log.i("Apo", "OpenAnnounce callback " + code);
				UnityPlayer.UnitySendMessage(UnityCall.UNITY_OBJECT, "OnAnnounceCancelled","");
			}
		});
	}
	
	/**
	 * Same pattern as OpenAnnounce, reporting OnAdvertiseCancelled for every result code.
	 */
	public static void OpenAdvertise(Context context)
	{
		Log.i("Apo", "OpenAdvertise");
		EGSDK.getInstance().openAdvertise((Activity)context, new EGSDK.LoadWebCallback() {
			
			@Override
			public void onLoadWebResult(int code)
			{
				Log.i("Apo", "OpenAdvertise callback " + code);
				UnityPlayer.UnitySendMessage(UnityCall.UNITY_OBJECT, "OnAdvertiseCancelled","");
				}
		});
	}
	
	public static void AssociaAccount(Context context)
	{
		Log.i("Apo", "AssociaAccount");
		EGSDK.getInstance().AssociaAccount();
	}
	
	/**
	 * Sends the event name to Firebase and then to Facebook analytics; any exception is swallowed,
	 * and if Firebase throws, the Facebook call is skipped.
	 */
	public static void LogEvent(String event)
	{
		try
		{
			Firebase.getInstance().logCustomEvent(event);
			Fb.getInstance().logEvent(event);
		}
		catch(Exception e)
		{
			
		}
	}

	/**
	 * Passes the JSON string to the SDK's updateLog unchanged.
	 */
	public static void BiSend(String json)
	{
		EGSDK.getInstance().updateLog(json);
	}
	
	/**
	 * The link goes under the key Url in the map the feed call reads; the feed status returns to
	 * OnFacebookFeedCallback as a string.
	 */
	public static void FacebookFeed(String Url) 
	{
		Map<String,String> map = new HashMap<String,String>();
		map.put("Url", Url);
		Log.i("Apo", "Fb.FacebookFeed called, url = " + Url);
		Fb.getInstance().feed(
				map, new Fb.FeedCallback() {
					@Override
					public void onFeedResult(int status) {
						Log.i("Apo", "Fb.FeedCallback() Code: " + status);
						UnityPlayer.UnitySendMessage(UnityCall.UNITY_OBJECT, "OnFacebookFeedCallback", "" + status);
					}
				});
    }

	/**
	 * Unity receives {"Code":"<status>","List":[...]}, where each friend object carries FbId,
	 * Name, Url, IsInstalled and UId.
	 */
	public static void FacebookFriendGet() 
	{
		Log.i("Apo", "Call Fb.friendList()");
		Fb.getInstance().friendList(new Fb.FriendListCallback() {
			public void onGetFriendsResult(int status, List<FriendsInfo> friend) {
				Log.i("Apo", "Fb.onGetFriendsResult() Code: " + status);
				if (friend != null) {
					Log.i("Apo", "Fb.onGetFriendsResult() Count: " + friend.size());
				}
				JSONObject j = new JSONObject();
		        try {
		              j.put("Code", "" + status);
		              JSONArray jsonarray = new JSONArray();
	                  if (friend != null)
	                  {
	                	  for (FriendsInfo info : friend)
	                	  {
	                		  JSONObject jsonobject = new JSONObject();
	                          jsonobject.put("FbId", info.getFbId());
	                          jsonobject.put("Name", info.getFbNickName());
	                          jsonobject.put("Url", info.getPictureUrl());
	                          jsonobject.put("IsInstalled", info.isInstallApp());
	                          jsonobject.put("UId",info.getFbFriendsCpUid());
	                          jsonarray.put(jsonobject);
	                	  }
	                  }
	                  // List is added even when friend is null, so a failed query still sends an
	                  // empty array unless a JSON exception occurred earlier.
	                  j.put("List", jsonarray);
		        } 
		        catch (JSONException e) 
		        {
		            Log.e("JSON exception", e.toString());
		        }
		        
				UnityPlayer.UnitySendMessage(UnityCall.UNITY_OBJECT, "OnFacebookGetCallback", j.toString());
			}
		});
    }

	public static void FacebookFriendInvite(final String message, final String actionTitle)
	{
		Log.i("Apo", "Call Fb.request()");
		Log.i("Apo", "message = " + message);
		
        // The message goes to the Facebook request with null as the second argument; the status
        // returns to OnFacebookInviteCallback as a string.
        Fb.getInstance().request(message, null,
                new Fb.InviteCallback() {
                    @Override
                    public void onInviteResut(int status) {
						Log.i("Apo", "Fb.onInviteResut() Code: " + status);
						UnityPlayer.UnitySendMessage(UnityCall.UNITY_OBJECT, "OnFacebookInviteCallback", "" + status);
                    }
                });
	}
	
	/**
	 * Opens url in the SDK web page on the given Activity; the load result is only logged, so
	 * Unity receives no callback.
	 */
	public static void openWebView(Context context, String url)
	{
		EGSDK.getInstance().openHrefWeb((Activity)context, url, new EGSDK.LoadWebCallback() {
			@Override
			public void onLoadWebResult(int code)
            {
				Log.i("Apo", "openWebView callback " + "Code: " + code);
			}
		});
	}

	//是否WIFI联网
	public static boolean isWIFI()
	{
		// Needs SetContext first. Only the Wi-Fi network's isConnected state decides, so a device
		// on mobile data returns false.
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected())
		{
			Log.i(TAG, "wifi\u95ba\u581f\u5e34\u6d93?");
			return true;
		}
		else
		{
			Log.i(TAG, "\u5a0c\u2103\u6e41\u6769\u70b4\u5e34wifi");
			return        false;
		}
	}
	//当前运行内存
	public static long getRunMemory()
	{
		// totalMemory is the heap the Java runtime has reserved so far, not the part currently in
		// use.
		return Runtime.getRuntime().totalMemory();
	}
	//返回当前设备的空闲磁盘空间（字节为单位）
	public static  String getfreeDiskSpaceInBytes()
	{
		// Free space is measured on external storage only if the FLAG_EXTERNAL_STORAGE bit is set
		// and external storage is mounted; otherwise it is measured on the data partition.
		boolean isSdcardApp =false;
		if(((mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0 
			&& hasSDCard())){
			isSdcardApp = true;
		}
		Log.i("Wjs", "This app is instaled on sd card : -----" + isSdcardApp);
		File targetFile = isSdcardApp?Environment.getExternalStorageDirectory():Environment.getDataDirectory();
		StatFs statFs = new StatFs(targetFile.getPath());
		long availableSpace = -1L;
		// API 18 added the long getters. The older branch casts to long before multiplying so the
		// product cannot overflow int: 4096-byte blocks times 1,000,000 free blocks gives
		// 4,096,000,000, past the int maximum.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			long blocksize = statFs.getBlockSizeLong();
			Log.i("Wjs", "Get the block size is : -----------" + blocksize + "bytes");
			long availableCount = statFs.getAvailableBlocksLong();
			availableSpace = blocksize * availableCount;
		}else {
            availableSpace = (long) statFs.getAvailableBlocks() * statFs.getBlockSize();
			Log.i("Wjs", "Get the block size is : -----------" + statFs.getBlockSize() + "bytes");
		}
		 // The KB and MB figures are only logged, while the return value is the byte count as a
		 // decimal string; 4,096,000,000 bytes logs 4000000 KB and 3906 MB.
		 long freeSpaceInKB = availableSpace/1024;
		 Log.i("Wjs","GetDiskFreeSizeWithBytes: -----------" + freeSpaceInKB + "KB");
		 long freeSpaceInMB = freeSpaceInKB/1024;
		 Log.i("Wjs","GetDiskFreeSizeWithBytes: -----------" + freeSpaceInMB + "MB");
		return Long.toString(availableSpace);
	}
	
	public static  boolean hasSDCard()
	{
		// Only the fully mounted state counts, so storage mounted read-only is reported as absent.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
	
   //获取外部存储目录路径
	public static String getSDCardPath()
    {
		if (!hasSDCard())
		{
			String path = Environment.getExternalStorageDirectory().getAbsolutePath();
			Log.i(TAG, "has no SD card, path = " + path);
			return path;
		}
		else 
		{
            String path = Environment.getExternalStorageDirectory().getAbsolutePath();
            Log.i(TAG, "has SD card, path = " + path);
            
            return path;
        }
	}
	
	/**
	 * Returns the fixed name Bluefield when no context is given.
	 */
	public static String GetPackageName(Context context)
	{
		if (context == null)
		{
			return "Bluefield";
		}
		
        return context.getPackageName();
    }

	public static String getChannelId()
	{
		return "google";
	}
    
	public static void startPush(double msg, String date, int id)
	{
	}
	public static void stopPush()
	{
		Log.i(TAG, "\u934f\u62bd\u68f4\u93ba\u3129?\u4f79\u5e34\u9359? stopPush");
	}
	
	/**
	 * Returns Build.VERSION.SDK_INT, for example 28 on Android 9.
	 */
	public static int getAndroidSDKVersion()
    {
		int version = 0;
        try {
            version = Build.VERSION.SDK_INT;
        } catch (NumberFormatException e) {
            Log.e(e.toString(), null);
        }
        return version;
    }
	
	/**
	 * Only starts the SDK login; the result arrives later through the callback that onUnityStart
	 * registered, so onUnityStart must run first for Unity to be told.
	 */
	public static void login()
	{
		Log.i("Apo", "Try to EG login.");
		EGSDK.getInstance().login();
		
		Log.i("Apo", "finish login");
	}

	/**
	 * SDK exceptions are logged here and are not passed back to Unity.
	 */
	public static void logout()
	{
		Log.i("Apo", "Try to EG logout.");
		try{
			EGSDK.getInstance().logout();
		  }catch(Exception e) {
              Log.e("Apo", e.toString());
              }
		Log.i("Apo", "finish logout");
	}

	/**
	 * Like logout, it logs exceptions instead of reporting them to Unity.
	 */
	public static void switchAccount(){
		Log.i("Apo", "Try to EG switch account");
		try{
		    EGSDK.getInstance().switchAccount();
		  }catch(Exception e) {
              Log.e("Apo", e.toString());
              }
		Log.i("Apo", " finish switch");
       }
	
	/**
	 * Also caches the clipboard manager in the static field that getTextFromClipboard reads; below
	 * API 11 it returns without copying.
	 */
	public static void copyTextToClipboard(String Text) throws Exception {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			return;
		}

		UnityCall.clipboard = (ClipboardManager) mContext
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// UnityClipData is only the clip's label; Text is the content that gets pasted.
		ClipData clip = ClipData.newPlainText("UnityClipData", Text);
		UnityCall.clipboard.setPrimaryClip(clip);
	}

	// 获取剪贴板的文字
	public static String getTextFromClipboard() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			return "";
		}
		ClipData clip;
		// Reads only when an earlier copy cached the manager and the primary clip is plain text;
		// only the first item's text is returned.
		if (UnityCall.clipboard != null && UnityCall.clipboard.hasPrimaryClip()
				&& UnityCall.clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {

			clip = clipboard.getPrimaryClip();
			ClipData.Item item = clip.getItemAt(0);
			return item.getText().toString();
		}
		return "";
	}

	public static String GetClientVersion(Context context)
	{
		try{
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName + "."
					+ context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		}catch (Exception e){
			e.printStackTrace();
			return "0.0.0";
		}
		
	}

	public static String GetDeviceId(Context context)
	{
		return "";
	}

	public static void OpenVPlus() 
	{

	}

	public static void CheckUpdate(Context context)
	{

	}

	public static void ShowGoogleAchievements()
	{
		Log.i("Apo", "ShowGoogleAchievements");
	}
	
	public static void GoogleAchievementUnlock(String achievementId)
	{
		Log.i("Apo", "GoogleAchievementUnlock: " + achievementId);
	}
	
	public static boolean isServiceRun()
	{
		return false;
	}
	
	public static void showToolBar()
	{

	}

	public static void hideToolBar()
	{

	}

	public static void onLogout()
	{

	}

	public static void UpdateClient(final String oldPath, final String newPath, final String md5)
	{

	}
	
	public static void OpenForum()
	{
	}

	public static void _SavePhoto(Context context, String path)
	{
		try{
			File pictire = new File(path);
			Log.i("Apo", pictire.getPath() + "--" + pictire.length());
			try 
			{
				MediaStore.Images.Media.insertImage(context.getContentResolver(), pictire.getAbsolutePath(), pictire.getName(), "Save photo to album");		
			} 
			catch (FileNotFoundException e) 
			{
				e.printStackTrace();
			}
			
			Log.i("Apo", pictire.getPath() + "--" + pictire.length());
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + pictire.getPath())));
		}
		catch (Exception e)
		{
			Log.e("Apo", e.getMessage());
		}
	}



}
