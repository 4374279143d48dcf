/*
 * Stream helpers: the close methods accept null and print an IOException rather than rethrow it,
 * and the output-side ones flush before closing. readStrByIs and writeMapByOs release their stream
 * through these helpers in a finally block, whether or not the read or write succeeded.
 */
package com.rensara.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.Iterator;
import java.util.Map;

/**
 * 存放读写操作
 */
public class IOUtils {
	/**
	 * 关闭InputStream 流
	 * @param is
	 */
	static void closeInputStream(InputStream is) {
		if (is == null) {
			return;
		}
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 关闭OutputStream流
	 * @param os
	 */
	private static void closeOutputStream(OutputStream os) {
		if (os == null) {
			return;
		}
		try {
			os.flush();
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 关闭Reader流
	 * @param reader
	 */
	private static void closeReader(Reader reader) {
		if (reader == null) {
			return;
		}
		try {
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 关闭writer流
	 * @param writer
	 */
	public static void closeWriter(Writer writer) {
		if (writer == null) {
			return;
		}
		try {
			writer.flush();
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 通过InputStream流获取字符串
	 * @param is
	 * @return 字符串
	 */
	static String readStrByIs(InputStream is) {
		// readLine drops line terminators and none are added back, so "a\nb" comes back as "ab";
		// the reader uses the platform default charset. The method returns null on a read error,
		// and closing the reader also closes is.
		StringBuilder lsRet = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				lsRet.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			closeReader(reader);
		}
		return lsRet.toString();
	}
	/**
	 * 把map数据写入File中
	 * @param map 数据
	 * @param file 文件
	 * @return 验证
	 */
	static boolean writeMapByOs(Map<String, String> map, File file) {
		FileOutputStream os = null;
		boolean res = false;
		try {
			// Passing false opens the file for overwrite, so any earlier content is replaced.
			os = new FileOutputStream(file, false);
			if (os != null) {
				Iterator<String> it = map.keySet().iterator();
				StringBuilder content = new StringBuilder();
				while (it.hasNext()) {
					String key = it.next();
					// Each entry is written as key;value| in the map's iteration order, e.g. {a=1}
					// gives "a;1|"; a null value is written as the text "null".
					content.append(key + ";" + map.get(key) + "|");
				}
				// getBytes without an argument uses the platform default charset.
				os.write(content.toString().getBytes());
				os.flush();
				// The result is true only after both the write and the flush succeed.
				res = true;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeOutputStream(os);
		}
		return res;
	}
}
