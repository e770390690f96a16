package com.pelrotix.apps.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.pelrotix.apps.adapter.CustomListAdapter;
import com.pelrotix.apps.bean.MessageVO;
import com.pelrotix.apps.ui.activity.fragment.NewEveryOneFragmentActivity;
import com.pelrotix.apps.ui.view.ActionItem;
import com.pelrotix.apps.ui.view.CustomDialog;
import com.pelrotix.apps.ui.view.CustomImageView;
import com.pelrotix.apps.ui.view.CustomTextView;
import com.pelrotix.apps.ui.view.QuickAction;
import com.pelrotix.apps.utils.GlobalUtil;
import com.pelrotix.apps.utils.ImageDownloader;
import com.pelrotix.apps.utils.IntentUtils;
import com.pelrotix.apps.utils.LayoutParamUtils;
import com.pelrotix.apps.utils.TimeUtil;
import java.util.ArrayList;
import java.util.List;

// Photo information screen: the list adapter builds each row (photo, user, message and like views)
// and attaches the click and long-click handlers of those rows.
public class PhotoInfoActivity extends CustomListBaseActivity implements Runnable{

	private String userid=null;//自己的用户名
	private String otherid=null;//别人的用户名
	private String photoid=null;//照片ID
	private int albumid;//相册ID
	private Handler handler=new Handler();
	private List<MessageVO> mList=null;
	private List<MessageVO> nlist=new ArrayList<MessageVO>();//所有图片
	private int albumPhotoSize=0;
	private int screen_width;
	private boolean superHandleSwitch=true;
	private boolean firstToPage=true;//第一次进入页面
	private boolean onClickAble=false;
	private ArrayList<String> imageName=null;
	private double double_lat=0;//纬度
	private double double_lng=0;//经度
	private boolean isSingle = false;
	
	private int clickPhotoNum = 0;
	
	private int houseNum;//楼层
	
	private String reportText=null;
	
	private String content;
	
	ClipboardManager clip;
	
	PhotosInfoAdapter mPhotosInfoAdapter;
	
	// 上次显示的下载进度
	long nm=0L;
	
	private int sound_down_state=0;
	
	private int pic_description_state=0;
	
	private class PhotosInfoAdapter extends CustomListAdapter {

		private LayoutInflater mInflater;
		private Context mContext;
		private ImageDownloader imageDownloader;
		
		private ImageDownloader iconDownloader;
		
		private int theNumForMessageById;
		
		private String toCallBackName=null;
		private String contentForMsg;
		private String commentUserId;

