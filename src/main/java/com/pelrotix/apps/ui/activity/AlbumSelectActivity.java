/*
 * Lists the device's image folders with a photo count and a thumbnail for each, and opens a
 * gallery screen for the folder the user taps. onCreate starts a worker thread that first counts
 * images per bucket name, then fills each album's photo list and drops albums with no non-empty
 * file. Only after that does it return to the UI thread to attach the adapter and start thumbnail
 * loading. AsyncLoadImage decodes thumbnails for a range of rows and stores them on the photo
 * items and in a two-level cache, refreshing the list after each row. When scrolling stops, a new
 * loader starts for the visible rows and the previous one is cancelled.
 */
package com.pelrotix.apps.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrotix.apps.bean.AlbumListVo;
import com.pelrotix.apps.bean.LocalPhotoVO;
import com.pelrotix.apps.bean.PicLocalVO;
import com.pelrotix.apps.utils.ImageDownloader;
import com.pelrotix.apps.utils.ImageUtil;
import com.pelrotix.apps.utils.LogUtil;
import com.pelrotix.apps.utils.WebImageBuilder;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AlbumSelectActivity extends CustomListBaseActivity {

    /**
     * One entry per bucket: key is the bucket name and value the image count from getAlbumLib. The
     * value is not updated after asyncUpdateList, so it can exceed the size of list when some
     * files are empty on disk.
     */
    private List<AlbumListVo> albumList;

    /**
     * Bucket name to image count. A LinkedHashMap keeps the query's bucket-name sort order, so
     * albumList comes out in name order.
     */
    private Map<String, Integer> folders;

    /**
     * The current thumbnail loader; aysnLoadImage cancels it and replaces it.
     */
    private AsyncLoadImage asyncLoadImage;

    @Override
    protected void initContentView() {
        setContentView(R.layout.album_layout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocalPhotoVO selectVo = (LocalPhotoVO) getIntent().getSerializableExtra("result");
        if(selectVo != null)
        {
            LogUtil.print(TAG, "获取到上次传入照片:"+selectVo.picList.size());
            
        }
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("加载中...");
        dialog.show();
        // The order matters: getAlbumLib creates albumList, asyncUpdateList fills each item's
        // list, and setAdapter needs both, because getView reads list. The media-store queries run
        // here, off the UI thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                getAlbumLib();
                asyncUpdateList();
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        setAdapter();
                        dialog.dismiss();
                        // The first load covers every album, not only the visible rows.
                        aysnLoadImage(0, albumList.size());

                        ListView listview = (ListView) findViewById(R.id.listview);
                        // The scroll listener is attached only after albumList exists and the
                        // adapter is set.
                        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
                            private int firstVisibleItem;
                            private int visibleItemCount;

                            @Override
                            public void onScrollStateChanged(AbsListView view, int scrollState) {
                                // Loading waits until the list comes to rest and uses the last
                                // values seen in onScroll; for example, first 5 and count 7 load
                                // rows 5 to 11.
                                if (scrollState == SCROLL_STATE_IDLE) {
                                    aysnLoadImage(firstVisibleItem, visibleItemCount);
                                }
                            }

                            @Override
                            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                    int totalItemCount) {
                                this.firstVisibleItem = firstVisibleItem;
                                this.visibleItemCount = visibleItemCount;
                            }
                        });
                    }
                });
            }
        }).start();
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * offer is a row count, not an end index. Cancelling the earlier task keeps a single loader
     * refreshing the list.
     */
    private void aysnLoadImage(int start, int offer) {

        if (asyncLoadImage != null) {
            asyncLoadImage.cancel(true);
        }
        asyncLoadImage = new AsyncLoadImage();
        Integer[] params = { start, offer };
        asyncLoadImage.execute(params);
    }

    /**
     * Each album's list is created here and filled by updatePhotosItem. An album is removed when
     * it keeps no photo, and i-- stops the next album, which shifts into slot i, from being
     * skipped: removing index 2 moves the old index 3 to 2, and the loop revisits 2.
     */
    private void asyncUpdateList() {
        for (int i = 0; i < albumList.size(); i++) {
            AlbumListVo item = albumList.get(i);
            item.list = new ArrayList<PicLocalVO>();
            if (!updatePhotosItem(item)) {
                albumList.remove(i);
                i--;
            }
        }
    }

    private void setAdapter() {
        ListView listview = (ListView) findViewById(R.id.listview);
        listview.setAdapter(new AlbumAdapter());
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LocalPhotoVO selectVo = (LocalPhotoVO) getIntent().getSerializableExtra("result");
                int type = getIntent().getIntExtra("type", -1);
                LocalPhotoVO vo = new LocalPhotoVO();
                vo.picList = albumList.get(position).list;
                // The list is the album's own, not a copy, so this clears the field on the same
                // items the adapter reads, and no decoded image goes into the intent extra.
                for (int i = 0; i < vo.picList.size(); i++) {
                    vo.picList.get(i).bitmap = null;
                }
                Intent intent = new Intent(AlbumSelectActivity.this, PhotoGalleryActivity.class);
                intent.putExtra("list", vo);
                intent.putExtra("type", type);
                intent.putExtra("selectVo", selectVo);
                // The title is the bucket name followed by its count, for example "Camera(42)".
                intent.putExtra("title", albumList.get(position).key + "("+ albumList.get(position).value+")");
                startActivityForResult(intent, 200);

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result code of 200 is read, and the returned selection is only logged.
        if (resultCode == 200) {
            LocalPhotoVO vo = (LocalPhotoVO) data.getSerializableExtra("result");
            LogUtil.print("return size:" + vo.picList.size());
        }
    }

    /**
     * The row count follows albumList. getItem and getItemId return placeholders, and the click
     * handler indexes albumList by position instead.
     */
    private class AlbumAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return albumList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            // Inflated rows keep their child views in a Holder tag, so recycled rows skip the
            // findViewById lookups.
            if (convertView == null) {
                holder = new Holder();
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.album_item, null);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.album = (TextView) convertView.findViewById(R.id.folder);
                holder.number = (TextView) convertView.findViewById(R.id.number);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.album.setText(albumList.get(position).key);
            holder.number.setText("(" + albumList.get(position).value + ")");
            // After asyncUpdateList every remaining album has at least one photo, and its first
            // photo, in date-modified order, supplies the thumbnail.
            if (albumList.get(position).list.size() > 0) {
                PicLocalVO item = albumList.get(position).list.get(0);
                if (item.getBitmap() != null) {
                    LogUtil.print("view中获取成功");
                    holder.icon.setImageBitmap(item.getBitmap());
                } else {
                    // Clearing the image stops a recycled row from showing another album's
                    // thumbnail until its own arrives.
                    holder.icon.setImageBitmap(null);
                    LogUtil.print("view中获取失败");
                }

            }
            return convertView;
        }

        private class Holder {
            private TextView album;
            private ImageView icon;
            private TextView number;
        }
    }

    private String TAG = "AlbumSelectActivity";

    /**
     * Reads only the bucket name of each image, sorted by bucket name, skipping rows whose _size
     * is an empty string, and tallies counts per bucket.
     */
    private void getAlbumLib() {
        Uri mContacts = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        folders = new LinkedHashMap<String, Integer>();
        Cursor cursor = getContentResolver().query(mContacts, new String[] { ImageColumns._ID, ImageColumns.BUCKET_DISPLAY_NAME }, "_size!=''", null,
                ImageColumns.BUCKET_DISPLAY_NAME);
        while (cursor.moveToNext()) {
            String folder = cursor.getString(cursor.getColumnIndex(ImageColumns.BUCKET_DISPLAY_NAME));
            // The first row for a bucket stores 1, and later rows add 1, so three rows in "Camera"
            // give Camera=3.
            if (!folders.containsKey(folder)) {
                folders.put(folder, 1);
            } else {
                folders.put(folder, folders.get(folder) + 1);
            }
        }
        cursor.close();
        // count is the total across all buckets and is used only for the log line.
        int count = 0;
        albumList = new ArrayList<AlbumListVo>();
        Iterator<Map.Entry<String, Integer>> iter = folders.entrySet().iterator();
        while (iter.hasNext()) {
            AlbumListVo albumVo = new AlbumListVo();
            Map.Entry<String, Integer> entry = iter.next();
            albumVo.key = entry.getKey();
            albumVo.value = entry.getValue();
            count += albumVo.value;
            albumList.add(albumVo);
        }
        LogUtil.print("相册分类中照片总数:" + count);
    }

    /**
     * Queries one bucket's images in ascending DATE_MODIFIED order and adds a PicLocalVO for each
     * file whose length on disk is above zero. Returns false when none is added, which makes
     * asyncUpdateList drop the album.
     */
    private boolean updatePhotosItem(AlbumListVo item) {
        boolean isSuccessful = true;
        Uri mContacts = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = getContentResolver()
                .query(mContacts,
                        new String[] { ImageColumns._ID, ImageColumns.BUCKET_DISPLAY_NAME, ImageColumns.DATA, ImageColumns.DISPLAY_NAME,
                                ImageColumns.MIME_TYPE, MediaStore.Images.ImageColumns.DATE_MODIFIED, MediaStore.Images.ImageColumns.DATE_TAKEN,
                                MediaStore.Images.ImageColumns.LATITUDE, MediaStore.Images.ImageColumns.LONGITUDE }, ImageColumns.BUCKET_DISPLAY_NAME
                                + "=?  and _size!=''", new String[] { item.key }, MediaStore.Images.ImageColumns.DATE_MODIFIED);
        while (cursor.moveToNext()) {
            PicLocalVO bean = new PicLocalVO();
            String id = cursor.getString(cursor.getColumnIndex(ImageColumns._ID));
            String folder = cursor.getString(cursor.getColumnIndex(ImageColumns.BUCKET_DISPLAY_NAME));
            String imageName = cursor.getString(cursor.getColumnIndex(ImageColumns.DISPLAY_NAME));
            String dir = cursor.getString(cursor.getColumnIndex(ImageColumns.DATA));
            String modified = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_MODIFIED));
            String createdate = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN));
            // Degrees with their fraction, as the media store keeps them.
            double latitude = cursor.getDouble(cursor.getColumnIndex(MediaStore.Images.ImageColumns.LATITUDE));
            double longitude = cursor.getDouble(cursor.getColumnIndex(MediaStore.Images.ImageColumns.LONGITUDE));
            bean.photoId = Long.parseLong(id);
            bean.display_dir = folder;
            bean.fileName = imageName;
            bean.full_dir = dir;
            // File.length returns 0 for a missing file, so missing and empty files are both
            // skipped.
            if (new File(bean.full_dir).length() > 0) {
                if (!TextUtils.isEmpty(modified))
                    bean.modified = Long.parseLong(modified);
                // DATE_TAKEN is in milliseconds and DATE_MODIFIED in seconds, so the fallback
                // multiplies by 1000: 1500000000 becomes 1500000000000. bean.modified itself stays
                // in seconds. With neither value, the date becomes 0.
                if (!TextUtils.isEmpty(createdate))
                    bean.createDate = Long.parseLong(createdate);
                else if (!TextUtils.isEmpty(modified)) {
                    bean.createDate = Long.parseLong(modified) * 1000;
                } else {
                    bean.createDate = 0;
                }
                // convert2String always returns three dash-separated parts. Long.parseLong drops
                // leading zeros, so month "07" becomes 7, and date reads year.7.day.
                String[] date = convert2String(bean.createDate).split("-");
                bean.year = Long.parseLong(date[0]);
                bean.month = Long.parseLong(date[1]);
                bean.day = Long.parseLong(date[2]);
                bean.date = bean.year + "." + bean.month + "." + bean.day;
                bean.latitude = latitude;
                bean.longitude = longitude;
                try {
                    // Images without EXIF data have no orientation attribute
                    String orientation = new ExifInterface(bean.full_dir).getAttribute(ExifInterface.TAG_ORIENTATION);
                    // The raw EXIF orientation value is stored and later passed to
                    // ImageUtil.zoomImage when the thumbnail is built.
                    if (orientation != null) {
                        bean.oriention = Integer.valueOf(orientation);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                item.list.add(bean);
            }
        }
        cursor.close();
        if (item.list.size() <= 0) {
            isSuccessful = false;
        }
        return isSuccessful;
    }

    /**
     * Formats milliseconds as yyyy-MM-dd in the default time zone. Zero or negative times give
     * "1970-1-1", which splits the same way.
     */
    private String convert2String(long time) {
        String s = null;
        if (time > 0) {
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
            java.sql.Date date = new java.sql.Date(time);
            s = sf.format(date);
        } else {
            s = "1970-1-1";
        }
        return s;
    }

    /**
     * Takes a start row and a row count. stop is set on cancellation to end the loop and suppress
     * list refreshes.
     */
    private class AsyncLoadImage extends AsyncTask<Integer, Void, Void> {
        private boolean stop;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            stop = false;
        }

        @Override
        protected Void doInBackground(Integer... params) {
            // end is start plus count, so (5, 7) visits rows 5 to 11, and the first call (0, size)
            // visits every row.
            int start = params[0], end = params[0] + params[1];
            for (int i = start; i < end && !stop; i++) {
                PicLocalVO item;
                // get(0) depends on asyncUpdateList having removed every album with an empty list.
                if (albumList.get(i).list != null) {
                    item = albumList.get(i).list.get(0);
                } else
                    continue;
                // Each row postpones the purge, so the caches clear only 10 seconds after the last
                // row is processed.
                resetPurgeTimer();
                // The cache is keyed by the file path.
                Bitmap bitmap = getBitmapFromCache(item.full_dir);
                if (bitmap != null) {
                    LogUtil.print("引用中获取");
                    item.setBitmap(bitmap);
                } else {
                    // The item already holds a bitmap that the cache no longer has, so it is kept
                    // as is, and no refresh is published for this row.
                    if (item.getBitmap() != null) {
                        LogUtil.print("hashmap中获取");
                        continue;
                    }
                    // First tries the media store's image for the photo id, then decodes the file
                    // path if that yields no bitmap. A result is scaled to 100×100 with the EXIF
                    // orientation, shrunk by scaleSmallPhoto, and cached. The item receives the
                    // result even when it is null.
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) ImageDownloader.loadImageFromId(getApplicationContext(), item.photoId);
                    bitmap = bitmapDrawable.getBitmap();
                    if (bitmap == null) {
                        bitmap = ImageDownloader.readTempJPEGFile(item.full_dir);
                    }
                    if (bitmap != null) {
                        bitmap = WebImageBuilder.scaleSmallPhoto(ImageUtil.zoomImage(bitmap, 100, 100, item.oriention));
                        addBitmapToCache(item.full_dir, bitmap);
                    }
                    if (bitmap == null) {
                        LogUtil.print("正常获取shibai");
                    } else {
                        LogUtil.print("正常获取chenggong");
                    }

                    item.setBitmap(bitmap);
                }
                // One refresh per row, so thumbnails appear as each row finishes.
                publishProgress(new Void[0]);
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            stop = true;
        }

        /**
         * Runs on the UI thread, and skips the refresh once the task has been flagged as stopped.
         */
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            ListView listview = (ListView) findViewById(R.id.listview);
            if (stop == false) {
                if (listview != null) {
                    BaseAdapter adapter = ((BaseAdapter) listview.getAdapter());
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Up to 20 bitmaps are held strongly. Beyond that, the least recently used move to the soft
     * cache, where the garbage collector may reclaim them.
     */
    private static final int HARD_CACHE_CAPACITY = 20;
    private static final int DELAY_BEFORE_PURGE = 10 * 1000; // in milliseconds

    private final Handler purgeHandler = new Handler();

    /**
     * Empties both caches. resetPurgeTimer reposts it, so it runs only after 10 seconds without
     * loading.
     */
    private final Runnable purger = new Runnable() {
        public void run() {
            clearCache();
        }
    };

    private void addBitmapToCache(String url, Bitmap bitmap) {
        if (bitmap != null) {
            synchronized (sHardBitmapCache) {
                sHardBitmapCache.put(url, bitmap);
            }
        }
    }

    /**
     * @param url
     *            The URL of the image that will be retrieved from the cache.
     * @return The cached bitmap or null if it was not found.
     */
    public Bitmap getBitmapFromCache(String url) {

        // A hard hit is re-inserted to mark it most recently used. A soft hit is returned without
        // moving back to the hard cache, and a soft reference that has been cleared is removed.
        synchronized (sHardBitmapCache) {
            final Bitmap bitmap = sHardBitmapCache.get(url);
            if (bitmap != null) {
                sHardBitmapCache.remove(url);
                sHardBitmapCache.put(url, bitmap);
                return bitmap;
            }
        }
        SoftReference<Bitmap> bitmapReference = sSoftBitmapCache.get(url);
        if (bitmapReference != null) {
            final Bitmap bitmap = bitmapReference.get();
            if (bitmap != null) {
                return bitmap;
            } else {
                sSoftBitmapCache.remove(url);
            }
        }

        return null;
    }

    public void clearCache() {
        sHardBitmapCache.clear();
        sSoftBitmapCache.clear();
    }

    private void resetPurgeTimer() {
        purgeHandler.removeCallbacks(purger);
        purgeHandler.postDelayed(purger, DELAY_BEFORE_PURGE);
    }

    /**
     * The third constructor argument turns on access order, so the eldest entry is the least
     * recently used. After each put, an entry that takes the size past 20 (the 21st) evicts the
     * eldest into the soft cache.
     */
    private final HashMap<String, Bitmap> sHardBitmapCache = new LinkedHashMap<String, Bitmap>(HARD_CACHE_CAPACITY / 2, 0.75f, true) {
        private static final long serialVersionUID = 8012055141348940901L;

        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
            if (size() > HARD_CACHE_CAPACITY) {
                // Entries push-out of hard reference cache are transferred to soft reference cache
                sSoftBitmapCache.put(eldest.getKey(), new SoftReference<Bitmap>(eldest.getValue()));
                return true;
            } else
                return false;
        }
    };

    /**
     * Static, so soft entries are shared by every instance of this activity, while the hard cache
     * belongs to one instance.
     */
    private final static ConcurrentHashMap<String, SoftReference<Bitmap>> sSoftBitmapCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(HARD_CACHE_CAPACITY / 2);

}
