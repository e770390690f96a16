/*
 * Lets the user tick people from a server friend list, optionally topped by a frequent-contacts
 * section and paired with a tab of the device phone book, and returns the ticks as one list. Two
 * loaders start in onCreate and run in parallel: LoadFriendsTask fetches, sorts, filters and
 * pre-marks friends in the background and appends them on the main thread, while
 * ContactQueryHandler fills contactList from the contacts provider. nowList points at the list on
 * screen, and both the adapter and the letter index read only through it. Selection is the
 * isSelect flag on each userVO, and getSelectList rebuilds the result from both lists each time.
 */
package com.pelrotix.apps.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.bean.FriendsUsersVO;
import com.pelrotix.apps.bean.SimpUserListVO;
import com.pelrotix.apps.bean.UserListVo;
import com.pelrotix.apps.bean.userVO;
import com.pelrotix.apps.ui.view.CustomContactView;
import com.pelrotix.apps.ui.view.CustomContactView.OnTouchingLetterChangedListener;
import com.pelrotix.apps.ui.view.CustomTextView;
import com.pelrotix.apps.utils.GlobalUtil;
import com.pelrotix.apps.utils.HttpFormUtil;
import com.pelrotix.apps.utils.ListFormatUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 选择好友: 从服务器的好友列表(可带常联系人, 可切换到手机通讯录)中勾选若干人, 以 FriendsUsersVO
 * 放在 "result" 中返回(RESULT_OK). 传入的 "number"、"groupid" 原样带回.
 */
public class SelfContactActivity extends Activity implements OnClickListener {
	/** 一个分组(或常联系人)最多的人数, 对应 "isMaxSelectNum" 为 "y" 时的限制 */
	private static final int MAX_GROUP_NUM = 30;
	/** 常联系人一栏的 friLetter, 与 PhoneContactActivity 的 getAlpha 一致 */
	private static final String REC_LETTER = "-100";

	private Context mContext;
	private ListView listView;
	private ContactAdapter adapter;
	private List<userVO> friendList = new ArrayList<userVO>();// 常联系人 + 好友
	private List<userVO> contactList = new ArrayList<userVO>();// 手机通讯录
	/**
	 * Starts on the friends tab; showList swaps it by reference, and identity checks (==) against
	 * friendList and contactList decide which tab is active.
	 */
	private List<userVO> nowList = friendList;
	/**
	 * Stays null when the "list" extra is missing or empty, which turns markSelected into a no-op.
	 */
	private List<userVO> selectList;// 外部传入的已选
	/**
	 * When null, nobody is hidden.
	 */
	private List<userVO> filterList;// 不显示的人(已在组内)
	/**
	 * Maps each section header to the first position of that section in nowList; notifyList
	 * rebuilds it whenever the list changes.
	 */
	private HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();

