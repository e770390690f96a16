/*
 * Lists the users of a RelationListVO, one row each, with an avatar, a nickname and a status icon
 * or action button chosen from the user's relation status. Every getView inflates a fresh row and
 * starts a background thread that fetches the avatar. A Handler created on the calling thread
 * posts the bitmap back, so the view is updated there. Tapping the avatar opens the user's page,
 * or the viewer's own home when the ids match. The buttons change the relation through a request,
 * write the new status into the shared list entry and call notifyDataSetChanged so the row is
 * rebuilt.
 */
package com.pelrotix.apps.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrotix.apps.bean.RelationListVO;
import com.pelrotix.apps.ui.activity.MyPhotoHomeActivity;
import com.pelrotix.apps.ui.activity.R;
import com.pelrotix.apps.ui.activity.fragment.NewEveryOneFragmentActivity;
import com.pelrotix.apps.utils.GlobalUtil;
import com.pelrotix.apps.utils.HttpFormUtil;
import com.pelrotix.apps.utils.WebImageBuilder;
import com.pelrotix.apps.utils.httputils.RequstUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 关系适配器
 */
class RelationAdapter extends BaseAdapter {
	private Context context; // 运行上下文
	private LayoutInflater mInflater;
	RelationListVO relationVO;
	String userid;

	/**
	 * Records the last position passed to getItem or getItemId; both return that position instead
	 * of a data object.
	 */
	public int position;

	public RelationAdapter(Context context, RelationListVO relationVO,
			String userid) {
		this.context = context;
		this.relationVO = relationVO;
		this.userid = userid;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null relationVO yields an empty list; otherwise there is one row per entry in users.
		if (relationVO != null) {
			return relationVO.users.size();
		} else {
			return 0;
		}

	}

	@Override
	public Object getItem(int position) {
		this.position = position;
		return this.position;
	}

