/*
 * Static helpers over java.io files plus one HttpURLConnection download. Both copies go through
 * the private copy helper, which always closes the output stream, while callers close the input in
 * their own finally; close swallows errors. Deleting and sizing walk folders recursively, handling
 * each folder's contents before the folder itself.
 */
package com.pelrotix.apps.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

/**
 * 文件工具: copy, delete, size, append and download of local files.
 */
public class FileUtil {

	/** 文件大小的显示形式, e.g. "512B", "1.50K", "2.25M", "1.00G". */
	public static String FormetFileSize(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		// Units step at each power of 1024: 1536 gives "1.50K" and 3,000,000 gives "2.86M".
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "K";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "M";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "G";
	}

	/** 文件末尾追加内容, creating the file when missing. */
	public static void appendContent(String fileName, String content) {
		FileWriter writer = null;
		try {
			// true opens the file for appending rather than replacing it.
			writer = new FileWriter(fileName, true);
			writer.write(content);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing flushes what was written and runs even after a failed write.
			close(writer);
		}
	}

	/** 复制文件 source to target, replacing target; target's folder is created when missing. */
	public static void copyFile(File source, File target) throws IOException {
		File parent = target.getParentFile();
		if (parent != null && !parent.exists()) {
			// The mkdirs result is not checked; a missing folder shows up as an exception from
			// FileOutputStream.
			parent.mkdirs();
		}
		InputStream in = new FileInputStream(source);
		try {
			// copy closes the output itself; only the input is closed here.
			copy(in, new FileOutputStream(target));
		} finally {
			close(in);
		}
	}

	/** 删除文件, or a folder with everything in it. A null or missing file is ignored. */
	public static void deleteFile(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		if (file.isDirectory()) {
			// listFiles gives null for an unreadable folder; its contents are then skipped and the
			// folder's own delete fails quietly.
			File[] files = file.listFiles();
			if (files != null) {
				for (File f : files) {
					deleteFile(f);
				}
			}
		}
		// The delete result is ignored; deleteDirectory checks for existence afterwards instead.
		file.delete();
	}

	/** 删除目录 and everything in it; true when it no longer exists. */
	public static boolean deleteDirectory(String path) {
		if (path == null) {
			return false;
		}
		File dir = new File(path);
		deleteFile(dir);
		return !dir.exists();
	}

	/** 文件大小 in bytes; 0 when the file is missing. */
	public static long getFileSize(String path) {
		File file = new File(path);
		// A folder or a missing path counts as 0.
		return file.isFile() ? file.length() : 0;
	}

	/** 文件或目录的总大小 in bytes, counting every file below a folder; 0 when missing. */
	public static long getSize(File file) throws IOException {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] files = file.listFiles();
		if (files == null) {
			// Unlike deleteFile, an unlistable folder fails the whole sum rather than being
			// skipped.
			throw new IOException("cannot list " + file);
		}
		for (File f : files) {
			size += getSize(f);
		}
		return size;
	}

	/**
	 * 下载文件 at url to path, creating its folder. Returns the file, or null when the download
	 * fails (a partial file is removed).
	 */
	public static File getFileFromUrl(String url, String path) {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Waits up to 15 seconds to connect and 30 seconds for each read.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			// Any status other than 200 returns null before the file is opened, so an existing
			// file at path is left as it was.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				copy(in, new FileOutputStream(file));
			} finally {
				close(in);
			}
			return file;
		} catch (Exception e) {
			e.printStackTrace();
			// Removes the partial file so a failed download leaves nothing behind.
			file.delete();
			return null;
		} finally {
			if (conn != null) {
				// The connection is released on every path, including the early return.
				conn.disconnect();
			}
		}
	}

	/** Copies in to out and closes out. */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			// The output is closed even when a read or write fails; the input is left to the
			// caller.
			out.close();
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
