/*
 * Shows a user's recent photos as a two-column timeline, with a user header row on top. In
 * onCreate, initList sizes the row views from the screen width. getResetPhotoList then groups
 * Global.userPhotos.photos into at most five day groups and deals each day to the shorter of
 * leftListVO and rightListVO, as a head item followed by rows of one or two photos. ImageAdapter
 * draws row 0 as the header and row p from index p-1 of both columns, while timeMap keeps each
 * day's photos for the map screen opened from a head. Thumbnails load through an ImageFetcher
 * whose cache is opened in onCreate, paused during flings, flushed in onPause and closed in
 * onDestroy.
 */
package com.pelrotix.apps.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.bean.HomePageVO;
import com.pelrotix.apps.bean.photoListVO;
import com.pelrotix.apps.bean.photoVO;
import com.pelrotix.apps.ui.view.BtnImageView;
import com.pelrotix.apps.ui.view.CustomImageView;
import com.pelrotix.apps.ui.view.CustomTextView;
import com.pelrotix.apps.ui.view.MyGridView;
import com.pelrotix.apps.utils.BussinessUtil;
import com.pelrotix.apps.utils.LayoutParamUtils;
import com.pelrotix.apps.utils.LogUtil;
import com.pelrotix.apps.utils.LruCacheUtils.ImageCache;
import com.pelrotix.apps.utils.LruCacheUtils.ImageFetcher;
import com.pelrotix.apps.utils.StringUtil;
import com.pelrotix.apps.utils.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Keeps the layout sizes, the two column lists and the per-day photo map as fields.
 * getResetPhotoList fills them and the adapter reads them, so they must be built before the list
 * is bound.
 */
