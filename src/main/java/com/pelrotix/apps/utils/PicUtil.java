/*
 * Saves, loads, resizes and checks bitmap files on external storage. Reads and writes first check
 * the storage state through Environment. saveMyBitmap creates the target folder with
 * createPhotoTempFolder, then writes a JPEG. Both readTempJPEGFile overloads decode through
 * fitSizeImg, which picks a sample size from the file's size on disk. Paths are built by joining a
 * directory string and a file id, so directory arguments need a trailing separator, as both static
 * directory fields have.
 */
package com.pelrotix.apps.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PicUtil {
	

	/**
	 * Both directory fields end with "/" so that appending a photo id gives a full file path.
	 */
	public static String photodownDir = "/sdcard/lvtuphoto/";
	/**
	 * Built once, when the class loads, from the external storage root.
	 */
	public static String phototempDir = Environment.getExternalStorageDirectory().getPath() + "/lvtuphoto/img_download/";

	public static boolean isSDCardMounted() {
		// True only for MEDIA_MOUNTED; a read-only card reports MEDIA_MOUNTED_READ_ONLY instead,
		// so this returns false for it.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isSDCardMountedReadOnly() {
		return Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment.getExternalStorageState());
	}

	/**
	 * 判断本地缓存文件是否存在
	 * 
	 * @param path
	 * @return
	 */
	public static boolean isFileExit(String path) {
		// exists() is also true for a directory at this path.
		File file = new File(path);
		return file.exists();
	}

	/**
	 * 创建宽高各比原图大13像素的空白图
	 * 
	 * @param context
	 * @param bitmap
	 * @return
	 */
	public static Bitmap addPlusPic(Context context, Bitmap bitmap) {
		// The new bitmap is blank (all pixels transparent) and the source pixels are not copied;
		// for example, 100x50 gives 113x63.
		int width = bitmap.getWidth() + 13;
		int height = bitmap.getHeight() + 13;
		Bitmap mk = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		return mk;
	}

	/**
	 * 将bitmap转换为drawable
	 * 
	 * @param bitmap
	 * @return
	 */
	public static Drawable changeDrawableFromBitMap(Bitmap bitmap) {
		BitmapDrawable bd = new BitmapDrawable(bitmap);
		return bd;
	}

	/**
	 * 创建图片目录，SD卡不可写时返回false
	 * 
	 * @return
	 */
	public static boolean createPhotoTempFolder(String savePath) {
		// The result reflects only the storage state: once the card is mounted writable it is
		// true, whether the folder already existed or mkdirs was called.
		boolean readable = false;
		if (PicUtil.isSDCardMounted()) {
			if (!PicUtil.isSDCardMountedReadOnly()) {
				File dirFirstFile = new File(savePath);
				if (dirFirstFile.exists()) {
					if (!dirFirstFile.isDirectory()) {
						dirFirstFile.mkdirs();
						readable = true;
					} else {
						readable = true;
					}
				} else {
					dirFirstFile.mkdirs();
					readable = true;
				}
			}
		}
		return readable;
	}

	/**
	 * 读取SD卡缓存中保存的具体某张照片
	 */
	public static Bitmap fitSizeImg(String imagePath) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		// RGB_565 takes 2 bytes per pixel instead of 4, which halves decode memory but drops
		// alpha.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		options.inInputShareable = true;

		// Size in KB. Above about 100 KB, the sample size is round(KB / 100); for example, 450 KB
		// gives 5, which BitmapFactory rounds down to the power of two 4, so each side is
		// quartered. Smaller files decode at full size. A missing file has length 0.
		double size = new File(imagePath).length() * 1.0 / 1024.0;
		if (Math.round(size) > 100) {
			long s = Math.round(size / 100d);
			if (s == 0) {
				options.inSampleSize = 1;
			} else {
				options.inSampleSize = (int) s;
			}
		}
		Bitmap bitmap = null;
		FileInputStream fileInputStream = null;
		try {
			fileInputStream = new FileInputStream(imagePath);
			// decodeStream returns null when the bytes are not a decodable image.
			bitmap = BitmapFactory.decodeStream(fileInputStream, null, options);
		} catch (FileNotFoundException e) {
			e.printStackTrace();

		} finally {
			if (fileInputStream != null)
				try {
					fileInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return bitmap;
	}
	
	/**
	 * 资源回收
	 * 
	 * @param closeable
	 */
	public static void FileHelperclose(Closeable closeable) {
		// A null argument is ignored, and close failures are swallowed.
		try {
			if (closeable != null)
				closeable.close();
		} catch (IOException ioe) {
		}

	}

	public static Bitmap resizeBitmap(Context mContext, Bitmap bitmap) {
		return null;
	}

	/**
	 * 判断本地相册图片是否存在
	 * 
	 * @param photoId
	 *            图片id
	 * @return
	 */
	public static boolean isLocalPicExit(String photoDir, String photoId) {
		// photoDir must end with a separator, because it is joined to the id directly.
		String picPath = photoDir + photoId;
		return isFileExit(picPath);
	}

	/**
	 * 获取本地图片的文件大小
	 * 
	 * @param photoDir
	 * @param photoId
	 */
	public static long getFileSize(String photoDir, String photoId) {
		String picPath = photoDir + photoId;
		File photoFile = new File(picPath);
		// length() is 0 when the file does not exist.
		return photoFile.length();
	}

	/**
	 * 文件重命名
	 * 
	 * @param now
	 * @param old
	 * @return
	 */
	public static boolean reNameFile(String now, String old) {
		// The source is now + old and the target is now; for example, now "/a/b.jpg" and old
		// ".tmp" rename "/a/b.jpg.tmp" to "/a/b.jpg". The method returns false when the source is
		// missing or renameTo fails.
		File file = new File(now + old);
		if (file.exists()) {
			File newFile = new File(now);
			return file.renameTo(newFile);
		}
		return false;
	}

	/**
	 * 获取缓存中保存的JPEG大图
	 * 
	 * @param fileList
	 * @param suffix
	 * @param defaultPicture
	 * @return
	 */
	public static Bitmap readTempJPEGFile(String fileList, String suffix, Drawable defaultPicture) {
		Bitmap bitmap = null;
		// defaultPicture must be a BitmapDrawable; its bitmap is the fallback result.
		bitmap = ((BitmapDrawable) defaultPicture).getBitmap();
		// The match on ".jpg" is case-sensitive, and a null suffix throws.
		if (!isSDCardMounted() || isSDCardMountedReadOnly() || !suffix.contains(".jpg")) {
			return bitmap;
		}
		Bitmap detailBitmap = null;
		detailBitmap = fitSizeImg(fileList + suffix);
		if (detailBitmap == null) {
			return bitmap;
		} else {
			return detailBitmap;
		}
	}

	/**
	 * 获取缓存中保存的某张照片(大图)
	 * 
	 * @param fileList
	 * @return
	 */
	public static Bitmap readTempJPEGFile(String fileList) {
		// Returns null when storage is not writable, and also when fitSizeImg cannot decode the
		// file.
		if (!isSDCardMounted() || isSDCardMountedReadOnly()) {
			return null;
		}

		Bitmap detailBitmap = null;
		detailBitmap = fitSizeImg(fileList);
		return detailBitmap;
	}

	/**
	 * 保存照片到本地
	 * 
	 * @param photoDir
	 *            目录地址
	 * @param photoId
	 *            图片ID
	 * @param mBitmap
	 *            图片
	 * @param lastModityTime
	 *            文件最后更新时间
	 * @return
	 */

	public static boolean saveMyBitmap(String photoDir, String photoId, Bitmap mBitmap, long lastModityTime) {
		boolean succeed = false;
		FileOutputStream fis = null;
		FileInputStream fout = null;
		// Returns false before touching the file system when storage is not writable.
		if (!isSDCardMounted() || isSDCardMountedReadOnly()) {
			return succeed;
		}
		// If the folder cannot be made, opening the stream below throws an IOException, which
		// yields false.
		createPhotoTempFolder(photoDir);
		File f = new File(photoDir + photoId);
		if (mBitmap != null) {
			if (f.exists()) {
				// Deleting first makes the new write replace the old content entirely.
				f.delete();
			}
			try {
				f.createNewFile();
				fis = new FileOutputStream(f);
				// JPEG at quality 80, so any transparency in mBitmap is lost.
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fis);
				fis.flush();
				fis.close();
				if (f != null) {
					// The file is reopened to test for zero bytes; an empty file is deleted, but
					// succeed is still set to true.
					fout = new FileInputStream(f);
					if (fout.available() == 0 && f.exists()) {
						f.delete();
					}
				}
				// A timestamp of zero or less leaves the file's modification time as the write
				// time.
				if (lastModityTime > 0) {
					f.setLastModified(lastModityTime);
				}
				succeed = true;
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// These calls cover the paths where an exception skipped the close above; closing
				// an already closed stream again has no effect.
				PicUtil.FileHelperclose(fis);
				PicUtil.FileHelperclose(fout);
			}
		}
		return succeed;

	}
	
	 /**
	 * 调整图片大小【负责缩放】
	 * @param mContext
	 * @param bitmap
	 * @return
	 */
	public static Bitmap resizeBitmap(Context mContext,Bitmap bitmap, int bitmapW, int bitmapH) {
		// A null bitmap is returned as null.
		if(bitmap != null){
			Bitmap newMap = null;
			Bitmap bitmap2 = null;
			int mWidth = bitmap.getWidth();
			int mHeight = bitmap.getHeight();
			if (bitmapW > 0 && bitmapH> 0) {
				Matrix matrix = new Matrix();
				// Each axis is scaled on its own, so the aspect ratio can change; for example,
				// 200x100 to 100x100 gives x 0.5 and y 1.0.
				matrix.postScale(( float ) bitmapW / ( float ) mWidth , ( float ) bitmapH / ( float ) mHeight);
				newMap = Bitmap.createBitmap (bitmap, 0, 0, mWidth, mHeight, matrix, true );
				// Drawing onto a fresh canvas fixes the output at exactly bitmapW x bitmapH,
				// whatever rounding the matrix scale produced.
				bitmap2 = Bitmap.createBitmap(bitmapW, bitmapH,Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas ( bitmap2 );
				canvas.drawBitmap ( newMap , 0f , 0f , null );
				canvas.save ( Canvas.ALL_SAVE_FLAG ) ;
				canvas.restore ( ) ;
				bitmap = bitmap2;
				// Only the intermediate copy is recycled; the caller still owns the input bitmap.
				newMap.recycle();
			}else{
				// A zero or negative target size returns null.
				bitmap = null;
			}
		}
		return bitmap;
	}
}