	@Override
	public long getItemId(int position) {
		this.position = position;
		return this.position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 页面
		View v = mInflater.inflate(R.layout.relation_layout_listview_item, null);
		// 加载网页图片方法
		final WebImageBuilder webImg = new WebImageBuilder(context);
		// 用户头像
		final ImageView relationListItemImgAreaPhoto = (ImageView) v
				.findViewById(R.id.relationListItemImgAreaPhoto);
		relationListItemImgAreaPhoto
				.setBackgroundResource(R.drawable.no_upload_head);
		// Created on the thread running getView, so runnables posted to it run there and not on
		// the fetch thread.
		final Handler iconHandler = new Handler();
		new Thread(new Runnable() {
			public void run() {
				// 获取头像图片
				final Bitmap iconBitmap = webImg.getBitmapFromUrl(relationVO.users.get(
						position).getIcon());
				iconHandler.post(new Runnable() {
					public void run() {
						if (iconBitmap != null) {
							// Each fetched bitmap is also stored on the shared relationVO,
							// replacing the previous row's. It is read back at once in the same
							// runnable, so this row gets its own bitmap.
							relationVO.setIconBitmap(iconBitmap);
							relationListItemImgAreaPhoto.setBackgroundDrawable(new BitmapDrawable(
									relationVO.getIconBitmap()));
							relationListItemImgAreaPhoto.setImageBitmap(iconBitmap);
						}
					}
				});
			}
		}).start();
		// 头像点击事件
		relationListItemImgAreaPhoto
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						Intent intent = new Intent(context, NewEveryOneFragmentActivity.class);
						intent.putExtra("fragmentType", 0);
						intent.putExtra("userid", userid);
						intent.putExtra("otherid",
								relationVO.users.get(position).id);
						// Viewing oneself replaces the whole intent, so the fragmentType and
						// otherid extras set above are dropped. userid must be non-null for this
						// comparison.
						if (userid.equals(relationVO.users.get(position).id)) {
							intent = new Intent(context, MyPhotoHomeActivity.class);
							intent.putExtra("userid", userid);
						}
						context.startActivity(intent);

					}
				});
		// 用户名称
		TextView relationbyListItemTextName = (TextView) v
				.findViewById(R.id.relationbyListItemTextName);
		// 用户相互关系
		ImageView relationbyListItemStatus = (ImageView) v
				.findViewById(R.id.relationbyListItemStatus);
		// 用户关注角色
		Button relationBtn = (Button) v.findViewById(R.id.relationBtn);

		// The row's own icon is drawn once its fetch completes; until then, or when the fetch
		// returns null, only the placeholder background shows.
		relationListItemImgAreaPhoto.setImageBitmap(null);
		relationbyListItemTextName
				.setText(relationVO.users.get(position).nickname);
		// 相互关注
		switch (relationVO.users.get(position).status) {
		case 3: { // 相互关注
			relationbyListItemStatus.setVisibility(View.VISIBLE);
			relationBtn.setVisibility(View.INVISIBLE);
			break;
		}
		case 2: { // 粉丝
			relationbyListItemStatus.setVisibility(View.INVISIBLE);
			relationBtn.setVisibility(View.VISIBLE);
			relationBtn
					.setBackgroundResource(R.drawable.btn_big_verifyfriend_selector);
			relationBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Following oneself is refused with a toast, and no request is sent.
					if (userid
							.equals(relationVO.users.get(position).id)) { // 判断对方id是否是自己id

						GlobalUtil.shortToast(context, "自己不能关注自己...");
					} else {
						final List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("userid", userid));
						params.add(new BasicNameValuePair("object_userid",
								relationVO.users.get(position).id));
						// Posts the outcome from the network thread back to the thread that
						// handled the click, where the dialogs and the list refresh run.
						final Handler resultHandler = new Handler();
						new Thread(new Runnable() {
							public void run() {
								String fetched = null;
								try {
									fetched = HttpFormUtil.postUrl(
											"upLookRelation", params, "get");
								} catch (Exception e) {
									e.printStackTrace();
								}
								final String result = fetched;
								resultHandler.post(new Runnable() {
									public void run() {
						try {
							// Success is recognised only when the text "status":1 is found past
							// the first character of the response. If postUrl threw, result stays
							// null and the surrounding catch prints the resulting exception, so no
							// dialog appears.
							if (result.indexOf("\"status\":1") > 0) {
								// Marks the user as mutual (3) before the refresh, so the rebuilt
								// row shows the status icon instead of the button.
								relationVO.users.get(position).setStatus(3);
								try {
									new AlertDialog.Builder(context)
											.setTitle("关注成功")
											.setMessage("你们可以相互分享所有照片。")
											.setPositiveButton(
													"OK",
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int whichButton) {

														}
													}).show();
								} catch (RuntimeException e) {
									throw e;
								}
								// The refresh is queued behind the dialog on the current thread's
								// looper rather than run inline.
								new Handler().post(new Runnable() {
									public void run() {
										notifyDataSetChanged();
									}
								});
							} else {
								try {
									new AlertDialog.Builder(context)
											.setTitle("关注失败")
											.setMessage("请稍后再试!")
											.setPositiveButton(
													"OK",
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int whichButton) {

														}
													}).show();
								} catch (RuntimeException e) {
									throw e;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
									}
								});
							}
						}).start();

					}

				}
			});
			break;
		}
		case 1: { // 关注
			relationbyListItemStatus.setVisibility(View.VISIBLE);
			relationBtn.setVisibility(View.INVISIBLE);
			break;
		}
		case 0: { // 未关注
			relationbyListItemStatus.setVisibility(View.INVISIBLE);
			relationBtn.setVisibility(View.VISIBLE);
			relationBtn
					.setBackgroundResource(R.drawable.btn_addfriends_selector);
			// Asks to add the user as the other relation lists do; the row takes the state
			// that comes back.
			relationBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// The user entry and the 0 argument go to RequstUtils. Each callback writes
					// the value it receives into the entry's status and redraws. For example, a
					// value of 1 turns the row into a visible status icon with a hidden button.
					RequstUtils.updateRelation(context, relationVO.users.get(position), 0,
							new RequstUtils.RelationCallback() {

								@Override
								public void onPostRequst(int result) {
									relationVO.users.get(position).setStatus(result);
									notifyDataSetChanged();
								}

								@Override
								public void onComplate(boolean refresh, int state) {
									relationVO.users.get(position).setStatus(state);
									notifyDataSetChanged();
								}
							});
				}
			});
			break;
		}
		}
		return v;
	}

}