		@Override
		public View getAmazingView(final int position, View convertView, ViewGroup parent) {
			final Holder holder;
			if (null == convertView) {
				holder = new Holder();
				convertView = mInflater.inflate(R.layout.photosinfoitem, null);
				// 添加显示的照片
				holder.linear_for_image=(LinearLayout)convertView.findViewById(R.id.linear_for_image);
				holder.image_top_load_bar = (LinearLayout) convertView.findViewById(R.id.image_top_load_bar);
				holder.image_load_bar = (ProgressBar) convertView.findViewById(R.id.image_load_bar);
				holder.mphotoimage = (CustomImageView) convertView.findViewById(R.id.photoimage);
				holder.mphotoimage.getImageView().setScaleType(ImageView.ScaleType.FIT_XY);
				holder.mphotoimage.setNoTitle();
				// 添加拍摄相机、地点、时间
				holder.takephoto_message=(LinearLayout)convertView.findViewById(R.id.takephoto_message);
				holder.takephoto_message.setVisibility(View.GONE);
				holder.takephototime=(TextView)convertView.findViewById(R.id.takephototime);
				holder.takephotoaddress=(TextView)convertView.findViewById(R.id.takephotoaddress);
				holder.takephotocamera=(TextView)convertView.findViewById(R.id.takephotocamera);
				holder.linear_for_photoUser=(LinearLayout)convertView.findViewById(R.id.linear_for_photoUser);
			    
				holder.the_photomsg_linear=(LinearLayout)convertView.findViewById(R.id.the_photomsg_linear);
				holder.icon_for_user = (CustomImageView) convertView.findViewById(R.id.icon_for_user);
				holder.name_for_user=(CustomTextView)convertView.findViewById(R.id.name_for_user);
				// 点赞
				holder.btn_for_zan = (LinearLayout) convertView.findViewById(R.id.btn_for_zan);
				holder.btn_for_zan.setVisibility(View.VISIBLE);
				holder.add_friend_btn = (Button)convertView.findViewById(R.id.add_friend_btn);
				holder.set_zan_btn = (ImageView)convertView.findViewById(R.id.set_zan_btn);
				holder.set_zan_txt = (TextView)convertView.findViewById(R.id.set_zan_txt);
				holder.photo_name=(CustomTextView)convertView.findViewById(R.id.photo_name);
				holder.photo_address_time = (TextView)convertView.findViewById(R.id.photo_address_time);
				holder.photo_camear_haiba = (TextView) convertView.findViewById(R.id.photo_camear_haiba);
				holder.sendmessagebtn = (Button)convertView.findViewById(R.id.sendmessagebtn);
				
				ViewGroup.LayoutParams layout_params = holder.set_zan_btn.getLayoutParams();
				layout_params.height=LayoutParamUtils.getZhanBtnHeight();
				layout_params.width=LayoutParamUtils.getZhanBtnWidth();
				layout_params = holder.sendmessagebtn.getLayoutParams();
				layout_params.height=LayoutParamUtils.getPhotoInfoSendMsgHeight();
				layout_params.width =LayoutParamUtils.getPhotoInfoSendMsgWidth();
				
				// 照片评论说说
				holder.linear_for_photoMessage=(LinearLayout)convertView.findViewById(R.id.linear_for_photoMessage);
				holder.icon_for_message = (CustomImageView) convertView.findViewById(R.id.icon_for_message);
				holder.message_for_name=(CustomTextView)convertView.findViewById(R.id.message_for_name);
				holder.house_data_txt=(TextView)convertView.findViewById(R.id.house_data_txt);
				holder.house_data_txt2=(TextView)convertView.findViewById(R.id.house_data_txt2);
				
				holder.message_for_messagetxt=(CustomTextView)convertView.findViewById(R.id.message_for_messagetxt);
				// 删除说说的控件
				holder.delete_message_btn=(Button)convertView.findViewById(R.id.delete_message_btn);
				holder.permessage_item=(LinearLayout)convertView.findViewById(R.id.permessage_item);
				holder.delmessage_item=(FrameLayout)convertView.findViewById(R.id.delmessage_item);
				holder.del_house_data_num=(TextView)convertView.findViewById(R.id.del_house_data_num);
				holder.del_house_data_num2=(TextView)convertView.findViewById(R.id.del_house_data_num2);
				// 空白的文本
				holder.emptylinear=(LinearLayout)convertView.findViewById(R.id.emptylinear);
				//已有多少人可见
				holder.seelimited_txt=(CustomTextView)convertView.findViewById(R.id.seelimited_txt);
				holder.seelimited_txt.setTag("seelimit");
				// 语音播放工具
				holder.sound_play_btn=(LinearLayout)convertView.findViewById(R.id.sound_play_btn);
				holder.playbtn=(ImageView)convertView.findViewById(R.id.playbtn);
				holder.sound_txt=(TextView)convertView.findViewById(R.id.sound_txt);
				holder.gressbar=(ProgressBar)convertView.findViewById(R.id.gressbar);
				
				convertView.setTag(holder);

			} else {
				holder = (Holder)convertView.getTag();
			}
			// With a null mList nothing below runs, so a recycled row keeps whatever the last
			// binding left on it.
			if (mList!=null){
				holder.playbtn.setTag("play_image");
				holder.gressbar.setTag("play_load");
				holder.linear_for_image.setVisibility(View.VISIBLE);
				// Only state 1 changes these views; any other state leaves the visibility from an
				// earlier binding.
				if (sound_down_state==1){
					// 语音已经下载下来了
					holder.playbtn.setVisibility(View.VISIBLE);
					holder.gressbar.setVisibility(View.GONE);
				}
				
				if(albumid!=0){
					holder.emptylinear.setVisibility(View.VISIBLE);
					holder.image_top_load_bar.setVisibility(View.GONE);
					String imageUrl=null;
					// Every check here must pass before the photo height is computed; a zero width
					// would otherwise divide by zero.
					if (albumPhotoSize >0 && position <albumPhotoSize && position < mList.size() && mList.get(position) != null  
							&& ((MessageVO)mList.get(position)).photo!=null&& ((MessageVO)mList.get(position)).photo.width != 0 && ((MessageVO)mList.get(position)).photo.height != 0) {
						// The photo fills the screen less 16dp, with height scaled by its aspect
						// in integer math. For example, 720px screen, 32px margin and a 1000x750
						// photo give 688 x 516.
						holder.mphotoimage.setLayoutParams(new LinearLayout.LayoutParams(
								screen_width - dip2px(mContext, 16),(screen_width - dip2px(mContext, 16))*(((MessageVO)mList.get(position)).photo.getHeight())/(((MessageVO)mList.get(position)).photo.getWidth())));
						imageUrl=((MessageVO)mList.get(position)).photo.getName("p");
						
						String Str = null;
						if(((MessageVO)mList.get(position)).photo.getDC()!=null && !"".equals(((MessageVO)mList.get(position)).photo.getDC())){
							Str=((MessageVO)mList.get(position)).photo.getDC();
						}else{
							Str="";
						}
						// A take_date of 0 means no date. When DC text exists it is shown after
						// the time with a "拍摄于" prefix; otherwise only the time is shown.
						if(((MessageVO)mList.get(position)).photo.getTake_date() != 0){
							if(!"".equals(Str)){
								holder.mphotoimage.setPhotoText("拍摄于  " + TimeUtil.getYMDHM(((MessageVO)mList.get(position)).photo.getTake_date())+ "  " + Str);
							}else{
								holder.mphotoimage.setPhotoText(TimeUtil.getYMDHM(((MessageVO)mList.get(position)).photo.getTake_date()));
							}
							// Hidden in both branches because the time is shown on the image
							// itself.
							holder.takephototime.setVisibility(View.GONE);
						}else{
							holder.takephototime.setVisibility(View.GONE);
						}
						// The elevation must be integer text for parseInt. Only values above 2000
						// are appended to the camera line.
						if(((MessageVO)mList.get(position)).photo.getElevation()!=null && !"".equals(((MessageVO)mList.get(position)).photo.getElevation()) && Integer.parseInt(((MessageVO)mList.get(position)).photo.getElevation())>2000){
							Str=Str+"  海拔："+((MessageVO)mList.get(position)).photo.getElevation()+"米";
						}else{
							Str=Str+"";
						}
						if(!"".equals(Str)){
							holder.takephotocamera.setText(Str);
							holder.takephotocamera.setVisibility(View.VISIBLE);
						}else{
							holder.takephotocamera.setVisibility(View.GONE);
						}
						if(((MessageVO)mList.get(position)).photo.getPlace()!=null && !"".equals(((MessageVO)mList.get(position)).photo.getPlace())){
							holder.takephotoaddress.setText("地点："+((MessageVO)mList.get(position)).photo.getPlace());
							holder.takephotoaddress.setVisibility(View.VISIBLE);
						}else{
							holder.takephotoaddress.setVisibility(View.GONE);
						}
					} 
				
					// In album mode the owner details are bound on every row; in single mode only
					// on row 1.
					setUserMessage(holder, position);
					
					if ( albumPhotoSize >0 && position < albumPhotoSize  ){
						holder.linear_for_image.setVisibility(View.VISIBLE);
						holder.linear_for_photoUser.setVisibility(View.GONE);
						holder.linear_for_photoMessage.setVisibility(View.GONE);
						if (imageUrl!=null){
							imageDownloader.download(imageUrl, holder.mphotoimage.getImageView());
						}
					}else if( albumPhotoSize >0&& position == albumPhotoSize){
						// 倒数第二屏
						holder.linear_for_image.setVisibility(View.GONE);
						holder.linear_for_photoUser.setVisibility(View.VISIBLE);
						holder.linear_for_photoMessage.setVisibility(View.GONE);
					}
					else
					{
						// A row past the end of mList shows no message block.
						if(position < mList.size() && albumPhotoSize >0)  {
							// 评论留言的说说或者觉得很赞的用户信息
							holder.linear_for_photoMessage.setVisibility(View.VISIBLE);
						}else{
							holder.linear_for_photoMessage.setVisibility(View.GONE);
						}
						holder.linear_for_image.setVisibility(View.GONE);
						holder.linear_for_photoUser.setVisibility(View.GONE);
					}
				}else{
					holder.emptylinear.setVisibility(View.GONE);
					holder.takephoto_message.setVisibility(View.GONE);
					if (position == 0){
						// 第0个是照片的内容
						holder.linear_for_image.setVisibility(View.VISIBLE);
						holder.linear_for_photoUser.setVisibility(View.GONE);
						holder.linear_for_photoMessage.setVisibility(View.GONE);
						// The image loads only when the first item carries both the photo wrapper
						// and its photo.
						if(mList.get(position)!=null && mList.get(position).mNewPhotoInfoVO!=null && mList.get(position).mNewPhotoInfoVO.photo!=null){
							ImageDownloader.OnCallBack back=new ImageDownloader.OnCallBack() {
									
									@Override
									public void OnComplete(Bitmap bitmap,boolean isCache,boolean isOk) {
										// A cache hit on first entry ends first-entry mode at
										// once, so the cached bitmap is applied below.
										if(isCache && firstToPage){
											firstToPage = false;
										}
										// A bitmap is applied only once first-entry mode is over,
										// through a cache hit or progress reaching max. Any other
										// completion goes to the failure branch.
										if(isOk && bitmap!=null && !firstToPage ){
											if(position < mList.size()){
												// The bitmap is kept on the list item only while the
												// position still exists in mList.
												mList.get(position).mNewPhotoInfoVO.photo.setPhotoBmp(bitmap);
											}
											if(holder.image_top_load_bar.getVisibility()==View.VISIBLE){
												holder.image_top_load_bar.setVisibility(View.GONE);
											}
											// The height is only set from the bitmap when the view
											// has not been laid out yet.
											if(holder.mphotoimage.getHeight()==0){
												LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) holder.mphotoimage.getLayoutParams();
												linearParams.height=changeBitmapSize(bitmap);
												holder.mphotoimage.setLayoutParams(linearParams);
											}
											holder.mphotoimage.setImageBitmap(bitmap);
											if(superHandleSwitch){
												superHandler.sendEmptyMessage(3);
											}
										}else{
											// The failure branch posts to the handler before
											// touching views.
											handler.post(new Runnable() {
												
												@Override
												public void run() {
													
													if(holder.image_top_load_bar.getVisibility()==View.VISIBLE){
														holder.image_top_load_bar.setVisibility(View.GONE);
													}
													GlobalUtil.longToast(PhotoInfoActivity.this, "图片加载失败!");
												}
											});
										}
									}
									
									@Override
									public void onProgressUpdate(final long max,
											final long progress) {
										// Progress is shown only during first entry; later
										// downloads update nothing.
										if(firstToPage){
											handler.post(new Runnable() {
												
												@Override
												public void run() {
													if(holder.image_top_load_bar.getVisibility()==View.GONE){
														holder.image_top_load_bar.setVisibility(View.VISIBLE);
													}
													holder.image_load_bar.setMax((int)max);
													// The primary bar is always set full. Download
													// progress is carried by the secondary bar.
													holder.image_load_bar.setProgress((int)max);
													// nm keeps the furthest value shown, so the
													// secondary bar never moves back. For example, after
													// 500 a report of 400 still shows 500. The first
													// report always applies because nm starts at 0.
													if(nm!=0 && progress-nm<=0){
														holder.image_load_bar.setSecondaryProgress((int)nm);
													}else{
														holder.image_load_bar.setSecondaryProgress((int)progress);
														nm=progress;
													}
												}
											});
											// Reaching max ends first-entry mode, so OnComplete
											// then applies the bitmap.
											if(progress==max){
												firstToPage=false;
											}
										}
									}
								};
									
							imageDownloader.download(mList.get(position).mNewPhotoInfoVO.photo.getName("p"), holder.mphotoimage.getImageView(),back);
						}
					}
					else if (position == 1) {
						holder.linear_for_image.setVisibility(View.GONE);
						holder.linear_for_photoUser.setVisibility(View.VISIBLE);
						holder.linear_for_photoMessage.setVisibility(View.GONE);
						setUserMessage(holder, position);
					}
					else if(position < mList.size() && mList.get(position-1) != null)
					{
						holder.linear_for_image.setVisibility(View.GONE);
						holder.linear_for_photoUser.setVisibility(View.GONE);
						holder.linear_for_photoMessage.setVisibility(View.VISIBLE);
					}
					else
					{
						holder.linear_for_image.setVisibility(View.GONE);
						holder.linear_for_photoUser.setVisibility(View.GONE);
						holder.linear_for_photoMessage.setVisibility(View.GONE);
					}
				}
				// 判断状态
				if(position<mList.size() && mList.get(position)!=null && ((MessageVO)mList.get(position)).photoState!=null){
					holder.linear_for_image.setVisibility(View.GONE);
					// Only the viewer's own comments get a delete button; likes never do.
					if(((MessageVO)mList.get(position)).commentUser!=null && userid.equals(((MessageVO)mList.get(position)).commentUser.getId()) && !"like".equals(((MessageVO)mList.get(position)).state)){
						holder.delete_message_btn.setVisibility(View.VISIBLE);
					}else{
						holder.delete_message_btn.setVisibility(View.GONE);
					}
					
					if(albumid!=0){
						if(position ==(albumPhotoSize)){
							holder.linear_for_photoUser.setVisibility(View.VISIBLE);
						}else{
							holder.linear_for_photoUser.setVisibility(View.GONE);
						}
					}else{
						if(position !=1){
							holder.linear_for_photoUser.setVisibility(View.GONE);
						}else{
							holder.linear_for_photoUser.setVisibility(View.VISIBLE);
						}
					}
					
					// 是否删除的状态
				if("0".equals(((MessageVO)mList.get(position)).photoState)){
						holder.linear_for_photoMessage.setVisibility(View.VISIBLE);
						holder.permessage_item.setVisibility(View.GONE);
						holder.delmessage_item.setVisibility(View.VISIBLE);
						
						String thecreatetime=null;
						String theHouseNum=null;
						if(albumid!=0){
							thecreatetime=TimeUtil.converTime(((MessageVO)mList.get(position)).create_date);
							// Floor is houseNum-(position-albumPhotoSize+1)+1. For example,
							// houseNum 10, albumPhotoSize 3 and position 4 give "9楼".
							theHouseNum=(houseNum-(position-albumPhotoSize+1)+1)+"楼";
						}else{
							thecreatetime=TimeUtil.converTime(((MessageVO)mList.get(position)).create_date);
							// Floor is houseNum-position+1. For example, houseNum 10 and position
							// 2 give "9楼".
							theHouseNum=(houseNum-position+1)+"楼";
						}
						holder.del_house_data_num.setText(thecreatetime);
						holder.del_house_data_num2.setText(theHouseNum);
					}else{
						holder.linear_for_photoMessage.setVisibility(View.VISIBLE);
						holder.permessage_item.setVisibility(View.VISIBLE);
						holder.delmessage_item.setVisibility(View.GONE);
						if(((MessageVO)mList.get(position)).commentUser!=null){
							if(((MessageVO)mList.get(position)).commentUser.icon != null){
								iconDownloader.download(((MessageVO)mList.get(position)).commentUser.getIcon("ah"), holder.icon_for_message.getImageView());
							}else{
								holder.icon_for_message.getImageView().setImageResource(R.drawable.no_upload_head);
							}
							holder.message_for_name.setText(((MessageVO)mList.get(position)).commentUser.getNickname());
							holder.message_for_name.reSet();
						}
						
						String thecreatetime=null;
						String theHouseNum=null;
						if(albumid!=0){
							thecreatetime=TimeUtil.converTime(((MessageVO)mList.get(position)).create_date);
							theHouseNum=(houseNum-(position-albumPhotoSize+1)+1)+"楼";
						}else{
							thecreatetime=TimeUtil.converTime(((MessageVO)mList.get(position)).create_date);
							theHouseNum=(houseNum-position+1)+"楼";
						}
						holder.house_data_txt.setText(thecreatetime);
						holder.house_data_txt2.setText(theHouseNum);
						
						if("review".equals(((MessageVO)mList.get(position)).state)){
							if(((MessageVO)mList.get(position)).content!=null){
								holder.message_for_messagetxt.setText(((MessageVO)mList.get(position)).content);
								holder.message_for_messagetxt.reSet();
							}else{
								// A review with null content is shown as a voice comment that this
								// view cannot play.
								holder.message_for_messagetxt.setText("语音评论 暂不支持");
							}
						}else if("like".equals(((MessageVO)mList.get(position)).state)){
							if(albumid==0){
								holder.message_for_messagetxt.setText("喜欢了这张照片");
							}else{
								holder.message_for_messagetxt.setText("喜欢了照片");
							}
							
						}else{
							holder.message_for_messagetxt.setText(((MessageVO)mList.get(position)).content);
						}
					}
				}
				
				// Menu indexes mean different things per case. On someone else's like, 0 is copy.
				// On someone else's comment, 0 is report and 1 is copy. On one's own item, 0 is
				// delete (un-like for a like) and 1 is copy.
				holder.permessage_item.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(final View v) {
						final QuickAction quickAction=new QuickAction(v,dip2px(PhotoInfoActivity.this,150));
						String []title;
						// commentUser must be non-null here and in the click handlers below, or
						// getId() throws.
						if(!userid.equals(((MessageVO)mList.get(position)).commentUser.getId())){
							if("like".equals(((MessageVO)mList.get(position)).state)){
								title = new String[] { "复制" };
							}else{
								title = new String[] { "举报","复制" };
							}
							
						}else{
							title = new String[] { "删除","复制" };
						}
						quickAction.setStyle(1);
						for(int i=0;i<title.length;i++){
							final ActionItem actionItem = new ActionItem();
							actionItem.setTitle(title[i]);
							final int x=i;
							actionItem.setOnClickListener(
									
									new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									
									if(!userid.equals(((MessageVO)mList.get(position)).commentUser.getId())){
										if(x==0){
											if("like".equals(((MessageVO)mList.get(position)).state)){
												//复制
												clip.setText(holder.message_for_messagetxt.getText());
											}else{
											//举报
												final LayoutInflater factory = LayoutInflater.from(PhotoInfoActivity.this); 	
												AlertDialog.Builder builders = new AlertDialog.Builder(PhotoInfoActivity.this);
												final View textEntryView = factory.inflate(R.layout.dialog_layout, null); 
												final EditText report_edittext = (EditText) textEntryView.findViewById(R.id.edit);
												builders.setIcon(R.drawable.icon); 
												builders.setTitle("确定要举报此人吗？"); 
												builders.setView(textEntryView);
												builders.setPositiveButton("举报", new DialogInterface.OnClickListener() { 

												@Override
												public void onClick(DialogInterface dialog, int whichButton) {
													reportText=report_edittext.getText().toString();
													
												}
												});
												
												builders.setNegativeButton("取消", new DialogInterface.OnClickListener() {

													@Override
													public void onClick(DialogInterface dialog,int whichButton) {
														dialog.cancel();
													}
												});

												builders.create().show();
											}
										}
										if(x==1){
											//复制
											clip.setText(holder.message_for_messagetxt.getText());
										}
									}else{
										if(x==0){
											if("like".equals(((MessageVO)mList.get(position)).state)){
												// On one's own like, "删除" reuses the like button's
												// click, which hands the current like state to
												// insertLike.
												holder.btn_for_zan.performClick();
											}else{
											//删除
												AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
												builder.setTitle("确定要删除此条消息吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {

													@Override
													public void onClick(DialogInterface dialog, int whichButton) {
														// The message id is stored in the adapter field
														// before the worker thread starts.
														theNumForMessageById=((MessageVO)mList.get(position)).id;
														new threadForMessage(1).start();
														((MessageVO)mList.get(position)).photoState="0";
														dialog.cancel();
														mPhotosInfoAdapter.notifyDataSetChanged();
													}
												}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

													@Override
													public void onClick(DialogInterface dialog,int whichButton) {
														dialog.cancel();
													}
												});
												builder.show();
											}
										}
										if(x==1){
											//复制
											clip.setText(holder.message_for_messagetxt.getText());
										}
									}
									quickAction.dismiss();
								}
							});
							quickAction.addActionItem(actionItem);
							
						}
						quickAction.show();
						// Consumes the long press, so no tap follows.
						return true;
					}
					
				});
				
				holder.icon_for_message.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// 跳转到个人的照片信息
						if (!userid.equals(((MessageVO)mList.get(position)).commentUser.getId()) && otherid!=null){
							Intent intent=new Intent(mContext,NewEveryOneFragmentActivity.class);
							intent.putExtra("fragmentType", 0);
							intent.putExtra("userid", userid);
							intent.putExtra("otherid", ((MessageVO)mList.get(position)).commentUser.getId());
							startActivity(intent);
						}else{
							IntentUtils.jump2UserPhotoList(mContext, userid, ((MessageVO)mList.get(position)).commentUser.getNickname(), ((MessageVO)mList.get(position)).commentUser.status);
						}
					}
				});
				
				
				holder.delete_message_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 删除消息
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setTitle("确定要删除此条消息吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								theNumForMessageById=((MessageVO)mList.get(position)).id;
								new threadForMessage(1).start();
								((MessageVO)mList.get(position)).photoState="0";
								dialog.cancel();
								mPhotosInfoAdapter.notifyDataSetChanged();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog,int whichButton) {
								dialog.cancel();
							}
							});
						builder.show();
				}});
				
				holder.permessage_item.setOnClickListener(
					new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// 回复
					if(position < mList.size() && !userid.equals(((MessageVO)mList.get(position)).commentUser.getId()) ){
						final CustomDialog.Builder customBuilder = new CustomDialog.Builder(PhotoInfoActivity.this);
						customBuilder.setTitle("回复"+((MessageVO)mList.get(position)).commentUser.getNickname()+":").setPositiveButton("发表", new DialogInterface.OnClickListener() {
							
									@Override
									public void onClick(DialogInterface dialog, int which) {
										toCallBackName=null;
										contentForMsg=null;
										toCallBackName=((MessageVO)mList.get(position)).commentUser.getNickname();
										contentForMsg=customBuilder.getEditText().getText().toString();
										// The commenter id is trimmed before validationTheMsg uses
										// it.
										commentUserId=((MessageVO)mList.get(position)).commentUser.getId().trim();
										// Blank replies are dropped. false marks a reply, as
										// opposed to true for a new comment below.
										if(contentForMsg!=null && !contentForMsg.equals("")){
											validationTheMsg(false);
										}
										dialog.cancel();
									}
								}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog,int which) {
										dialog.cancel();
									}
								});
						customBuilder.create().show();
						showKeyBoard();
					}
				}
			});
				
				holder.btn_for_zan.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(albumid!=0){
							boolean isLike=false;
							// The like state always comes from item 0: its photo in album mode,
							// its photo wrapper otherwise. true means it is already liked.
							if(mList.get(0).photo.getLikeState()==0){
								isLike=false;
							}else{
								isLike=true;
							}
							insertLike(isLike);
						}else{
							boolean isLike=false;
							if(mList.get(0).mNewPhotoInfoVO.getLikeState()==0){
								isLike=false;
							}else{
								isLike=true;
							}
							insertLike(isLike);
						}
					}
				});
				
				holder.sendmessagebtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						final LayoutInflater factory = LayoutInflater.from(mContext); 	
						final View textEntryView = factory.inflate(R.layout.dialog_layout, null); 
						final EditText send_msg_edit = (EditText) textEntryView.findViewById(R.id.edit);
						final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setTitle("评论");
						builder.setView(textEntryView);
						builder.setPositiveButton("发表",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int whichButton) {
									contentForMsg=null;
									// The comment is trimmed first, so whitespace-only input is
									// dropped.
									contentForMsg=send_msg_edit.getText().toString().trim();
									if(contentForMsg!=null && !contentForMsg.equals("")){
										validationTheMsg(true);
									}
								}
									});

						builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								builder.create().cancel();
							}
						});

						builder.create().show();
						
						showKeyBoard();
						
					}
				});
				holder.sendmessagebtn.setClickable(true);
				holder.icon_for_user.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// 跳转到个人的照片信息
						if(albumid==0){
							IntentUtils.jump2UserPhotoList(mContext, otherid, mList.get(0).mNewPhotoInfoVO.photo.user.getNickname(),mList.get(0).mNewPhotoInfoVO.photo.user.status);
						}else{
							IntentUtils.jump2UserPhotoList(mContext, otherid, mList.get(0).getUser().getNickname(),mList.get(0).getUser().status);
						}
					}
				}); 
				
				holder.the_photomsg_linear.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						// Editing the description is possible only once onClickAble is set and
						// only on one's own photo.
						if(onClickAble){
							if(userid.equals(otherid)){
								final QuickAction quickAction=new QuickAction(v);
								quickAction.setStyle(2);
								String title [] = null;
								// pic_description_state picks the menu. 0 is no description, 1
								// offers text edits and 2 offers voice edits. The item index is
								// what doForThePicDescription receives.
								if(pic_description_state==0){
									title = new String[]{"添加文字","添加语音"};
								}
								if(pic_description_state==1){
									title = new String[]{"修改文字","换语音描述"};
								}
								if(pic_description_state==2){
									title = new String[]{"换文字描述","修改语音","删除语音"};
								}
								for (int i = 0 ;i<title.length;i++){
									ActionItem actionItem = new ActionItem();
									actionItem.setTitle(title[i]);
									final int x=i;
									actionItem.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											quickAction.dismiss();
											doForThePicDescription(x);
										}
									});
									quickAction.addActionItem(actionItem);
								}
								quickAction.show();
							}else{
								return ;
							}
						}else{
							
							return;
						}
					}});
				holder.mphotoimage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(onClickAble){
							if(albumid==0){
								Intent intent=new Intent(mContext,SingleGalleryActiviy.class);
								intent.putExtra("userid", userid);
								intent.putExtra("photoid", photoid);
								intent.putExtra("photo_path", ((MessageVO)mList.get(0)).mNewPhotoInfoVO.photo.getName("b"));
								((MessageVO)mList.get(0)).mNewPhotoInfoVO.photo.photoBmp=null;//暂不传递该参数(bitmap)
								((MessageVO)mList.get(0)).mNewPhotoInfoVO.photo.icon =null;//暂不传递该参数(icon)
								intent.putExtra("objectVO", ((MessageVO)mList.get(0)).mNewPhotoInfoVO.photo);
								intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
								 // This screen closes before the gallery starts; NO_ANIMATION
								 // avoids a transition between the two.
								 finish();
								startActivity(intent);
							}else{
								Intent intent=new Intent(mContext,LastGalleryActiviy.class);
								intent.putExtra("userid", userid);
								intent.putExtra("type",2);
								intent.putExtra("albumid", albumid);
								// The gallery index is 1-based: position 0 is photo 1.
								intent.putExtra("now_photo_num", position+1);
								intent.putExtra("all_photo_num", nlist.size());
								
								// photo_path is sent only when the position exists in nlist.
								if(position<nlist.size()){
									intent.putExtra("photo_path", nlist.get(position).photo.getName("b"));
								}
								intent.putStringArrayListExtra("stringlist", imageName);
								intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
								 finish();
								startActivity(intent);
							}
						}
					}});
						
				//长按事件
				holder.mphotoimage.setOnLongClickListener(
							new View.OnLongClickListener() {
								
								@Override
								public boolean onLongClick(View v) {
									// The long press applies only in album mode. It stores this
									// photo's index, coordinates and id for showPhotoInfoMenu.
									if(albumid != 0 && onClickAble){
										isSingle = true;
										clickPhotoNum = position;
										if(position<nlist.size()){
											double_lat = nlist.get(position).photo.lat;
											double_lng = nlist.get(position).photo.lng;
											photoid = nlist.get(position).photo.id;
										}
										showPhotoInfoMenu(v,false);
									}
									// Returning false leaves the long press unconsumed, so the
									// platform may still deliver the tap to the click listener
									// above.
									return false;
								}

							}
						);
			}
			return convertView;
		}
	}
	
}
