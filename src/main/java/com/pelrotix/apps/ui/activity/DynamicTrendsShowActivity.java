/*
 * Shows the photos for the ids passed in the launching intent as a grid, three per list row.
 * drawLayout sizes the header buttons, binds an adapter over an empty mlist and starts PostTrends.
 * PostTrends posts the user id and photo ids on a background thread, parses the JSON reply with
 * Gson and sends the photo list to mhandler. The handler runs on the main thread: it replaces
 * mlist, shows the list size in the title and refreshes the adapter. The adapter reads the shared
 * mlist on every call. Tapping a filled cell opens that photo's detail screen for a result.
 */
package com.pelrotix.apps.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.bean.TrendsShowVO;
import com.pelrotix.apps.bean.photoVO;
import com.pelrotix.apps.utils.HttpFormUtil;
import com.pelrotix.apps.utils.ImageDownloader;
import com.pelrotix.apps.utils.IntentUtils;
import com.pelrotix.apps.utils.LayoutParamUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DynamicTrendsShowActivity extends Activity
{
    private Button return_btn;
    private Button home_btn;
    private Gson gson = null;
    private TextView middleText;
    private ListView listview;
    private DynamicTrendsAdapter mAdapter;
    private List<photoVO> mlist;
    String photoids;
    /**
     * Handles only message what 0. A null obj keeps the current list, but the count text is still
     * rewritten and the adapter still refreshed.
     */
    private Handler mhandler = new MyHandler(this)
    {
        
        @Override
        public void handleMessage(Message msg)
        {
            
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 0:
                    if (msg.obj != null)
                    {
                        // PostTrends is the sender of what 0, and its obj is a List<photoVO> or
                        // null, so this cast holds for messages from that thread.
                        mlist = (List<photoVO>) msg.obj;
                    }
                    middleText.setText("30分钟连续拍摄"+mlist.size()+"张");
                    mAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dynamic_trendsshow_layout);
        
        if(getIntent().getExtras() != null)
        {
            // photoids stays null when the intent has no extras, and is then sent to the server as
            // null.
            photoids = getIntent().getExtras().getString("photoids");
        }
        drawLayout();
    }
    
    private void drawLayout()
    {
        // gson, mlist and mAdapter are created before PostTrends starts, because the thread reads
        // gson and the handler reads the other two when the reply arrives.
        gson = new Gson();
        return_btn = (Button) findViewById(R.id.photosinfo_return_btn);
        return_btn.getLayoutParams().height = LayoutParamUtils.getBackBtnHeight();
        return_btn.getLayoutParams().width = LayoutParamUtils.getBackBtnWidth();
        
        home_btn = (Button) findViewById(R.id.photosinfo_home_btn);
        home_btn.getLayoutParams().height = LayoutParamUtils.getBackBtnHeight();
        home_btn.getLayoutParams().width = LayoutParamUtils.getBackBtnWidth();
        
        middleText = (TextView) findViewById(R.id.txt_middle);
        middleText.getLayoutParams().height = LayoutParamUtils.getMiddleBtnHeight();
        
        // Starts empty, so getCount returns 0 rows until the handler swaps in the server list.
        mlist = new ArrayList<photoVO>();
        mAdapter = new DynamicTrendsAdapter(this);
        listview = (ListView) findViewById(R.id.listview);
        listview.setSelected(false);
        listview.setAdapter(mAdapter);
        
        return_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // -1 is the value of Activity.RESULT_OK.
                setResult(-1);
                finish();
            }
        });
        home_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(DynamicTrendsShowActivity.this, MyPhotoHomeActivity.class);
                // With CLEAR_TOP, an existing MyPhotoHomeActivity in the task is brought forward
                // and the activities above it are closed.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                finish();
                startActivity(intent);
            }
        });
        new PostTrends().start();
    }
    
    /**
     * Runs the request off the main thread. A null response sends no message, so the grid stays
     * empty. Global.userInfo must be set before this runs, since its id is read here.
     */
    class PostTrends extends Thread
    {
        @Override
        public void run()
        {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("userid", Global.userInfo.id));
            params.add(new BasicNameValuePair("photoids", photoids));

            String resultJson = HttpFormUtil.postUrl("trendsShow", params, "get");
            if (resultJson != null)
            {
                TrendsShowVO mTrendsShow = gson.fromJson(resultJson, TrendsShowVO.class);
                List<photoVO> photos = null;
                if (mTrendsShow != null && mTrendsShow.getPhotos() != null)
                {
                    photos = mTrendsShow.getPhotos();
                }
                mhandler.sendMessage(mhandler.obtainMessage(0, photos));
            }
        }
    }
    
    /**
     * Each list row shows three consecutive entries of mlist: row r covers indices 3r, 3r+1 and
     * 3r+2. Missing or null entries show the gray line placeholder.
     */
    public class DynamicTrendsAdapter extends BaseAdapter
    {
        private LayoutInflater mInflater;
        private Context mContext;
        private int image_height;
        /**
         * One downloader per column; each is built with the same default bitmap and the same
         * Global.defaultImgDir.
         */
        public ImageDownloader imageDownloader; 
        public ImageDownloader imageDownloader1;
        public ImageDownloader imageDownloader2;
        private Bitmap defaultImage = null;
        
        public DynamicTrendsAdapter(Context context)
        {
            mContext = context;
            mInflater = LayoutInflater.from(context);
            defaultImage = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.photoinfo_garyline);
            imageDownloader = new ImageDownloader(mContext,defaultImage,Global.defaultImgDir);
            imageDownloader1 = new ImageDownloader(mContext,defaultImage,Global.defaultImgDir);
            imageDownloader2 = new ImageDownloader(mContext,defaultImage,Global.defaultImgDir);
            imageDownloader.setMode(ImageDownloader.Mode.CORRECT);
            // The adapter is built in drawLayout, so the thread handed to each downloader is the
            // main thread.
            imageDownloader.setThread(Thread.currentThread());
            imageDownloader1.setMode(ImageDownloader.Mode.CORRECT);
            imageDownloader1.setThread(Thread.currentThread());
            imageDownloader2.setMode(ImageDownloader.Mode.CORRECT);
            imageDownloader2.setThread(Thread.currentThread());
            // Cell height is the screen width less 28 pixels, split three ways with integer
            // division: a 720-pixel screen gives (720-28)/3 = 230.
            image_height = (Global.screen_width - 8 - 20)/3;
        }
        
        @Override
        public int getCount()
        {
            // Rounds up to whole rows: 6 photos give 2 rows, 7 give 7/3+1 = 3 rows, and 0 give 0.
            int cnt = 0;
            if(mlist.size()%3 == 0)
            {
                cnt = mlist.size()/3;
            }else
            {
                cnt = mlist.size()/3 +1;
            }
            return cnt;
        }
        
        @Override
        public Object getItem(int position)
        {
            // Returns the row index, not a photoVO.
            return position;
        }
        
        @Override
        public long getItemId(int position)
        {
            return position;
        }
        
        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            Holder holder = null;
            // A new row view gets its cells sized and cached in a Holder; a recycled one reuses
            // its tag, so all content below is rebound each time.
            if (convertView == null)
            {
                holder = new Holder();
                convertView = mInflater.inflate(R.layout.dynamic_trendsshow_item, null);
                holder.linear  = (LinearLayout) convertView.findViewById(R.id.linear);
                
                holder.img1 = (ImageView)convertView.findViewById(R.id.img1);
                holder.img1.getLayoutParams().height = image_height;
                holder.img2 = (ImageView)convertView.findViewById(R.id.img2);
                holder.img2.getLayoutParams().height = image_height;
                holder.img3 = (ImageView)convertView.findViewById(R.id.img3);
                holder.img3.getLayoutParams().height = image_height;
                convertView.setTag(holder);
            } else
            {
                holder = (Holder) convertView.getTag();
            }
            // The first row gets 10 px of top padding and the last row 10 px of bottom padding.
            // Middle rows are reset to 0 because a recycled view keeps its previous padding. A
            // single row matches the first branch, so it gets only the top padding.
            if(position == 0)
            {
                holder.linear.setPadding(0, 10, 0, 0);
            }else if(position == getCount()-1)
            {
                if((getCount()-1) == 0){
                    holder.linear.setPadding(0, 10, 0, 10);
                }else{
                    holder.linear.setPadding(0, 0, 0, 10);
                }
            }else
            {
                holder.linear.setPadding(0, 0, 0, 0);
            }
            // With 7 photos, row 2 covers indices 6, 7 and 8. Only 6 is below size 7, so the
            // second and third cells get the placeholder.
            if(position*3 < mlist.size())
            {
                if(mlist.get(position*3) != null)
                {
                    // Loads the image named by getName("d") into the first cell through this
                    // column's downloader.
                    imageDownloader.download(mlist.get(position*3).getName("d"), holder.img1);
                    holder.img1.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // The photo is looked up in mlist when the cell is clicked, using the
                            // captured final position, so a list swapped in later is the one read.
                            IntentUtils.jump2PhotoInfoForResult(DynamicTrendsShowActivity.this,
                                    mlist.get(position*3).id, 0, 1);
                        }
                    });
                }else
                {
                    holder.img1.setImageResource(R.drawable.photoinfo_garyline);
                }
            }else{
                holder.img1.setImageResource(R.drawable.photoinfo_garyline);
            }
            // Same handling as the first cell, for index 3*position+1 through the second
            // downloader.
            if(position*3+1 < mlist.size())
            {
                if(mlist.get(position*3+1) != null)
                {
                    imageDownloader1.download(mlist.get(position*3+1).getName("d"), holder.img2);
                    holder.img2.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            IntentUtils.jump2PhotoInfoForResult(DynamicTrendsShowActivity.this,
                                    mlist.get(position*3 + 1).id, 0, 1);
                        }
                    });
                }else
                {
                    holder.img2.setImageResource(R.drawable.photoinfo_garyline);
                }
            }else
            {
                holder.img2.setImageResource(R.drawable.photoinfo_garyline);
            }
            // Same handling for index 3*position+2 through the third downloader.
            if(position*3+2 < mlist.size())
            {
                if(mlist.get(position*3+2) != null)
                {
                    imageDownloader2.download(mlist.get(position*3+2).getName("d"), holder.img3);
                    holder.img3.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            IntentUtils.jump2PhotoInfoForResult(DynamicTrendsShowActivity.this,
                                    mlist.get(position*3 + 2).id, 0, 1);
                        }
                    });
                }else
                {
                    holder.img3.setImageResource(R.drawable.photoinfo_garyline);
                }
            }else
            {
                holder.img3.setImageResource(R.drawable.photoinfo_garyline);
            }
            return convertView;
        }
        
        /**
         * Kept in the row view's tag so a recycled row skips the findViewById lookups.
         */
        class Holder
        {
            private LinearLayout linear;
            private ImageView img1;
            private ImageView img2;
            private ImageView img3;
        }
    }
    
    /**
     * Static, so it holds no implicit reference to the activity. The activity is reached only
     * through a weak reference, and this base method returns early once that activity has been
     * collected.
     */
    private static class MyHandler extends Handler
    {
        
        private final WeakReference<Activity> mActivity;
        
        public MyHandler(Activity activity)
        {
            mActivity = new WeakReference<Activity>(activity);
        }
        
        @Override
        public void handleMessage(Message msg)
        {
            if (mActivity.get() == null)
            {
                return;
            }
        }
    }

}
