/*
 * Lets the user pick people from the phone's contacts and returns the picks to the calling screen.
 * onCreate reads any earlier picks from the intent, builds the views and starts an async query
 * over phone-number rows sorted by sort key. When the query finishes, each row becomes a userVO,
 * and these same objects are held both in the list adapter and in mList, so a toggled isSelect
 * flag shows everywhere. Tapping a row toggles it and redraws the count text, bottom bar and
 * avatar strip. Submit puts a FriendsUsersVO under "result" with result code -1. A side letter bar
 * jumps to the first row of a letter through alphaIndexer and flashes that letter in an overlay
 * window.
 */
package com.pelrotix.apps.ui.activity;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrotix.apps.ui.activity.R;
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.bean.FriendsUsersVO;
import com.pelrotix.apps.bean.userVO;
import com.pelrotix.apps.ui.view.BtnImageView;
import com.pelrotix.apps.ui.view.CustomContactView;
import com.pelrotix.apps.ui.view.CustomContactView.OnTouchingLetterChangedListener;
import com.pelrotix.apps.ui.view.CustomTextView;
import com.pelrotix.apps.ui.view.HorizontialListView;
import com.pelrotix.apps.utils.IntentUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * The contact list adapter rebuilds alphaIndexer and sections. The letter listener reads them, and
 * the overlay is hidden again by a Runnable posted on handler.
 */
public class PhoneContactActivity extends Activity {
	private AsyncQueryHandler asyncQuery;
	private BaseAdapter adapter;
	private ListView personListView;
	private CustomContactView letterListView;
	private HashMap<String, Integer> alphaIndexer;
	private String[] sections;
	private Handler handler;
	private OverlayThread overlayThread;
	private TextView overlay;
	private WindowManager windowManager;

	/**
	 * Holds every contact row built from the query. Selection counts and the returned result are
	 * read from here.
	 */
	private List<userVO> mList;
	/**
	 * Holds the users passed in under "list". It stays null unless that list is non-empty, and the
	 * first toggle clears it.
	 */
	private List<userVO> selectList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initLayout must run before the query starts, because onQueryComplete uses personListView
		// and the index fields it sets up.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.selfcontact_layout);

		FriendsUsersVO vo = (FriendsUsersVO) getIntent().getSerializableExtra(
				"list");
		if (vo != null && vo.users != null && vo.users.size() > 0) {
			selectList = vo.users;
		}
		findViewById(R.id.bottomView).setVisibility(View.GONE);
		findViewById(R.id.titleLine).setVisibility(View.GONE);
		String titleText = this.getIntent().getStringExtra("title");
		if (TextUtils.isEmpty(titleText))
			((TextView) findViewById(R.id.titleTips)).setText("选择联系人");
		else
			((TextView) findViewById(R.id.titleTips)).setText(titleText);

		Button rightBtn = (Button) findViewById(R.id.loginBtn);
		Button leftBtn = (Button) findViewById(R.id.leftBtn);

