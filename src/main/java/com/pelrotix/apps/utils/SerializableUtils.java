/*
 * Stores one object per file name in the app's internal files directory using standard Java
 * serialization, and can delete or read it back. Writing and reading build the same path from the
 * name, so the names must match. readSerializableFile returns null on any failure, including a
 * missing file.
 */
package com.pelrotix.apps.utils;

import com.pelrotix.apps.base.LvPhotoApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SerializableUtils {

	/**
	 * Java类序列化
	 * 
	 * @param object
	 *            要写入序列化的对象
	 * @param SerializableFileName
	 *            序列化临时文件名称
	 */
	public static void inputSerializableFile(Object object, String SerializableFileName) {
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			fos = new FileOutputStream(LvPhotoApplication.getAppContext().getFilesDir().getPath() + File.separator + SerializableFileName);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(object);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// When the file cannot be opened, oos stays null, and the resulting
				// NullPointerException is caught by this same handler.
				oos.flush();
				oos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 删除对象文件
	 * 
	 * @param SerializableFileName
	 */
	public static void delSerializableFile(String SerializableFileName) {
		File file = new File(LvPhotoApplication.getAppContext().getFilesDir() + File.separator + SerializableFileName);
		if (file != null && file.exists())
			file.delete();

	}

	/**
	 * Java类反序列
	 * 
	 * @param SerializableFileName
	 *            序列化临时文件名称
	 */

	public static Object readSerializableFile(String SerializableFileName) {
		ObjectInputStream oin = null;
		FileInputStream fis = null;
		try {
			// The elapsed read time in milliseconds is logged through LogUtil.
			long st = System.currentTimeMillis();
			fis = new FileInputStream(LvPhotoApplication.getAppContext().getFilesDir() + File.separator + SerializableFileName);
			oin = new ObjectInputStream(fis);
			// Callers must cast the result, and the stored classes must still be loadable and
			// compatible.
			Object dto = oin.readObject();
			LogUtil.print("序列对象获取时间:" + (System.currentTimeMillis() - st));
			return dto;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				fis.close();
				oin.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return null;
	}
}
