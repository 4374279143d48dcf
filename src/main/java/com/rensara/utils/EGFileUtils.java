/*
 * Keeps the SDK's string settings in one text file, under the app's external files directory or
 * internal storage when none is mounted. Every read parses the whole file into a map, and every
 * save reads it, changes one key and writes it all back. The public methods are static
 * synchronized, so these read-modify-write cycles do not interleave within one process.
 */
package com.rensara.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

/**
 * SDK数据文件：外部存储上应用目录下的 key;value| 文本文件，重装前一直保留
 */
public class EGFileUtils {
	public static final String EG_SDK_TOKENID = "eg_sdk_tokenid";
	public static final String EG_SDK_TOKENID_EXTIME = "eg_sdk_tokenid_extime";
	public static final String EG_SDK_UID = "eg_sdk_uid";
	public static final String EG_SDK_DEVICEID = "eg_sdk_deviceid";
	public static final String EG_LOGIN_OUT = "eg_login_out";
	public static final String EG_LOGIN_DIRECTLY = "eg_login_directly";
	public static final String EG_SDK_LOGIN_TYPE = "eg_sdk_login_type";

	private static final String EG_FILE_NAME = "eg_sdk_data.txt";

	private static File getFile(Context context) {
		File dir = context.getExternalFilesDir(null);
		// No external storage mounted: keep the file in internal storage instead.
		if (dir == null) {
			dir = context.getFilesDir();
		}
		return new File(dir, EG_FILE_NAME);
	}

	private static Map<String, String> readMap(Context context) {
		Map<String, String> map = new HashMap<String, String>();
		File file = getFile(context);
		// A missing file, or content that could not be read, gives an empty map, so readString
		// then returns null.
		if (!file.exists()) {
			return map;
		}
		String content = null;
		try {
			content = IOUtils.readStrByIs(new FileInputStream(file));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		if (content == null) {
			return map;
		}
		// "k1;v1|k2;v2|" -> {k1=v1, k2=v2}
		for (String pair : content.split("\\|")) {
			int index = pair.indexOf(';');
			// index > 0 skips pairs with no ';' or with an empty key, and only the first ';'
			// splits a pair, so "a;1|b;x;y|;z" gives {a=1, b=x;y}; a '|' inside a key or value
			// would split that entry.
			if (index > 0) {
				map.put(pair.substring(0, index), pair.substring(index + 1));
			}
		}
		return map;
	}

	/**
	 * 读取字符串，不存在时返回null
	 */
	public static synchronized String readString(Context context, String key) {
		return readMap(context).get(key);
	}

	/**
	 * 保存字符串，value为null时删除该key
	 */
	public static synchronized void saveString(Context context, String key, String value) {
		// The file is rewritten from the whole map, so removing a key here drops it from disk as
		// well.
		Map<String, String> map = readMap(context);
		if (value == null) {
			map.remove(key);
		} else {
			map.put(key, value);
		}
		IOUtils.writeMapByOs(map, getFile(context));
	}

	public static synchronized int readInt(Context context, String key, int def) {
		// readString gives null for a missing key, and that null is passed on together with def.
		return EGUtil.getIntFromString(readString(context, key), def);
	}

	public static synchronized void saveInt(Context context, String key, int value) {
		saveString(context, key, String.valueOf(value));
	}
}