		// 通讯录信息
		mList = new ArrayList<userVO>();

		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		rightBtn.setText("@好友");
		rightBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initLayout();
		asyncQuery = new MyAsyncQueryHandler(getContentResolver());
		Uri uri = Uri.parse("content://com.android.contacts/data/phones");
		String[] projection = { ("_id"), ("display_name"), ("data1"),
				("sort_key") };
		// Token 0 and a null cookie are passed because this is the only query and onQueryComplete
		// ignores both. The localized collation orders rows by each contact's sort key.
		asyncQuery.startQuery(0, null, uri, projection, null, null,
				"sort_key COLLATE LOCALIZED asc");
	}

	/**
	 * AsyncQueryHandler calls onQueryComplete back on the thread that created it, here the main
	 * thread, so it can touch views directly.
	 */
	private class MyAsyncQueryHandler extends AsyncQueryHandler {

		public MyAsyncQueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			// A null or empty cursor leaves the screen without an adapter, so the list stays
			// blank.
			if ((cursor != null) && (cursor.getCount() > 0)) {
				List<userVO> list = new ArrayList<userVO>();
				cursor.moveToFirst();
				String name = "";
				String phoneNumber = "";
				String sortKey = "";
				// Each row's id is its position in the cursor as text. Ids therefore match the
				// intent's preselected users only by that position.
				for (int i = 0; i < cursor.getCount(); i++) {
					userVO cv = new userVO();
					cursor.moveToPosition(i);
					name = cursor.getString(1);
					phoneNumber = cursor.getString(2);
					sortKey = cursor.getString(3);
					// A leading "+86" is cut off. For example, "+8613800000000" is stored as
					// "13800000000", and any other number is kept as it is.
					if (phoneNumber.startsWith("+86")) {
						cv.id = i + "";
						cv.nickname = name;
						cv.phone_num = phoneNumber.substring(3);
						cv.friLetter = sortKey;
					} else {
						cv.id = i + "";
						cv.nickname = name;
						cv.phone_num = phoneNumber;
						cv.friLetter = sortKey;
					}
					cv.isContact = true;
					list.add(cv);
					// The same object goes into both lists, so a flag set through one list is seen
					// through the other.
					mList.add(cv);
				}
				if (list.size() > 0)
					setAdapter(list);
			}
		}
	}

	/**
	 * Onto the shared fields it writes the letter index for its own rows. Row taps call its
	 * selectItem, which redraws the selection UI.
	 */
	private class ListAdapter extends BaseAdapter implements
			OnItemClickListener {
		private LayoutInflater inflater;
		private List<userVO> list;

		public ListAdapter(Context context, List<userVO> list) {
			this.inflater = LayoutInflater.from(context);
			this.list = list;
			// This replaces the outer alphaIndexer and sections, so the letter bar jumps only
			// within this adapter's rows.
			alphaIndexer = new HashMap<String, Integer>();
			sections = new String[this.list.size()];
			// Marks rows whose id equals the id of any passed-in user, checking every pair.
			if (selectList != null && selectList.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					for (int j = 0; j < selectList.size(); j++) {
						if (list.get(i).id.equals(selectList.get(j).id)) {
							list.get(i).isSelect = true;
						}
					}
				}
			}
			setIndex();
		}

		/**
		 * Records the first position of each letter group. For example, sort keys "An", "Bo", "Bi"
		 * give A→0 and B→1, sections[0]="A" and sections[1]="B", and sections[2] stays null.
		 */
		private void setIndex() {
			for (int i = 0; i < list.size(); i++) {
				// 当前汉语拼音首字母
				String currentStr = getAlpha(list.get(i).friLetter);
				// 上一个汉语拼音首字母，如果不存在为" "
				String previewStr = (i - 1) >= 0 ? getAlpha(list.get(i - 1).friLetter)
						: " ";
				if (!previewStr.equals(currentStr)) {
					String name = getAlpha(list.get(i).friLetter);
					alphaIndexer.put(name, i);
					if (i < sections.length) {
						sections[i] = name;
					}
				}
			}
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private class ViewHolder {
			private ImageView icon;
			private ImageView selector;
			private CustomTextView name;
			private CustomTextView name_center;
			private TextView alpha;
			private TextView status;
			private RelativeLayout infoLayout;
			private ImageView addBtn;
			private ImageView friend_state;
			private View margin;
			private View rightArr;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;
			// Each view is inflated and bound to a ViewHolder only once. Recycled views get their
			// holder back from the tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.contact_item, null);
				viewHolder = new ViewHolder();
				viewHolder.alpha = (TextView) convertView
						.findViewById(R.id.alpha);
				viewHolder.name = (CustomTextView) convertView
						.findViewById(R.id.name);
				viewHolder.name_center = (CustomTextView) convertView
						.findViewById(R.id.name_center);
				viewHolder.status = (TextView) convertView
						.findViewById(R.id.status);
				viewHolder.infoLayout = (RelativeLayout) convertView
						.findViewById(R.id.info_layout);
				viewHolder.icon = (ImageView) convertView
						.findViewById(R.id.image_view);
				viewHolder.selector = (ImageView) convertView
						.findViewById(R.id.selector);
				viewHolder.friend_state = (ImageView) convertView
						.findViewById(R.id.rankbyListItemStatus);
				viewHolder.addBtn = (ImageView) convertView
						.findViewById(R.id.addBtn);
				viewHolder.rightArr = convertView.findViewById(R.id.rightArr);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final userVO cv = list.get(position);
			viewHolder.name_center.setText(cv.getNickname());
			viewHolder.icon.setVisibility(View.GONE);
			viewHolder.name_center.setVisibility(View.VISIBLE);
			viewHolder.name_center.reSet();
			viewHolder.status.setVisibility(View.GONE);
			viewHolder.infoLayout.setBackgroundColor(0x00000000);
			// The info area and the check image both toggle this row's selection.
			viewHolder.infoLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					selectItem(position);
				}
			});

			viewHolder.selector.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					selectItem(position);
				}
			});

			viewHolder.icon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					selectItem(position);
				}
			});
			if (cv.isSelect == true) {
				viewHolder.selector
						.setImageResource(R.drawable.ico_check_selected);
			} else {
				viewHolder.selector
						.setImageResource(R.drawable.ico_check_unselect);
			}
			viewHolder.selector.setVisibility(View.VISIBLE);
			viewHolder.addBtn.setVisibility(View.GONE);

			// 显示相册
			viewHolder.icon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					IntentUtils.jump2UserPhotoList(PhoneContactActivity.this,
							list.get(position).id, list.get(position).nickname,
							list.get(position).relation);
				}
			});

			// 当前汉语拼音首字母
			String currentStr = getAlpha(list.get(position).friLetter);
			// 上一个汉语拼音首字母，如果不存在为" "
			String previewStr = (position - 1) >= 0 ? getAlpha(list
					.get(position - 1).friLetter) : " ";
			// This uses the same rule as setIndex: a letter header shows only on the first row of
			// each group.
			if (!previewStr.equals(currentStr)) {
				viewHolder.alpha.setVisibility(View.VISIBLE);
				viewHolder.alpha.setText(currentStr);
			} else {
				viewHolder.alpha.setVisibility(View.GONE);
			}

			viewHolder.friend_state.setVisibility(View.GONE);
			viewHolder.addBtn.setVisibility(View.GONE);
			viewHolder.status.setVisibility(View.GONE);
			if (Global.userInfo.userid.equals(cv.userid)) {
				viewHolder.addBtn.setVisibility(View.GONE);
			}
			return convertView;
		}

		/**
		 * Clearing selectList first means the intent's preselection no longer counts once the user
		 * toggles anything. From then on the count is read from mList.
		 */
		private void selectItem(int position) {
			if (selectList != null)
				selectList.clear();
			list.get(position).isSelect = !list.get(position).isSelect;

			// notify data
			((ListAdapter) personListView.getAdapter()).notifyDataSetChanged();
			int count = getSelectNumber(mList);

			View layout = findViewById(R.id.bottom_layout);
			TextView tips = (TextView) findViewById(R.id.titleTips);
			TextView submit = (TextView) findViewById(R.id.submit);
			View selectAll = findViewById(R.id.selectAll);
			// With a count of 2, for example, the header reads "提醒 2 位好友", the bottom bar shows
			// and the select-all view hides.
			if (count > 0) {
				tips.setText("提醒 " + count + " 位好友");
				layout.setVisibility(View.VISIBLE);
				selectAll.setVisibility(View.GONE);
			} else {
				layout.setVisibility(View.GONE);
				selectAll.setVisibility(View.VISIBLE);
			}

			TextView titleText = (TextView) findViewById(R.id.titleText);
			HorizontialListView gallery = (HorizontialListView) findViewById(R.id.gallery);
			if (count > 0) {
				titleText.setText("提醒 " + count + " 位好友");
				gallery.setVisibility(View.VISIBLE);
				List<userVO> tempList = getSelectList(mList).users;
				gallery.setAdapter(new ImageAdapter(PhoneContactActivity.this,
						tempList));
				// The strip scrolls to the last picked avatar. The placeholder cell added by
				// ImageAdapter sits after it.
				gallery.setSelection(tempList.size() - 1);
			} else {
				titleText.setText("选择提醒的好友");
				gallery.setVisibility(View.GONE);
			}

			findViewById(R.id.tips).setVisibility(View.GONE);
			// The submit listener is set again on every toggle. On click it sends the selected
			// rows of this adapter's list.
			submit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					FriendsUsersVO info = getSelectList(list);
					intent.putExtra("result", info);
					setResult(-1, intent);
					finish();
				}
			});
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Here position is read as an index into the current selection list, not into the
			// contact list. Toggling the found id off goes through the outer selectItem.
			List<userVO> list = getSelectList(mList).users;
			if (position < list.size()) {
				String removeId = list.get(position).id;
				setListSelect(removeId);
				list.remove(position);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the overlay window added in initOverlay. overlay is then nulled so a pending
		// OverlayThread run does nothing.
		windowManager.removeView(overlay);
		overlay = null;
	}

	/**
	 * This draws the first state of the bottom bar and the avatar strip from the users passed in,
	 * before any toggle.
	 */
	private void initBottomView() {
		int count = getSelectNumber(selectList);
		View layout = findViewById(R.id.bottom_layout);
		TextView tips = (TextView) findViewById(R.id.titleTips);
		TextView submit = (TextView) findViewById(R.id.submit);
		View selectAll = findViewById(R.id.selectAll);
		if (count > 0) {
			tips.setText("提醒 " + count + " 位好友");
			layout.setVisibility(View.VISIBLE);
			selectAll.setVisibility(View.GONE);
		} else {
			layout.setVisibility(View.GONE);
			selectAll.setVisibility(View.VISIBLE);
		}

		TextView titleText = (TextView) findViewById(R.id.titleText);
		HorizontialListView gallery = (HorizontialListView) findViewById(R.id.gallery);
		if (count > 0) {
			titleText.setText("提醒 " + count + " 位好友");
			gallery.setVisibility(View.VISIBLE);
			List<userVO> tempList = getSelectList(selectList).users;
			gallery.setAdapter(new ImageAdapter(PhoneContactActivity.this,
					tempList));
			gallery.setSelection(tempList.size() - 1);
		} else {
			titleText.setText("选择提醒的好友");
			gallery.setVisibility(View.GONE);
		}

		findViewById(R.id.tips).setVisibility(View.GONE);
		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				FriendsUsersVO info = getSelectList(selectList);
				intent.putExtra("result", info);
				setResult(-1, intent);
				finish();
			}
		});
	}

	private void setAdapter(List<userVO> list) {
		// The bottom bar is set up from selectList before the adapter is made. The adapter then
		// marks matching rows as selected.
		initBottomView();
		adapter = new ListAdapter(this, list);
		personListView.setAdapter(adapter);
	}

	private void initLayout() {
		personListView = (ListView) findViewById(R.id.listview);
		letterListView = (CustomContactView) findViewById(R.id.MyLetterListView01);
		letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
		// alphaIndexer starts as an empty map, so touching the letter bar before the query ends
		// finds nothing and returns early.
		alphaIndexer = new HashMap<String, Integer>();
		handler = new Handler();
		overlayThread = new OverlayThread();
		initOverlay();
	}

	private class LetterListViewListener implements
			OnTouchingLetterChangedListener {
		@Override
		public void onTouchingLetterChanged(final String s) {
			// Letters with no rows are ignored. A repeat touch cancels the pending hide and posts
			// a new one, so the overlay stays up while the user drags.
			if (alphaIndexer.get(s) != null) {
				int position = alphaIndexer.get(s);
				if (position < sections.length) {
					personListView.setSelection(position);
					overlay.setText(sections[position]);
					overlay.setVisibility(View.VISIBLE);
					handler.removeCallbacks(overlayThread);
					// 延迟1.5秒后执行，让overlay为不可见
					handler.postDelayed(overlayThread, 1500);
				}
			}
		}
	}

	// 设置overlay不可见
	private class OverlayThread implements Runnable {
		@Override
		public void run() {
			// The null check covers a hide that fires after onDestroy has cleared overlay.
			if (overlay != null) {
				overlay.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Maps a sort key to its group label. Null or blank gives "#" and "-100" gives its own label.
	 * Otherwise the first character after trimming is used: a Latin letter is upper-cased, so "
	 * zhang" gives "Z", and anything else, such as a CJK character, gives "#".
	 */
	private String getAlpha(String str) {
		String alpha;
		if (str == null) {
			alpha = "#";
		} else if (str.trim().length() == 0) { // 空的
			alpha = "#";
		} else if (str.equals("-100")) { // 经常联系的好友
			alpha = "经常联系的好友";
		} else {
			char c = str.trim().substring(0, 1).charAt(0);
			Pattern pattern = Pattern.compile("^[A-Za-z]+$");
			alpha = pattern.matcher(c + "").matches() ? (c + "").toUpperCase()
					: "#";
		}

		return alpha;
	}

	private void initOverlay() {
		overlay = (TextView) LayoutInflater.from(this).inflate(
				R.layout.contact_overlay, null);
		// The overlay begins invisible and is shown only by the letter listener.
		overlay.setVisibility(View.INVISIBLE);
		// The not-touchable and not-focusable flags let touches and key focus pass to the activity
		// under the floating letter.
		final WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		windowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}

	/**
	 * Indexes mList rather than the adapter list. setListSelect passes it an mList index, and it
	 * writes the count into titleText.
	 */
	private void selectItem(int position) {
		if (selectList != null)
			selectList.clear();

		mList.get(position).isSelect = !mList.get(position).isSelect;

		// notify data
		((ListAdapter) personListView.getAdapter()).notifyDataSetChanged();
		int count = getSelectNumber(mList);

		View layout = findViewById(R.id.bottom_layout);
		TextView tips = (TextView) findViewById(R.id.titleText);
		TextView submit = (TextView) findViewById(R.id.submit);
		View selectAll = findViewById(R.id.selectAll);
		if (count > 0) {
			tips.setText("提醒 " + count + " 位好友");
			layout.setVisibility(View.VISIBLE);
			selectAll.setVisibility(View.GONE);
		} else {
			layout.setVisibility(View.GONE);
			selectAll.setVisibility(View.VISIBLE);
		}

		TextView titleText = (TextView) findViewById(R.id.titleText);
		HorizontialListView gallery = (HorizontialListView) findViewById(R.id.gallery);
		if (count > 0) {
			titleText.setText("提醒 " + count + " 位好友");
			gallery.setVisibility(View.VISIBLE);
			List<userVO> tempList = getSelectList(mList).users;
			gallery.setAdapter(new ImageAdapter(PhoneContactActivity.this,
					tempList));
			gallery.setSelection(tempList.size() - 1);
		} else {
			titleText.setText("选择提醒的好友");
			gallery.setVisibility(View.GONE);
		}

		findViewById(R.id.tips).setVisibility(View.GONE);
		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				FriendsUsersVO info = getSelectList(mList);
				intent.putExtra("result", info);
				setResult(-1, intent);
				finish();
			}
		});
	}

	/**
	 * Collects the selected users in list order, skipping those whose sort key is "-100". A
	 * selected user with an empty sort key is still kept. The LinkedHashSet keeps the first of any
	 * entries that are equal under userVO's equals, and the result holds a new list.
	 */
	private FriendsUsersVO getSelectList(List<userVO> mList) {
		Set<userVO> set = new LinkedHashSet<userVO>();
		for (int i = 0; i < mList.size(); i++) {
			if (TextUtils.isEmpty(mList.get(i).friLetter)) {
				if (mList.get(i).isSelect) {
					set.add(mList.get(i));
				}
			} else {
				if (mList.get(i).isSelect && !mList.get(i).friLetter.equals("-100")) {
					set.add(mList.get(i));
				}
			}
		}

		FriendsUsersVO info = new FriendsUsersVO();
		info.users = new ArrayList<userVO>();
		Iterator<userVO> iter = set.iterator();
		while (iter.hasNext()) {
			info.users.add(iter.next());
		}
		return info;
	}

	/**
	 * Toggles only the first mList entry with this id, which deselects a user who is already
	 * selected.
	 */
	private void setListSelect(String removeId) {
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i).id.equals(removeId)) {
				selectItem(i);
				break;
			}
		}
	}

	/**
	 * Counts distinct ids, not rows. Two selected rows that share id "3" count as 1, and a null or
	 * empty list gives 0.
	 */
	private int getSelectNumber(List<userVO> mList) {
		if (mList == null || mList.size() <= 0)
			return 0;

		Set<String> set = new HashSet<String>();
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i).isSelect) {
				set.add(mList.get(i).id);
			}
		}

		return set.size();
	}

	/**
	 * Shows one small avatar cell per selected user plus a trailing placeholder cell. It builds a
	 * new view each time and does not reuse convertView.
	 */
	public class ImageAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<userVO> mList;

		public ImageAdapter(Context c, List<userVO> list) {
			this.mList = list;
			this.mInflater = LayoutInflater.from(c);
		}

		@Override
		public int getCount() {
			// The extra 1 is the dotted placeholder cell after the last avatar.
			return mList.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View viewGroup = mInflater.inflate(R.layout.small_head_item, null);
			BtnImageView imageView = (BtnImageView) viewGroup
					.findViewById(R.id.item_gallery_image);
			TextView textView = (TextView) viewGroup
					.findViewById(R.id.nickNameTxt);

			// Positions past the last user show the dotted box with no name and no click action.
			if (position >= mList.size()) {
				imageView.setImageResource(R.drawable.ico_dotted_line_box);
				textView.setVisibility(View.GONE);
			} else {
				textView.setVisibility(View.VISIBLE);
				textView.setText(mList.get(position).nickname);
				imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Here mList is this adapter's own field, not the activity's. Tapping an
						// avatar deselects that user through setListSelect, whose selectItem
						// rebuilds this strip.
						List<userVO> list = getSelectList(mList).users;
						String removeId = list.get(position).id;
						setListSelect(removeId);
						list.remove(position);
					}
				});
			}
			return viewGroup;
		}
	}

}
