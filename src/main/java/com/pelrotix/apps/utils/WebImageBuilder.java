/*
 * Loads and stores JPEG bitmaps in an image cache directory taken from the application, and builds
 * scaled copies of photos. getBitmapFromUrl ties the cache together: it looks for a file named
 * after the URL's last path segment, downloads and decodes the URL only on a miss, then writes the
 * result back through saveBitmapToLocalDir. The two save-to-path methods write a bitmap to an
 * explicit file path instead of the cache. The static photoScale and scaleSmallPhoto need no
 * instance: one decodes a photo file so its longest side is 640 pixels, with rotation, and the
 * other crops a bitmap to a 200 by 200 centre square.
 */
package com.pelrotix.apps.utils;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.pelrotix.apps.base.LvPhotoApplication;
import com.pelrotix.apps.bean.photoVO;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class WebImageBuilder {

        /**
         * Cache directory path, set once by the constructor; while it is null every cache read
         * returns null and every cache write does nothing.
         */
        private String IMAGE_TEMP_DIR;
        public WebImageBuilder(Context ctx){
            // Only Activity and Service are handled: any other Context falls into the Service cast
            // and throws ClassCastException, as does an application that is not
            // LvPhotoApplication.
            if(ctx instanceof Activity){
                IMAGE_TEMP_DIR = ((LvPhotoApplication)((Activity)ctx).getApplication()).getImage_temp_dir();
            }else {
                IMAGE_TEMP_DIR = ((LvPhotoApplication)((Service)ctx).getApplication()).getImage_temp_dir();
            }
        }

        public Bitmap getBitmapFromLocalDir(String urlString)
        {
            if(urlString!=null&&urlString.trim().length()>0&&IMAGE_TEMP_DIR!=null)
            {
                File iamgeTempDirObj = new File(IMAGE_TEMP_DIR);
                // A missing directory is created and the lookup then returns null without reading,
                // so that call is always a cache miss.
                if(!(iamgeTempDirObj.exists()&&iamgeTempDirObj.isDirectory()))
                {
                    iamgeTempDirObj.mkdirs();
                }
                else
                {
                    // The cache file name is everything after the last slash, e.g. "a/b.jpg" gives
                    // "b.jpg"; with no slash the whole string is used, and a trailing slash gives
                    // an empty name and so a null result.
                    String fileName = urlString.substring(urlString.lastIndexOf("/")+1, urlString.length());
                    if(fileName!=null&&fileName.length()>0)
                    {
                        // decodeFile returns null when the file is absent or not a decodable
                        // image, which getBitmapFromUrl treats as a miss.
                        Bitmap bitmap=BitmapFactory.decodeFile(IMAGE_TEMP_DIR+File.separator+fileName);
                        return bitmap;
                    }
                }
            }
            return null;
        }

        public void saveBitmapToLocalDir(Bitmap bitmap,String urlString)
        {
            if(bitmap!=null&&urlString!=null&&urlString.trim().length()>0&&IMAGE_TEMP_DIR!=null)
            {
                File iamgeTempDirObj = new File(IMAGE_TEMP_DIR);
                if(!(iamgeTempDirObj.exists()&&iamgeTempDirObj.isDirectory()))
                {
                    iamgeTempDirObj.mkdirs();
                }

                // Same naming rule as the lookup, so different URLs ending in the same file name
                // share one cache file and overwrite each other.
                String fileName = urlString.substring(urlString.lastIndexOf("/")+1, urlString.length());
                if(fileName!=null&&fileName.length()>0)
                {
                    File imageFile = new File(iamgeTempDirObj,fileName);
                    // The old copy is deleted first so the new JPEG replaces it entirely.
                    imageFile.delete();
                    FileOutputStream fos =null;
                    try {
                        fos = new FileOutputStream(imageFile);
                        // Always written as JPEG at quality 80, whatever the URL's extension, so
                        // any transparency in the bitmap is lost.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } finally{
                        if(fos!=null)
                        {
                            try {
                                fos.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                }
            }
        }
        public Bitmap getBitmapFromUrl(String urlString)
        {
            // The cache is checked first; the network is used only on a miss.
            Bitmap bitmap = getBitmapFromLocalDir(urlString);
            if(bitmap==null){

                InputStream is = null;
                try {
                    // A malformed URL is dropped silently while other failures are printed; either
                    // way bitmap stays null.
                    URL url = new URL(urlString);
                    is = (InputStream)url.getContent();
                    bitmap =BitmapFactory.decodeStream(is);
                } catch (MalformedURLException e) {

                }  catch (Exception e) {
                    e.printStackTrace();
                }finally{
                    if(is!=null)
                    {
                        try {
                            is.close();
                        } catch (IOException e) {

                        }
                    }
                }
                // Runs even after a failed download, but saveBitmapToLocalDir returns early for a
                // null bitmap, so nothing is written and null is returned.
                saveBitmapToLocalDir(bitmap,urlString);
            }
            return bitmap;
        }

        public void saveCompressBitmapToLocalDir(Bitmap bitmap,String path)
        {
            if(bitmap!=null&&path!=null&&path.trim().length()>0)
            {
                // The extracted name only rejects a path ending in a slash; the file is written to
                // the full path, and its parent directory is not created here.
                String fileName = path.substring(path.lastIndexOf("/")+1, path.length());
                if(fileName!=null&&fileName.length()>0)
                {
                    File imageFile = new File(path);
                    imageFile.delete();
                    FileOutputStream fos =null;
                    try {
                        fos = new FileOutputStream(imageFile);
                        // Quality 80, the same as cache writes; saveNoCompressBitmapToLocalDir
                        // differs only in using 100.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } finally{
                        if(fos!=null)
                        {
                            try {
                                fos.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                }
            }
        }

        public void saveNoCompressBitmapToLocalDir(Bitmap bitmap,String path)
        {
            if(bitmap!=null&&path!=null&&path.trim().length()>0)
            {
                String fileName = path.substring(path.lastIndexOf("/")+1, path.length());
                if(fileName!=null&&fileName.length()>0)
                {
                    File imageFile = new File(path);
                    imageFile.delete();
                    FileOutputStream fos =null;
                    try {
                        fos = new FileOutputStream(imageFile);
                        // Quality 100 is still lossy JPEG, only at the highest setting.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } finally{
                        if(fos!=null)
                        {
                            try {
                                fos.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                }
            }
        }

        /**
         * 相册照片压缩
         */
        public static Bitmap photoScale(String photoPath) {
            Bitmap photoBmp = null;
            photoVO photoinfoVo = new photoVO();
            // Fills photoinfoVo from the file so its orientation code can steer the rotation
            // below.
            ImageUtil.getPhotoFileInfo(photoPath, photoinfoVo);

            int inSampleSize = 0;

            BitmapFactory.Options op = new BitmapFactory.Options();
            // First pass reads only the dimensions into op; no pixels are allocated.
            op.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(photoPath, op);

            // 纠正照片的方向、自动旋转照片
            float photoscaleWidth = 1;
            float photoscaleHeight = 1;
            Matrix matrix = new Matrix();
            // Orientation codes 6, 3 and 8 give rotations of 90, 180 and -90 degrees; any other
            // value leaves the matrix unrotated.
            if (photoinfoVo.getOrientation() == 6) {
                matrix.postRotate(90);
            }
            if (photoinfoVo.getOrientation() == 3) {
                matrix.postRotate(180);
            }
            if (photoinfoVo.getOrientation() == 8) {
                matrix.postRotate(-90);
            }
            // The longer side sets the sample size; the division is on ints, so a 3000x2000 photo
            // gives 3000/640 = 4 before ceil, and a side under 640 gives 0, which BitmapFactory
            // treats as no subsampling.
            if (op.outWidth > op.outHeight) {
                inSampleSize = (int) Math.ceil(op.outWidth / 640);
            } else {
                inSampleSize = (int) Math.ceil(op.outHeight / 640);
            }
            op.inSampleSize = inSampleSize;
            op.inJustDecodeBounds = false;
            // After this decode op.outWidth and op.outHeight hold the subsampled size, e.g.
            // 750x500 for the 3000x2000 case, and the scale below is taken from them.
            photoBmp = BitmapFactory.decodeFile(photoPath, op);

            // Uniform scale that brings the longer side to 640: 640/750 is about 0.853, so 750x500
            // ends near 640x427, while smaller photos are scaled up.
            if (op.outWidth > op.outHeight) {
                photoscaleHeight = photoscaleWidth= 640f/op.outWidth ;
            } else {
                photoscaleHeight = photoscaleWidth = 640f / op.outHeight;
            }

            matrix.postScale(photoscaleWidth, photoscaleHeight);

            if (photoBmp != null) {
                // Rotation and scale are applied in one pass; a 90 degree turn swaps the result's
                // sides, e.g. to 427x640.
                Bitmap scalePhotoBmp = Bitmap
                        .createBitmap(photoBmp, 0, 0, op.outWidth,
                                op.outHeight, matrix, true);
                return scalePhotoBmp;
            }
            // Reached only when decoding failed, so this returns null.
            return photoBmp;
        }

        /**
         * 200*200小图
         *
         * @param photoBmp
         */
        public static Bitmap scaleSmallPhoto(Bitmap photoBmp) {
            Bitmap homeCache200 = null;
            // 一张小图
            int width_offset = 0;
            int height_offset = 0;
            Matrix matrixCache = new Matrix();
            float photoscaleWidthCache = 1;
            float photoscaleHeightCache = 1;
            // The scale makes the shorter side 200: 400x300 gives 200/300, about 0.667, for
            // roughly 267x200.
            if (photoBmp.getWidth() > photoBmp.getHeight()) {
                photoscaleHeightCache = photoscaleWidthCache = 200f
                        / photoBmp.getHeight();
            } else {
                photoscaleHeightCache = photoscaleWidthCache = 200f
                        / photoBmp.getWidth();
            }
            matrixCache.postScale(photoscaleWidthCache, photoscaleHeightCache);
            homeCache200 = Bitmap.createBitmap(photoBmp, 0, 0,
                    photoBmp.getWidth(), photoBmp.getHeight(), matrixCache,
                    true);
            // The side that became 200 picks the crop axis; 267x200 fails this test and gives
            // width_offset (267-200)/2 = 33, while a square gets zero offsets.
            if (homeCache200.getWidth() == 200) {
                height_offset = (homeCache200.getHeight() - 200) / 2;
                width_offset = 0;
            } else {
                width_offset = (homeCache200.getWidth() - 200) / 2;
                height_offset = 0;
            }
            // Centre crop to 200x200; photoBmp must be non-null, since its size is read above
            // without a check.
            homeCache200 = Bitmap.createBitmap(homeCache200, width_offset,
                    height_offset, 200, 200);

            return homeCache200;

        }

}