	private String titleStr;
	private String okText;
	private boolean hasContact;
	private boolean listHasRec;
	private boolean isMaxSelectNum;
	/**
	 * With isMaxSelectNum on, the groupNum people already in the group count toward the
	 * MAX_GROUP_NUM cap checked in selectItem.
	 */
	private int groupNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.selfcontact_layout);
		mContext = this;
		init();
		initLayout();
		// The two loads may finish in either order; each one refreshes the count, but the contact
		// query rebuilds the index only when its tab is showing.
		new LoadFriendsTask().execute();
		if (hasContact) {
			// Rows come sorted by the localized sort_key, so contacts arrive grouped by letter;
			// onQueryComplete reads columns by index, so the projection order matters.
			new ContactQueryHandler(getContentResolver()).startQuery(0, null,
					Uri.parse("content://com.android.contacts/data/phones"),
					new String[] { "_id", "display_name", "data1", "sort_key" },
					null, null, "sort_key COLLATE LOCALIZED asc");
		}
	}

	private void init() {
		Intent intent = getIntent();
		FriendsUsersVO vo = (FriendsUsersVO) intent.getSerializableExtra("list");
		// Only a non-empty list is kept, so an empty one behaves like none.
		if (vo != null && vo.users != null && vo.users.size() > 0) {
			selectList = vo.users;
		}
		UserListVo filter = (UserListVo) intent.getSerializableExtra("filter");
		if (filter != null) {
			filterList = filter.users;
		}
		titleStr = intent.getStringExtra("title");
		if (TextUtils.isEmpty(titleStr)) {
			titleStr = "选择联系人";
		}
		okText = intent.getStringExtra("oktext");
		if (TextUtils.isEmpty(okText)) {
			okText = "确定";
		}
		// Either extra turns on the phone-book tab.
		hasContact = intent.getBooleanExtra("contact", false)
				|| intent.getBooleanExtra("contactSelect", false);
		listHasRec = intent.getBooleanExtra("listHasRec", false);
		// Only the exact string "y" enables the cap; any other value or a missing extra leaves it
		// off.
		isMaxSelectNum = "y".equals(intent.getStringExtra("isMaxSelectNum"));
		groupNum = intent.getIntExtra("groupNum", 0);
	}

	private void initLayout() {
		findViewById(R.id.bottomView).setVisibility(View.GONE);
		findViewById(R.id.titleLine).setVisibility(View.GONE);
		findViewById(R.id.loginBtn).setVisibility(View.GONE);
		findViewById(R.id.selectAll).setVisibility(View.GONE);
		findViewById(R.id.gallery).setVisibility(View.GONE);
		findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);
		// The tip is hidden again the first time any item is toggled.
		findViewById(R.id.tips).setVisibility(
				getIntent().getBooleanExtra("checktips", false) ? View.VISIBLE : View.GONE);

		TextView titleTips = (TextView) findViewById(R.id.titleTips);
		titleTips.setText(titleStr);
		// 有通讯录时标题换成"好友/通讯录"两个页签
		titleTips.setVisibility(hasContact ? View.GONE : View.VISIBLE);
		findViewById(R.id.titleCheck).setVisibility(hasContact ? View.VISIBLE : View.GONE);
		findViewById(R.id.checkLeft).setOnClickListener(this);
		findViewById(R.id.checkRight).setOnClickListener(this);
		((CheckBox) findViewById(R.id.checkLeft)).setChecked(true);

		Button leftBtn = (Button) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(this);
		TextView submit = (TextView) findViewById(R.id.submit);
		submit.setText(okText);
		submit.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.listview);
		adapter = new ContactAdapter();
		listView.setAdapter(adapter);
		CustomContactView letterView = (CustomContactView) findViewById(R.id.MyLetterListView01);
		letterView.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// Letters with no rows have no entry in the index and are ignored.
				Integer position = alphaIndexer.get(s);
				if (position != null) {
					listView.setSelection(position);
				}
			}
		});
		// Runs before any data arrives, so the title starts out as titleStr.
		refreshCount();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checkLeft:
			showList(friendList);
			break;
		case R.id.checkRight:
			showList(contactList);
			break;
		case R.id.leftBtn:
			finish();
			break;
		case R.id.submit:
			Intent intent = new Intent();
			intent.putExtra("result", getSelectList());
			// The caller's "number" and "groupid" are echoed back unchanged alongside the
			// selection.
			intent.putExtra("number", getIntent().getStringExtra("number"));
			intent.putExtra("groupid", getIntent().getIntExtra("groupid", 0));
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}

	/** 切换好友/通讯录页签, 两个 CheckBox 互斥 */
	private void showList(List<userVO> list) {
		((CheckBox) findViewById(R.id.checkLeft)).setChecked(list == friendList);
		((CheckBox) findViewById(R.id.checkRight)).setChecked(list == contactList);
		nowList = list;
		notifyList();
	}

	private void notifyList() {
		alphaIndexer.clear();
		// Walking backwards lets the lowest position win for each header, so rows 3, 4 and 5 under
		// "B" leave "B" mapped to 3.
		for (int i = nowList.size() - 1; i >= 0; i--) {
			alphaIndexer.put(getAlpha(nowList.get(i).friLetter), i);
		}
		adapter.notifyDataSetChanged();
	}

	/** 选中的好友(按 id 去重, 常联系人一栏与好友栏是同一人)在前, 通讯录在后 */
	private FriendsUsersVO getSelectList() {
		// Keys carry "f" for friend ids and "c" for phone numbers so the two never collide, and
		// the linked map keeps friends first in list order.
		LinkedHashMap<String, userVO> map = new LinkedHashMap<String, userVO>();
		for (userVO vo : friendList) {
			// Someone listed both in the frequent section and among friends appears twice in
			// friendList but is returned only once.
			if (vo.isSelect && !map.containsKey("f" + vo.id)) {
				map.put("f" + vo.id, vo);
			}
		}
		for (userVO vo : contactList) {
			if (vo.isSelect) {
				// Contacts are keyed by number, so two entries with the same number keep the first
				// slot but hold the later entry.
				map.put("c" + vo.phone_num, vo);
			}
		}
		FriendsUsersVO info = new FriendsUsersVO();
		info.users = new ArrayList<userVO>(map.values());
		return info;
	}

	private void selectItem(userVO item) {
		boolean select = !item.isSelect;
		// The cap is checked only when ticking, never when unticking, and counts the picks made
		// before this one: with groupNum 25 and 5 already picked, 25 + 5 reaches 30, so a sixth
		// pick is refused.
		if (select && isMaxSelectNum
				&& groupNum + getSelectList().users.size() >= MAX_GROUP_NUM) {
			GlobalUtil.shortToast(mContext, "最多只能有 " + MAX_GROUP_NUM + " 位好友");
			return;
		}
		// Contacts are separate objects, so only this one flips; for friends every copy with the
		// same id flips, which keeps the frequent row and the friends row in step.
		if (item.isContact) {
			item.isSelect = select;
		} else {
			for (userVO vo : friendList) {
				if (vo.id != null && vo.id.equals(item.id)) {
					vo.isSelect = select;
				}
			}
		}
		findViewById(R.id.tips).setVisibility(View.GONE);
		adapter.notifyDataSetChanged();
		refreshCount();
	}

	private void refreshCount() {
		// Rebuilds the whole selection just to count it, so the shown count always equals what
		// submit would return, with duplicates removed.
		int count = getSelectList().users.size();
		TextView titleText = (TextView) findViewById(R.id.titleText);
		titleText.setText(count > 0 ? "已选择 " + count + " 位好友" : titleStr);
	}

	/** 传入的已选名单: 好友按 id, 通讯录按号码对上 */
	private void markSelected(List<userVO> list) {
		if (selectList == null)
			return;
		for (userVO vo : list) {
			for (userVO sel : selectList) {
				// A pre-selected entry matches only an item of the same kind: friends by id,
				// contacts by phone number.
				if (vo.isContact == sel.isContact && (vo.isContact
						? vo.phone_num != null && vo.phone_num.equals(sel.phone_num)
						: vo.id != null && vo.id.equals(sel.id))) {
					vo.isSelect = true;
				}
			}
		}
	}

	private boolean isFiltered(userVO vo) {
		// Only ids are compared, and only friend rows pass through this check; phone-book contacts
		// are never filtered.
		if (filterList != null) {
			for (userVO f : filterList) {
				if (f.id != null && f.id.equals(vo.id)) {
					return true;
				}
			}
		}
		return false;
	}

	/** 好友列表来自 viewfriendgroup(status 4), 常联系人来自 commonContacts_v250, 同 FriendListActivity */
	private class LoadFriendsTask extends AsyncTask<Void, Void, List<userVO>> {
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(mContext);
			dialog.setMessage(getString(R.string.global_top_loading));
			dialog.show();
		}

		@Override
		protected List<userVO> doInBackground(Void... params) {
			Gson gson = new Gson();
			List<NameValuePair> par = new ArrayList<NameValuePair>();
			par.add(new BasicNameValuePair("userid", Global.userInfo.userid));
			List<userVO> list = new ArrayList<userVO>();
			// The frequent section is fetched first so it sits at the top, each item tagged with
			// REC_LETTER so its header reads as frequent contacts rather than a letter.
			if (listHasRec) {
				UserListVo recVo = gson.fromJson(HttpFormUtil.postUrl("commonContacts_v250", par, "get"),
						UserListVo.class);
				if (recVo != null && recVo.users != null) {
					for (userVO vo : recVo.users) {
						vo.friLetter = REC_LETTER;
						list.add(vo);
					}
				}
			}
			// status is added to the same parameter list, so this second request sends both userid
			// and status.
			par.add(new BasicNameValuePair("status", "4"));
			SimpUserListVO backList = gson.fromJson(HttpFormUtil.postUrl("viewfriendgroup", par, "get"),
					SimpUserListVO.class);
			List<userVO> friends = ListFormatUtils.simpUserFormat(backList, null);
			if (friends != null) {
				// Friends are sorted by userVO's own ordering before being appended, while the
				// frequent section stays unsorted ahead of them.
				Collections.sort(friends);
				list.addAll(friends);
			}
			List<userVO> result = new ArrayList<userVO>();
			for (userVO vo : list) {
				if (!isFiltered(vo)) {
					result.add(vo);
				}
			}
			// Pre-selection is marked in the background, before the list is shown.
			markSelected(result);
			return result;
		}

		@Override
		protected void onPostExecute(List<userVO> result) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// Appended on the main thread, so the adapter never sees friendList change from
			// another thread.
			friendList.addAll(result);
			notifyList();
			refreshCount();
		}
	}

	/** 手机通讯录, 查询方式同 PhoneContactActivity */
	private class ContactQueryHandler extends AsyncQueryHandler {

		public ContactQueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			if (cursor == null)
				return;
			while (cursor.moveToNext()) {
				userVO cv = new userVO();
				String phoneNumber = cursor.getString(2);
				// id is just the cursor row position, unique only within this query; contacts are
				// matched by phone_num, never by this id.
				cv.id = cursor.getPosition() + "";
				cv.nickname = cursor.getString(1);
				// A leading +86 is removed, so "+86123" becomes "123" and numbers compare equal
				// with or without the prefix.
				cv.phone_num = phoneNumber != null && phoneNumber.startsWith("+86")
						? phoneNumber.substring(3) : phoneNumber;
				// sort_key becomes friLetter, and getAlpha takes its first character to pick the
				// header.
				cv.friLetter = cursor.getString(3);
				cv.isContact = true;
				contactList.add(cv);
			}
			cursor.close();
			markSelected(contactList);
			if (nowList == contactList) {
				notifyList();
			}
			refreshCount();
		}
	}

	private class ContactAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return nowList.size();
		}

		@Override
		public Object getItem(int position) {
			return nowList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every view below is set on each call, not only when the row is
			// first inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.contact_item, null);
			}
			final userVO cv = nowList.get(position);
			TextView alpha = (TextView) convertView.findViewById(R.id.alpha);
			CustomTextView name = (CustomTextView) convertView.findViewById(R.id.name_center);
			ImageView selector = (ImageView) convertView.findViewById(R.id.selector);
			convertView.findViewById(R.id.image_view).setVisibility(View.GONE);
			convertView.findViewById(R.id.status).setVisibility(View.GONE);
			convertView.findViewById(R.id.addBtn).setVisibility(View.GONE);
			convertView.findViewById(R.id.rankbyListItemStatus).setVisibility(View.GONE);

			name.setVisibility(View.VISIBLE);
			name.setText(cv.getNickname());
			name.reSet();
			selector.setVisibility(View.VISIBLE);
			selector.setImageResource(cv.isSelect ? R.drawable.ico_check_selected
					: R.drawable.ico_check_unselect);

			// 每组第一行显示字母头
			String currentStr = getAlpha(cv.friLetter);
			// A header shows only where the section changes from the row above; the first row
			// compares with a blank and so always gets one.
			String previewStr = position > 0 ? getAlpha(nowList.get(position - 1).friLetter) : " ";
			if (!previewStr.equals(currentStr)) {
				alpha.setVisibility(View.VISIBLE);
				alpha.setText(currentStr);
			} else {
				alpha.setVisibility(View.GONE);
			}

			// A new listener per bind captures this row's current item, since a recycled row may
			// now show someone else.
			OnClickListener select = new OnClickListener() {
				@Override
				public void onClick(View v) {
					selectItem(cv);
				}
			};
			convertView.findViewById(R.id.info_layout).setOnClickListener(select);
			selector.setOnClickListener(select);
			return convertView;
		}
	}

	/** 同 PhoneContactActivity: 空为 "#", "-100" 为常联系人, 其余取首字母 */
	private String getAlpha(String str) {
		// Null or blank gives "#" and REC_LETTER gives the frequent-contacts title; otherwise the
		// first non-space character is used, upper-cased if it is a Latin letter, so "zhang" gives
		// "Z" and "3abc" gives "#".
		if (str == null || str.trim().length() == 0) {
			return "#";
		} else if (str.equals(REC_LETTER)) {
			return "经常联系的好友";
		}
		char c = str.trim().charAt(0);
		return Pattern.matches("[A-Za-z]", c + "") ? (c + "").toUpperCase() : "#";
	}
}