public class TimeLineLimitFragment extends Fragment  implements AdapterView.OnItemClickListener {
    private static final String TAG = "ImageGridFragment";
    private static final String IMAGE_CACHE_DIR = "thumbs";
    private DisplayMetrics dm = null;
    /**
     * Loads images into the item views in the background. Its pause and early-exit flags are
     * driven by the scroll listener and the lifecycle callbacks below.
     */
    private ImageFetcher mImageFetcher;
    private ImageAdapter mAdapter;
    /**
     * Holds the longer of leftListVO and rightListVO, as returned by getResetPhotoList. Only its
     * size matters, because it sets the row count; rows read both columns directly by index.
     */
    private List<photoListVO> mList;
    /**
     * These pixel sizes are derived in initList from the screen width; a worked example is given
     * there.
     */
    private int width;
    private int gridviewWidth;
    private int topWidth;
    private int topLeftRightWidth;
    private int middleImageWidth;
    private int ofenContactNum = 0;
    /**
     * Supplies the data for header row 0. The header is filled only when its user is non-null.
     */
    private HomePageVO userInfoVO = new HomePageVO();
    /**
     * Index of the head item for the day now being filled in each column. Same-day photos add
     * their counts and places to that head.
     */
    private int timeLeftIndex=0,timeRightIndex = 0;
    /**
     * Holds the create_date of the previous photo, which is compared with the current one to
     * detect a new day. It is reset to 0 before each build.
     */
    private long preGroupTime = 0;
    // Last filled slot: 0/2 = the current left/right row has room for one more photo, -1/1 = that row is full.
    private int preAddColumn = -1;
    private String icon_name;
    private Gson gson;
    /**
     * Sets the number of day groups to include: the sixth day change stops the build.
     */
    private static final int  UserPhotosForDays = 5;
    /**
     * Set true once the fifth day group has started.
     */
    private boolean isBottomPhotoLayout = false;
    /**
     * Maps each day to its photos, keyed by the TimeUtil.getGroupTime string of their create_date.
     * A head's position button passes the list for its day to the map screen.
     */
    private Map<String,List<photoVO>> timeMap = new HashMap<String,List<photoVO>>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The adapter is created before initList fills mList. This works because getCount is first
        // called only when onCreateView sets the adapter on the ListView.
        mAdapter = new ImageAdapter(getActivity());
        gson = new Gson();
        // Needs the activity, because it reads the window's display metrics and the global photo
        // list.
        initList();
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(),IMAGE_CACHE_DIR);
        cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of app memory
        // Requests images at 200 by 200 and shows no_upload_head until each one arrives.
        mImageFetcher = new ImageFetcher(getActivity(), 200,200);
        mImageFetcher.setLoadingImage(R.drawable.no_upload_head);
        mImageFetcher.addImageCache(getFragmentManager(), cacheParams);

    }

    /**
     * Derives all item sizes from the screen width, then builds the columns. Example: with a width
     * of 1080 and dip2px(16) returning 48, topWidth = 1032/3 = 344, gridviewWidth = 1032/6 = 172
     * and middleImageWidth = (1080-144)/4 = 234, so four photo squares plus three margins fill
     * exactly 1080. Integer division can leave a few pixels over on other widths.
     */
    private void initList() {
        // 计算所得屏幕的分辨率
        dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;                        //得到宽度
        topLeftRightWidth = LayoutParamUtils.dip2px(16);
        topWidth = (width - topLeftRightWidth)/3;
        gridviewWidth = (width - topLeftRightWidth)/6;
        middleImageWidth = (width - 3*topLeftRightWidth)/4;
        // The columns are built only here. Photos added to Global.userPhotos later do not reach
        // the columns until the fragment is created again.
        mList = getResetPhotoList(Global.userPhotos.photos);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.home_timeline_limit_layout, container, false);
        ListView mListView = (ListView) v.findViewById(R.id.listview);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        // Pauses image loading only during a fling, so fast scrolling does not start loads for
        // rows that fly past. Touch scrolling and idle states resume it.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState== AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    mImageFetcher.setPauseWork(true);
                } else {
                    mImageFetcher.setPauseWork(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        return v;
    }



    @Override
    public void onResume() {
        super.onResume();
        // Clears the early-exit flag set in onPause so loads run again, then rebinds the visible
        // rows so the header and photos are redrawn.
        mImageFetcher.setExitTasksEarly(false);
        mAdapter.notifyDataSetChanged();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Tells pending image work to stop early and writes the cache out before the fragment
        // leaves the screen.
        mImageFetcher.setExitTasksEarly(true);
        mImageFetcher.flushCache();
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the image cache that onCreate attached.
        mImageFetcher.closeCache();
    }

    /**
     * Adapter backing the timeline list: a top user row followed by rows of left and right columns.
     */
    private class ImageAdapter extends BaseAdapter {
        private final Context mContext;
        private LayoutInflater mInflater;
        public ImageAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            mContext = context;
        }

        @Override
        public int getCount() {
            // Adds one extra row for the user header at position 0; row p (p >= 1) shows index p-1
            // of each column. Example: columns of 3 and 2 items give 4 rows, and row 3 has only a
            // left item.
            return mList.size() + 1;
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
        public View getView(int position, View convertView, ViewGroup container) {
            // Rows are recycled, and a header row can come back as a photo row or the reverse. Any
            // view that a branch below does not set keeps what an earlier row gave it.
            Holder holder;
            if(convertView == null){
                holder = new Holder();
                convertView = mInflater.inflate(R.layout.home_timeline_item, null);
                holder.listItemLayout = (LinearLayout) convertView.findViewById(R.id.listItemLayout);
                holder.home_items_topLayout = (LinearLayout) convertView.findViewById(R.id.home_item_top_layout);
                /**the left item*/
                holder.imgLeftLayout = (LinearLayout) convertView.findViewById(R.id.imgLeftLayout);
                holder.imgleftLView = (CustomImageView) convertView.findViewById(R.id.imgleftLView);
                // Each photo square is middleImageWidth on both sides, and the day label below
                // uses the same height, so a head item lines up with a photo row.
                holder.imgleftLView.getLayoutParams().width = middleImageWidth;
                holder.imgleftLView.getLayoutParams().height = middleImageWidth;
                holder.imgleftLView.invalidate();
                holder.imgleftRView = (CustomImageView) convertView.findViewById(R.id.imgleftRView);
                holder.imgleftRView.getLayoutParams().width = middleImageWidth;
                holder.imgleftRView.getLayoutParams().height = middleImageWidth;
                holder.imgleftRView.invalidate();

                holder.timeLeftLayout = (LinearLayout) convertView.findViewById(R.id.timeLeftLayout);
                holder.timeLeftLayout.getLayoutParams().height = middleImageWidth;
                holder.timeLeftLayout.invalidate();
                holder.timeLeftTxt = (TextView) convertView.findViewById(R.id.timeLeftTxt);
                holder.infoLeftTxt = (TextView) convertView.findViewById(R.id.infoLeftTxt);
                holder.leftPosition = (ImageView) convertView.findViewById(R.id.leftPosition);

                /**the right item*/
                holder.imgRightLayout = (LinearLayout) convertView.findViewById(R.id.imgRightLayout);
                holder.imgRightLView = (CustomImageView) convertView.findViewById(R.id.imgRightLView);
                holder.imgRightLView.getLayoutParams().width = middleImageWidth;
                holder.imgRightLView.getLayoutParams().height = middleImageWidth;
                holder.imgRightLView.invalidate();
                holder.imgRightRView = (CustomImageView) convertView.findViewById(R.id.imgRightRView);
                holder.imgRightRView.getLayoutParams().width = middleImageWidth;
                holder.imgRightRView.getLayoutParams().height = middleImageWidth;
                holder.imgRightRView.invalidate();

                holder.rightPosition = (ImageView) convertView.findViewById(R.id.rightPosition);
                holder.timeRightLayout = (LinearLayout) convertView.findViewById(R.id.timeRightLayout);
                holder.timeRightLayout.getLayoutParams().height = middleImageWidth;
                holder.timeRightLayout.invalidate();
                holder.timeRightTxt = (TextView) convertView.findViewById(R.id.timeRightTxt);
                holder.infoRightTxt = (TextView) convertView.findViewById(R.id.infoRightTxt);
                holder.pointLeft = (ImageView) convertView.findViewById(R.id.pointLeft);
                holder.pointRight = (ImageView) convertView.findViewById(R.id.pointRight);


                /**the top layout item*/
                holder.iconImgView = (BtnImageView) convertView.findViewById(R.id.iconImgView);
                // The header icon and the two counter buttons share the height topWidth, a third
                // of the usable width.
                holder.iconImgView.getLayoutParams().height = topWidth;
                holder.iconImgView.invalidate();

                holder.nicknameView = (CustomTextView) convertView.findViewById(R.id.nicknameView);
                holder.friendsNumTxt = (TextView) convertView.findViewById(R.id.friendsNumTxt);
                holder.photoNumTxt = (TextView) convertView.findViewById(R.id.photoNumTxt);
                holder.photoBtn = (FrameLayout) convertView.findViewById(R.id.photoBtn);
                holder.photoBtn.getLayoutParams().height = topWidth;
                holder.photoBtn.invalidate();
                holder.friendBtn = (FrameLayout) convertView.findViewById(R.id.friendBtn);
                holder.friendBtn.getLayoutParams().height = topWidth;
                holder.friendBtn.invalidate();

                holder.gridview = (MyGridView) convertView.findViewById(R.id.gridview);
                holder.gridview.setColumnWidth(gridviewWidth);
                holder.gridview.getLayoutParams().height  = gridviewWidth;
                holder.gridview.invalidate();

                holder.gridLayout = (LinearLayout) convertView.findViewById(R.id.gridLayout);
                // The holder is cached on the view, so later binds skip the findViewById lookups
                // and the size setup above.
                convertView.setTag(holder);
            }else{
                holder = (Holder) convertView.getTag();
            }
            // Row 0 is the user header; the two-column item layout is hidden for it.
            if(position == 0 && mList!=null) {
                holder.listItemLayout.setVisibility(View.GONE);
                holder.home_items_topLayout.setVisibility(View.VISIBLE);
                // Header fields are written only when user data is present. Besides drawing, this
                // branch copies the icon and both counts into Global.userInfo on every bind of row
                // 0.
                if(userInfoVO != null && userInfoVO.user != null){
                    mImageFetcher.loadImage(userInfoVO.user.getIcon("ih"), holder.iconImgView);
                    icon_name = getIconName(userInfoVO.user.getIcon("ih"),"ih");
                    Global.userInfo.icon = userInfoVO.user.getIcon();
                    holder.nicknameView.setText((CharSequence)userInfoVO.user.nickname);
                    holder.nicknameView.reSet();
                    Global.userInfo.photonum = userInfoVO.user.photonum;
                    Global.userInfo.friendsnum = userInfoVO.user.friendsnum;
                    holder.photoNumTxt.setText(""+Global.userInfo.photonum);
                    holder.friendsNumTxt.setText(""+Global.userInfo.friendsnum);

                    holder.iconImgView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                        }
                    });

                    holder.friendBtn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                        }
                    });

                    holder.photoBtn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                        }
                    });
                }
            }else{
                if(mList!=null){
                    holder.listItemLayout.setVisibility(View.VISIBLE);
                    holder.home_items_topLayout.setVisibility(View.GONE);
                    // Both sides start as fresh items. A column that has run out then shows an
                    // empty side instead of the previous row's data.
                    tmpLeftVO = new photoListVO();
                    tmpRightVO = new photoListVO();
                    // When position-1 is past the end of a column, that side keeps the fresh
                    // photoListVO from above.
                    if(position<=leftListVO.size()){
                        tmpLeftVO = leftListVO.get(position-1);
                    }
                    if(position<=rightListVO.size()){
                        tmpRightVO = rightListVO.get(position-1);
                    }
                    // A head item draws the day label instead of photos: the group time, then the
                    // getPlaceStr summary.
                    if(tmpLeftVO != null && tmpLeftVO.isHead ){
                        holder.timeLeftLayout.setVisibility(View.VISIBLE);
                        // time holds create_date as a decimal string, set in getResetPhotoList,
                        // and is parsed back here. Head items always have it.
                        holder.timeLeftTxt.setText(TimeUtil.getGroupTime(Long.parseLong(tmpLeftVO.time)));
                        holder.infoLeftTxt.setText(getPlaceStr(tmpLeftVO));
                        holder.pointLeft.setVisibility(View.VISIBLE);
                        holder.imgLeftLayout.setVisibility(View.GONE);
                        // The map button shows only when the day has at least three uploaded
                        // single photos. Album entries, which are counted in albumnums, do not
                        // count toward this.
                        if(tmpLeftVO.uploadnums >= 3){
                            holder.leftPosition.setVisibility(View.VISIBLE);
                        }else{
                            holder.leftPosition.setVisibility(View.GONE);
                        }
                        // The listener captures the day key and reads timeMap only when clicked,
                        // so it sees every photo added for that day.
                        final String mapkey = TimeUtil.getGroupTime(Long.parseLong(tmpLeftVO.time));
                        holder.leftPosition.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent  = new Intent();
                                photoListVO vlist = new photoListVO();
                                // The map screen receives the day's photo list wrapped in a
                                // photoListVO under the "points" extra.
                                vlist.photoList = timeMap.get(mapkey);
                                LogUtil.print("vlist.photoList=timeMap.get(mapkey):"+vlist.photoList.size());
                                intent.putExtra("points", vlist);
                                // The map screen starts only if the maps class can be loaded.
                                // Class.forName throws when the class is absent, and the catch
                                // just logs, so the click then does nothing.
                                try{
                                    Class.forName("com.google.android.maps.MapActivity");
                                    intent.setClass(mContext, PhotoToMap.class);
                                    startActivity(intent);
                                }catch(Exception e){
                                    LogUtil.print("MapActivity not available");
                                }
                            }
                        });

                    }else{
                        //point gone.
                        holder.pointLeft.setVisibility(View.GONE);
                        // For non-head rows, the day label and its dot are hidden and the photo
                        // pair is shown.
                        holder.timeLeftLayout.setVisibility(View.GONE);
                        holder.imgLeftLayout.setVisibility(View.VISIBLE);
                        if(tmpLeftVO != null && tmpLeftVO.getPhotoList()!=null){
                            if(tmpLeftVO.getPhotoList().size()>0){
                                boolean isLeftOnePhotoUploadIng = false;
                                // A name containing '/' is treated as a finished server photo and
                                // loaded through its "hl" variant. A name without '/' marks a
                                // photo still uploading, which is loaded by its plain name. A null
                                // name loads nothing and counts as finished.
                                if(tmpLeftVO.getPhotoList().get(0).getName() != null &&
                                        tmpLeftVO.getPhotoList().get(0).getName().indexOf("/")>-1){
                                    // /welcome.jpg is drawn from a bundled drawable as the view
                                    // background instead of being fetched.
                                    if(tmpLeftVO.getPhotoList().get(0).getName().equals("/welcome.jpg")){
                                        holder.imgleftLView.getImageView().setBackgroundResource(R.drawable.img_joinpixshow);
                                    }else{
                                        mImageFetcher.loadImage(tmpLeftVO.getPhotoList().get(0).getName("hl"), holder.imgleftLView.getImageView());
                                    }
                                    isLeftOnePhotoUploadIng = false;
                                }else if(tmpLeftVO.getPhotoList().get(0).getName() != null){
                                    isLeftOnePhotoUploadIng = true;
                                    mImageFetcher.loadImage(tmpLeftVO.getPhotoList().get(0).getName(), holder.imgleftLView.getImageView());
                                }
                                // A photo in an album (non-empty album uuid and non-zero album id)
                                // gets an album title carrying arrNum. If it is still uploading,
                                // it also gets a progress label.
                                if(!TextUtils.isEmpty(tmpLeftVO.getPhotoList().get(0).getAlbumuuid())
                                        && tmpLeftVO.getPhotoList().get(0).getAlbumid() != 0){
                                    int arrNum = tmpLeftVO.getPhotoList().get(0).getArrNum();
                                    if(isLeftOnePhotoUploadIng){
                                        holder.imgleftLView.setHomeChecked(false);
                                        int num = getGroupPhotoNum(tmpLeftVO.getPhotoList().get(0).getAlbumuuid());
                                        // The label is arrNum minus the count stored in
                                        // Global.multiUploadGroupNumMap for the album, over
                                        // arrNum, with 1 in place of 0. Example: arrNum 5 and a
                                        // stored 2 give "3/5", a stored 5 gives "1/5", and an
                                        // album missing from the map gives "5/5".
                                        holder.imgleftLView.setUploadNum(new StringBuilder().append(arrNum-num==0?1:arrNum-num).append("/").append(arrNum).toString());
                                    }else{
                                        holder.imgleftLView.setHomeChecked(true);
                                        holder.imgleftLView.clearUploadNum();
                                    }
                                    holder.imgleftLView.setOnlyUploadTitle(true,arrNum);
                                }else {
                                    if(isLeftOnePhotoUploadIng){
                                        holder.imgleftLView.setHomeChecked(true);
                                    }else{
                                        holder.imgleftLView.setHomeChecked(false);
                                        holder.imgleftLView.setNoTitle();
                                    }
                                }
                                // The view permission comes from the photo's p_type through
                                // BussinessUtil.getPermisstion. The photo is read again from
                                // leftListVO, which here is the same item as tmpLeftVO.
                                holder.imgleftLView.setSeeLimitState(BussinessUtil.getPermisstion(leftListVO.get(position-1).getPhotoList().get(0).getP_type()));
                                holder.imgleftLView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                });
                            }else{
                                // An empty row clears the left square, so a recycled bitmap and
                                // title do not remain.
                                holder.imgleftLView.getImageView().setImageBitmap(null);
                                holder.imgleftLView.setHomeChecked(false);
                                holder.imgleftLView.setNoTitle();
                            }

                            // The second square is shown only when the row holds two photos.
                            // Otherwise it is cleared and hidden, so a one-photo row shows a
                            // single square.
                            if (tmpLeftVO.getPhotoList().size() > 1) {
                                boolean isRightOnePhotoUploadIng = false;
                                holder.imgleftRView.setVisibility(View.VISIBLE);
                                if(tmpLeftVO.getPhotoList().get(1).getName() != null &&
                                        tmpLeftVO.getPhotoList().get(1).getName().indexOf("/")>-1){
                                    isRightOnePhotoUploadIng = false;
                                    mImageFetcher.loadImage(tmpLeftVO.getPhotoList().get(1).getName("hl"), holder.imgleftRView.getImageView());
                                }else if(tmpLeftVO.getPhotoList().get(1).getName() != null){
                                    isRightOnePhotoUploadIng = true;
                                    mImageFetcher.loadImage(tmpLeftVO.getPhotoList().get(1).getName(), holder.imgleftRView.getImageView());
                                }

                                if(!TextUtils.isEmpty(tmpLeftVO.getPhotoList().get(1).getAlbumuuid())
                                        && tmpLeftVO.getPhotoList().get(1).getAlbumid() != 0){
                                    int arrNum = tmpLeftVO.getPhotoList().get(1).getArrNum();
                                    if(isRightOnePhotoUploadIng){
                                        holder.imgleftRView.setHomeChecked(false);
                                        int num = getGroupPhotoNum(tmpLeftVO.getPhotoList().get(1).getAlbumuuid());
                                        holder.imgleftRView.setUploadNum(new StringBuilder().append(arrNum-num).append("/").append(arrNum).toString());
                                    }else{
                                        holder.imgleftRView.setHomeChecked(true);
                                        holder.imgleftRView.clearUploadNum();
                                    }
                                    holder.imgleftRView.setHomeChecked(true);
                                    holder.imgleftRView.clearUploadNum();
                                    holder.imgleftRView.setOnlyUploadTitle(true,arrNum);
                                }else {
                                    if(isRightOnePhotoUploadIng){
                                        holder.imgleftRView.setHomeChecked(true);
                                    }else{
                                        holder.imgleftRView.setHomeChecked(false);
                                        holder.imgleftRView.setNoTitle();
                                    }

                                }
                                holder.imgleftRView.setSeeLimitState(BussinessUtil.getPermisstion(leftListVO.get(position-1).getPhotoList().get(1).getP_type()));
                                holder.imgleftRView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                });
                            }else{
                                holder.imgleftRView.getImageView().setImageBitmap(null);
                                holder.imgleftRView.setVisibility(View.GONE);
                                holder.imgleftRView.setHomeChecked(false);
                                holder.imgleftRView.setNoTitle();
                            }
                        }else{
                            holder.imgLeftLayout.setVisibility(View.GONE);
                        }

                    }

                    // tmpRightVO is never null here: it is either a fresh photoListVO or an
                    // element added by getResetPhotoList, and every added element is newly
                    // created.
                    if(tmpRightVO.isHead ){
                        holder.timeRightLayout.setVisibility(View.VISIBLE);
                        holder.timeRightTxt.setText(TimeUtil.getGroupTime(Long.parseLong(tmpRightVO.time)));
                        holder.infoRightTxt.setText(getPlaceStr(tmpRightVO));
                        holder.pointRight.setVisibility(View.VISIBLE);
                        holder.imgRightLayout.setVisibility(View.GONE);
                        // Uses the same three-upload threshold as the left head.
                        if(tmpRightVO.uploadnums >=3 ){
                            holder.rightPosition.setVisibility(View.VISIBLE);
                        }else{
                            holder.rightPosition.setVisibility(View.GONE);
                        }
                        final String mapkey = TimeUtil.getGroupTime(Long.parseLong(tmpRightVO.time));
                        holder.rightPosition.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent  = new Intent();
                                photoListVO vlist = new photoListVO();
                                vlist.photoList = timeMap.get(mapkey);
                                LogUtil.print("vlist.photoList=timeMap.get(mapkey):"+vlist.photoList.size());
                                intent.putExtra("points", vlist);
                                try{
                                    Class.forName("com.google.android.maps.MapActivity");
                                    intent.setClass(mContext, PhotoToMap.class);
                                    startActivity(intent);
                                }catch(Exception e){
                                    LogUtil.print("MapActivity not available");
                                }

                            }
                        });

                    }else{
                        holder.pointRight.setVisibility(View.GONE);
                        holder.timeRightLayout.setVisibility(View.GONE);
                        holder.imgRightLayout.setVisibility(View.VISIBLE);
                        // The right column follows the left, with two differences. Album photos
                        // are always marked checked with no upload counter, and /welcome.jpg gets
                        // no special drawable.
                        if(tmpRightVO!=null && tmpRightVO.getPhotoList()!=null){
                            if(tmpRightVO.getPhotoList().size()>0){
                                boolean isLeftOnePhotoUploadIng = false;
                                if(tmpRightVO.getPhotoList().get(0).getName() != null &&
                                        tmpRightVO.getPhotoList().get(0).getName().indexOf("/")>-1){
                                    isLeftOnePhotoUploadIng = false;
                                    mImageFetcher.loadImage(tmpRightVO.getPhotoList().get(0).getName("hl"), holder.imgRightLView.getImageView());
                                }else if(tmpRightVO.getPhotoList().get(0).getName() != null){
                                    isLeftOnePhotoUploadIng = true;
                                    mImageFetcher.loadImage(tmpRightVO.getPhotoList().get(0).getName(), holder.imgRightLView.getImageView());
                                }
                                if(!TextUtils.isEmpty(tmpRightVO.getPhotoList().get(0).getAlbumuuid())
                                        && tmpRightVO.getPhotoList().get(0).getAlbumid() != 0){
                                    holder.imgRightLView.setHomeChecked(true);
                                    holder.imgRightLView.clearUploadNum();
                                    holder.imgRightLView.setOnlyUploadTitle(true,tmpRightVO.getPhotoList().get(0).getArrNum());
                                }else{
                                    if(isLeftOnePhotoUploadIng){
                                        holder.imgRightLView.setHomeChecked(true);
                                    }else{
                                        holder.imgRightLView.setHomeChecked(false);
                                        holder.imgRightLView.setNoTitle();
                                    }

                                }
                                holder.imgRightLView.setSeeLimitState(BussinessUtil.getPermisstion((rightListVO.get(position-1).getPhotoList().get(0).getP_type())));
                                holder.imgRightLView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                });
                            }else{
                                holder.imgRightLView.getImageView().setImageBitmap(null);
                                holder.imgRightLView.setHomeChecked(false);
                                holder.imgRightLView.setNoTitle();
                            }

                            if(tmpRightVO.getPhotoList().size()>1){
                                boolean isRightOnePhotoUploadIng = false;
                                if(tmpRightVO.getPhotoList().get(1).getName() != null &&
                                        tmpRightVO.getPhotoList().get(1).getName().indexOf("/")>-1){
                                    mImageFetcher.loadImage(tmpRightVO.getPhotoList().get(1).getName("hl"), holder.imgRightRView.getImageView());
                                    isRightOnePhotoUploadIng = false;
                                }else if(tmpRightVO.getPhotoList().get(1).getName() != null){
                                    mImageFetcher.loadImage(tmpRightVO.getPhotoList().get(1).getName(), holder.imgRightRView.getImageView());
                                    isRightOnePhotoUploadIng = true;
                                }

                                if(!TextUtils.isEmpty(tmpRightVO.getPhotoList().get(1).getAlbumuuid())
                                        && tmpRightVO.getPhotoList().get(1).getAlbumid() != 0){
                                    holder.imgRightRView.setHomeChecked(true);
                                    holder.imgRightRView.clearUploadNum();
                                    holder.imgRightRView.setOnlyUploadTitle(true, tmpRightVO.getPhotoList().get(1).getArrNum());
                                }else{
                                    if(isRightOnePhotoUploadIng){
                                        holder.imgRightRView.setHomeChecked(true);
                                    }else{
                                        holder.imgRightRView.setHomeChecked(false);
                                        holder.imgRightRView.setNoTitle();
                                    }
                                }
                                holder.imgRightRView.setSeeLimitState(BussinessUtil.getPermisstion(rightListVO.get(position-1).getPhotoList().get(1).getP_type()));
                                holder.imgRightRView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                });
                            }else{
                                holder.imgRightRView.getImageView().setImageBitmap(null);
                                holder.imgRightRView.setHomeChecked(false);
                                holder.imgRightRView.setNoTitle();
                            }
                        }else{
                            holder.imgRightLayout.setVisibility(View.GONE);
                        }
                    }
                }
            }
            return convertView;
        }


        /**
         * Holds the views looked up once per inflated row. The header views and the two-column
         * views live in the same row layout and are switched by visibility.
         */
        public class Holder {
            private LinearLayout listItemLayout;
            private LinearLayout home_items_topLayout;
            private LinearLayout timeLeftLayout;
            private TextView timeLeftTxt;
            private TextView infoLeftTxt;
            private ImageView pointLeft;//the left fixed image.

            private LinearLayout timeRightLayout;
            private TextView timeRightTxt;
            private TextView infoRightTxt;
            private ImageView pointRight;//the right fixed image.
            /**layout*/
            private LinearLayout imgLeftLayout;
            private LinearLayout imgRightLayout;
            private CustomImageView imgleftLView;
            private CustomImageView imgleftRView;
            private CustomImageView imgRightLView;
            private CustomImageView imgRightRView;
            private ImageView leftPosition;
            private ImageView rightPosition;

            private BtnImageView iconImgView;
            private FrameLayout photoBtn;
            private FrameLayout friendBtn;
            private TextView photoNumTxt;
            private TextView friendsNumTxt;
            private CustomTextView nicknameView;
            private LinearLayout gridLayout;
            private MyGridView gridview;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
    }
    /**
     * Scratch items for the row being bound in getView; they are meaningful only during that call.
     */
    private photoListVO tmpLeftVO;
    private photoListVO tmpRightVO;

    /**
     * The left and right columns built by getResetPhotoList. Each is a sequence of day heads
     * (isHead), each followed by rows of one or two photos, and getView reads both at the same
     * index.
     */
    private List<photoListVO> leftListVO;
    private List<photoListVO> rightListVO;
    /**
     * Groups the photos by day and deals the days into two columns. A new day goes to the column
     * that is not longer (left on a tie) as a head item plus a first row. Later photos of that day
     * fill the open row or start a new row in the same column. Example: A1, A2, A3 from one day
     * and B1 from the next give left = [headA, {A1,A2}, {A3}] and right = [headB, {B1}]. The
     * longer list is returned; list must not be null.
     */
    private List<photoListVO> getResetPhotoList(List<photoVO> list){
        // Resets the grouping state before each build; timeMap keeps whatever it already holds.
        int daysNumber = 0;
        timeLeftIndex = 0;
        timeRightIndex = 0;
        preGroupTime = 0;
        preAddColumn = -1;
        leftListVO = new ArrayList<photoListVO>();
        rightListVO = new ArrayList<photoListVO>();
        for(int i=0;i<list.size();i++){
            long curTime = list.get(i).create_date;
            // Each photo is compared with the one before it, starting from preGroupTime 0. Photos
            // are taken in list order, so a day that reappears after another day counts as a new
            // group.
            if(!TimeUtil.checkSameDay(preGroupTime, curTime)){//not same day
                daysNumber ++;
                // The fifth day sets isBottomPhotoLayout. The sixth day change ends the loop
                // before anything from that day is added, so at most five heads are built.
                if(daysNumber>=UserPhotosForDays){
                    isBottomPhotoLayout = true;
                }else{
                    isBottomPhotoLayout = false;
                }
                if(daysNumber>UserPhotosForDays){
                    break;
                }
                photoListVO itemTime = new photoListVO();
                photoListVO itemPhoto = new photoListVO();
                itemTime.isHead = true;
                itemTime.time = curTime+"";
                itemTime.place = list.get(i).place;
                List<photoVO> tmpList = new ArrayList<photoVO>();
                tmpList.add(list.get(i));
                itemPhoto.setPhotoList(tmpList);
                // A photo with id "-1" opens the day but adds nothing to its counts. Otherwise, an
                // album entry adds its arrNum to albumnums and a single photo adds one to
                // uploadnums.
                if(!"-1".equals(list.get(i).id)){
                    if(list.get(i).arrNum != 0){
                        itemTime.albumnums += list.get(i).arrNum;
                    }else{
                        itemTime.uploadnums ++;
                        List<photoVO> photoList = new ArrayList<photoVO>();
                        photoList.add(list.get(i));
                        List<photoVO> volist = new ArrayList<photoVO>();
                        volist.add(list.get(i));
                        // For a single first photo, the day's timeMap entry is replaced by a new
                        // list holding just that photo. First photos with id "-1" or in an album
                        // are not put in the map here.
                        timeMap.put(TimeUtil.getGroupTime(curTime), volist);
                    }
                }
                // photonums is the count that getPlaceStr shows. It is recomputed after every
                // count change below.
                itemTime.photonums = itemTime.albumnums + itemTime.uploadnums;
                // Giving each day to the column that is not longer keeps the two columns close in
                // length.
                if(leftListVO.size() <= rightListVO.size()){
                    leftListVO.add(itemTime);
                    leftListVO.add(itemPhoto);

                    // The head sits two from the end, just before the first row added above. Its
                    // places start as the first photo's place plus a space, or as empty.
                    timeLeftIndex = leftListVO.size()-2;
                    leftListVO.get(timeLeftIndex).places = TextUtils.isEmpty(itemTime.place) ? "" : itemTime.place+" ";
                    preAddColumn = 0;
                }else{
                    rightListVO.add(itemTime);
                    rightListVO.add(itemPhoto);

                    timeRightIndex = rightListVO.size()-2;
                    rightListVO.get(timeRightIndex).places = TextUtils.isEmpty(itemTime.place) ? "" : itemTime.place+" ";
                    preAddColumn = 2;
                }
            }else{
                // Every same-day photo goes into timeMap, whatever its id or album count, and then
                // fills the column chosen by preAddColumn.
                photoListVO itemPhoto = new photoListVO();
                List<photoVO> tmpList = new ArrayList<photoVO>();
                tmpList.add(list.get(i));
                String timeKey = TimeUtil.getGroupTime(list.get(i).create_date);
                timeMap.put(timeKey,putTimeMapPhotoVO(timeKey,list.get(i)));
                itemPhoto.setPhotoList(tmpList);
                // Example for one day on the left: the first photo leaves preAddColumn at 0, the
                // second joins that row and sets -1, the third starts a new row and sets 0, and
                // the fourth joins it and sets -1. The right column cycles through 2 and 1 the
                // same way.
                switch (preAddColumn) {
                    case -1:
                        leftListVO.add(itemPhoto);
                        if(list.get(i).arrNum != 0){
                            leftListVO.get(timeLeftIndex).albumnums +=  list.get(i).arrNum;
                        }else{
                            leftListVO.get(timeLeftIndex).uploadnums ++;
                        }
                        leftListVO.get(timeLeftIndex).photonums =
                                leftListVO.get(timeLeftIndex).albumnums + leftListVO.get(timeLeftIndex).uploadnums;
                        if(!TextUtils.isEmpty(list.get(i).place)){
                            // Places are added to the day's head with a trailing space. Blank
                            // places are skipped. repeatPlace later condenses the list for
                            // display.
                            leftListVO.get(timeLeftIndex).places += list.get(i).place+" ";
                        }
                        preAddColumn = 0;
                        break;
                    case 0:
                        // State 0 is set only after a left head and row were added, so the column
                        // already has at least two items when this runs.
                        if(leftListVO.size() > 1){
                            leftListVO.get(leftListVO.size()-1).getPhotoList().add(list.get(i));
                            preAddColumn = -1;
                            if(list.get(i).arrNum != 0){
                                leftListVO.get(timeLeftIndex).albumnums +=  list.get(i).arrNum;
                            }else{
                                leftListVO.get(timeLeftIndex).uploadnums ++;
                            }
                            leftListVO.get(timeLeftIndex).photonums =
                                    leftListVO.get(timeLeftIndex).albumnums + leftListVO.get(timeLeftIndex).uploadnums;

                            if(!TextUtils.isEmpty(list.get(i).place)){
                                leftListVO.get(timeLeftIndex).places += list.get(i).place+" ";
                            }
                        }
                        break;
                    case 1:
                        rightListVO.add(itemPhoto);
                        preAddColumn = 2;
                        if(list.get(i).arrNum != 0){
                            rightListVO.get(timeRightIndex).albumnums +=  list.get(i).arrNum;
                        }else{
                            rightListVO.get(timeRightIndex).uploadnums ++;
                        }
                        rightListVO.get(timeRightIndex).photonums =
                                rightListVO.get(timeRightIndex).albumnums + rightListVO.get(timeRightIndex).uploadnums;
                        if(!TextUtils.isEmpty(list.get(i).place)){
                            rightListVO.get(timeRightIndex).places += list.get(i).place+" ";
                        }
                        break;
                    case 2:
                        if(rightListVO.size() > 1){
                            rightListVO.get(rightListVO.size()-1).getPhotoList().add(list.get(i));
                            preAddColumn = 1;
                            if(list.get(i).arrNum != 0){
                                rightListVO.get(timeRightIndex).albumnums +=  list.get(i).arrNum;
                            }else{
                                rightListVO.get(timeRightIndex).uploadnums ++;
                            }
                            rightListVO.get(timeRightIndex).photonums =
                                    rightListVO.get(timeRightIndex).albumnums + rightListVO.get(timeRightIndex).uploadnums;
                            if(!TextUtils.isEmpty(list.get(i).place)){
                                rightListVO.get(timeRightIndex).places += list.get(i).place+" ";
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
            preGroupTime = curTime;
        }
        // The adapter uses only the length of the returned list; both columns stay in the fields
        // for getView.
        if(leftListVO.size() >= rightListVO.size()){
            return leftListVO;
        }else{
            return rightListVO;
        }

    }

    /**
     * Appends the photo to the list stored under key, creating that list on first use, and returns
     * the stored list. The caller then puts the same list back under the same key, which leaves
     * the map unchanged.
     */
    private List<photoVO> putTimeMapPhotoVO(String key,photoVO vo){
        if(timeMap.get(key)!=null){
            timeMap.get(key).add(vo);
        }else{
            List<photoVO> volist = new ArrayList<photoVO>();
            volist.add(vo);
            timeMap.put(key, volist);
        }
        return timeMap.get(key);
    }

    /**
     * Returns the tail of iconPath starting at the last occurrence of type, or null for a null or
     * empty path. Example: "a/b/ih_12.jpg" with "ih" gives "ih_12.jpg".
     */
    private String getIconName(String iconPath,String type){
        String icon_name = null;
        if(!TextUtils.isEmpty(iconPath)){
            icon_name = iconPath.substring(iconPath.lastIndexOf(type), iconPath.length());
        }
        return icon_name;
    }

    /**
     * Builds a head's summary from three parts joined by single spaces: the weekday from the time,
     * the condensed place list, and the photo count with the 张 suffix. Example: photonums 7 and a
     * condensed place "Riverside" give the weekday followed by " Rive... 7张". An empty part leaves
     * two spaces together.
     */
    private String getPlaceStr(photoListVO vo){
        String week = "";
        String place = "";
        String photo_num = vo.photonums+"";
        if(!TextUtils.isEmpty(vo.time)){
            week = TimeUtil.getWeekTime(Long.parseLong(vo.time));
        }
        if(!TextUtils.isEmpty(vo.places)){
            place = StringUtil.repeatPlace(vo.places);
            // Places longer than five characters are cut to four plus "..."; a place of exactly
            // five characters is kept whole.
            if(place.length() > 5){
                place = place.substring(0,4)+"...";
            }
        }
        // photo_num is built from an int, so it is never empty and the suffix is always added.
        if(!TextUtils.isEmpty(photo_num)){
            photo_num = photo_num+"张";
        }

        return week +" "+place+" "+photo_num;
    }

    /**
     * Finds the count stored for an album uuid in Global.multiUploadGroupNumMap by scanning its
     * entries, and returns 0 when the map is empty or has no such key. groupUuid must be non-null;
     * both callers check it with TextUtils.isEmpty first.
     */
    private int getGroupPhotoNum(String groupUuid){
        int num = 0;
        if(Global.multiUploadGroupNumMap.size()>0){
            Iterator<Map.Entry<String, Integer>> iter = Global.multiUploadGroupNumMap.entrySet().iterator();
            Map.Entry entery = null;
            while(iter.hasNext()){
                entery = (Map.Entry) iter.next();
                if(groupUuid.equals(entery.getKey().toString())){
                    num = (Integer)entery.getValue();
                    LogUtil.print("getGroupPhotoNum:"+num);
                    break;
                }
            }
        }
        return num;
    }

}
