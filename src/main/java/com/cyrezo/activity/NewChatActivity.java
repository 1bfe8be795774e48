/*
 * Lets the user pick one contact and start a one-to-one chat. Contacts for the logged-in phone
 * number come from DBContactsinfo and are sorted with PinyinComparator. They are shown through
 * NewChatAdapter, with a side bar that jumps to a letter and a section header pinned above the
 * list while it scrolls. Text in the search box switches num to 1 and filters by name substring or
 * pinyin prefix. A row tap reloads the data and toggles that contact's singlechat flag between
 * "yes" and "no". A selection fills talkto and username, which the confirm button passes to
 * ChatNewActivity.
 */
package com.cyrezo.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.qcloud.timchat.R;
import com.cyrezo.adapter.NewChatAdapter;
import com.cyrezo.custom.ImageLoad.LoadingImgUtil;
import com.cyrezo.custom.contactslist.CharacterParser;
import com.cyrezo.custom.contactslist.PinyinComparator;
import com.cyrezo.custom.contactslist.SideBar;
import com.cyrezo.model.DBContactsinfo;
import com.cyrezo.ty.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 新建聊天
 * 
 */
public class NewChatActivity extends BaseActivity {
	LinearLayout lvBottom;
	ImageView imgHead;
	TextView tvSure;
	private CharacterParser characterParser;
	private ArrayList<DBContactsinfo> SourceDateList;
	private PinyinComparator pinyinComparator;
	private ArrayList<DBContactsinfo> filterDateList;
	EditText etSearch;
	ListView sortListView;
	TextView title;
	LinearLayout titleLayout;
	SideBar sideBar;
	private NewChatAdapter madapter;
	/**
	 * Starts at -1 so the first onScroll call treats any first row as new and sets the header
	 * text.
	 */
	private int lastFirstVisibleItem = -1;
	/**
	 * 0 while the search box is empty and 1 while it holds text. It decides whether a tap indexes
	 * SourceDateList or filterDateList.
	 */
	private int num = 0;
	/**
	 * name holds the current search text. talkto is null until a contact is first selected; the
	 * deselect branches do not clear it.
	 */
	private String username, name, talkto, myphone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newchat);
		initView();
		init();

	}

	private void initView() {
		etSearch = (EditText) findViewById(R.id.et_search);
		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		title = (TextView) findViewById(R.id.title_layout_catalog);
		titleLayout = (LinearLayout) findViewById(R.id.title_layout);
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		imgHead = (ImageView) findViewById(R.id.img_head);
		tvSure = (TextView) findViewById(R.id.tv_sure);
		lvBottom = (LinearLayout) findViewById(R.id.lv_bottom);
		findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (talkto != null) {
					Intent intent = new Intent(NewChatActivity.this, ChatNewActivity.class);
					intent.putExtra("chatType", ChatNewActivity.CHATTYPE_C2C);
					intent.putExtra("userName", talkto);
					intent.putExtra("myphone", myphone);
					intent.putExtra("name", username);
					startActivity(intent);
					
				} else {
					Toast.makeText(NewChatActivity.this, "请选择联系人", Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	public void init() {
		SharedPreferences login_name = getSharedPreferences("login.txt", MODE_PRIVATE);
		// Falls back to the string "myphone" when no login value is stored.
		myphone = login_name.getString("myphone", "myphone");
		setHeaderleftTurnBack("返回");
		setHeaderTitle("发起聊天");

		sortListView.setDivider(null);
		lvBottom.setVisibility(View.GONE);
		// The watcher only fires on later edits, by which time madapter has been created below.
		Editmonitor();
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();

		SourceDateList = new ArrayList<>();
		// Contacts are copied into a fresh list so that later clear and reload calls do not touch
		// the returned collection.
		SourceDateList.addAll(DBContactsinfo.Selectmyphones(myphone));

		// 根据a-z进行排序源数据
		Collections.sort(SourceDateList, pinyinComparator);
		madapter = new NewChatAdapter(this, SourceDateList, ChatNewActivity.CHATTYPE_C2C);
		sortListView.setAdapter(madapter);

		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = madapter.getPositionForSection(s.charAt(0));
				Log.v("boydd", ">>>" + position);
				// The adapter returns -1 when no row starts with the touched letter, and then the
				// list does not scroll.
				if (position != -1) {
					sortListView.setSelection(position);

				}

			}
		});

		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (num == 0) {
					// Each tap reloads and re-sorts the contacts from the database, so flags set
					// on earlier taps are dropped and the tapped position is looked up again in
					// the new list. E.g. tapping row 3 marked "no" marks it "yes", shows the
					// bottom bar, and loads row 3's picture.
					if (SourceDateList.get(position).singlechat.equals("no")) {
						SourceDateList.clear();
						SourceDateList.addAll(DBContactsinfo.Selectmyphones(myphone));

						Collections.sort(SourceDateList, pinyinComparator);

						SourceDateList.get(position).singlechat = "yes";
						lvBottom.setVisibility(View.VISIBLE);
						username = SourceDateList.get(position).name;
						talkto = SourceDateList.get(position).userid;
						LoadingImgUtil.loadimgAnimateOptionRound(SourceDateList.get(position).pic, imgHead);
						imgHead.setVisibility(View.VISIBLE);
					} else {
						SourceDateList.clear();
						SourceDateList.addAll(DBContactsinfo.Selectmyphones(myphone));

						Collections.sort(SourceDateList, pinyinComparator);

						SourceDateList.get(position).singlechat = "no";
						lvBottom.setVisibility(View.GONE);
						imgHead.setVisibility(View.INVISIBLE);
					}

				} else {
					Log.v("boyboy", "wolaile");
					// While filtering, filterDatas rebuilds both lists from fresh database data
					// before the tapped filtered row's flag is changed.
					if (filterDateList.get(position).singlechat.equals("no")) {
						filterDatas(name);
						filterDateList.get(position).singlechat = "yes";
						lvBottom.setVisibility(View.VISIBLE);
						LoadingImgUtil.loadimgAnimateOptionRound(filterDateList.get(position).pic, imgHead);
						imgHead.setVisibility(View.VISIBLE);
						talkto = filterDateList.get(position).userid;
						username = filterDateList.get(position).name;
					} else {
						filterDatas(name);
						filterDateList.get(position).singlechat = "no";
						lvBottom.setVisibility(View.GONE);
					}
				}
				// Redraws the rows so that the changed singlechat flag shows.
				madapter.notifyDataSetChanged();

			}

		});

		sortListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// section is the character code of the first row's sort letter, or -1 when the
				// list is empty, which skips all header work.
				int section = getSectionForPosition(firstVisibleItem);
				if (section != -1) {
					int nextSecPosition;
					int nextSection;
					// With more than one item, the next section is read from the row after the
					// first visible one; otherwise the current row is reused.
					if (totalItemCount > 1) {
						nextSection = getSectionForPosition(firstVisibleItem + 1);
					} else {
						nextSection = getSectionForPosition(firstVisibleItem);
					}
					nextSecPosition = getPositionForSection(nextSection);

					// Resets the header's margin and text only when the first visible row has
					// changed since the last call.
					if (firstVisibleItem != lastFirstVisibleItem) {
						ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout.getLayoutParams();
						params.topMargin = 0;
						titleLayout.setLayoutParams(params);
						title.setText(SourceDateList.get(getPositionForSection(section)).sortletters);
					}
					// When the next letter's first row is directly below, the header is pushed up
					// by the overlap: titleHeight 60 with a child bottom of 40 gives topMargin
					// -20.
					if (nextSecPosition == firstVisibleItem + 1) {
						View childView = view.getChildAt(0);
						if (childView != null) {
							int titleHeight = titleLayout.getHeight();
							int bottom = childView.getBottom();
							ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout.getLayoutParams();
							if (bottom < titleHeight) {
								float pushedDistance = bottom - titleHeight;
								params.topMargin = (int) pushedDistance;
								titleLayout.setLayoutParams(params);
							} else {
								// Restores the header once the next row no longer overlaps it, and
								// skips the layout call when it is already at 0.
								if (params.topMargin != 0) {
									params.topMargin = 0;
									titleLayout.setLayoutParams(params);
								}
							}
						}
					}
				}
				lastFirstVisibleItem = firstVisibleItem;
			}

		});
		// Applies the search box's starting text once, so num, the header and the side bar match
		// it before any edit.
		name = etSearch.getText().toString();
		if (name.length() == 0) {
			num = 0;
			titleLayout.setVisibility(View.VISIBLE);
			sideBar.setVisibility(View.VISIBLE);
		} else {
			num = 1;
			titleLayout.setVisibility(View.GONE);
			sideBar.setVisibility(View.GONE);
		}
		filterData(name.toString());
	}

	/**
	 * With empty text, filterDateList becomes the same object as SourceDateList. Otherwise it
	 * collects contacts whose name contains the text or whose getSelling(name) string starts with
	 * it, then sorts them and hands them to the adapter.
	 */
	private void filterData(String filterStr) {
		filterDateList = new ArrayList<>();

		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = SourceDateList;
		} else {
			filterDateList.clear();
			for (DBContactsinfo sortModel : SourceDateList) {
				String name = sortModel.name;
				if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}

		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		madapter.updateListView(filterDateList);
		if (filterDateList.size() == 0) {
		}
	}

	/**
	 * Works like filterData, but first reloads SourceDateList from the database. Flags set on the
	 * previous objects are therefore discarded before filtering.
	 */
	private void filterDatas(String filterStr) {
		filterDateList = new ArrayList<>();
		SourceDateList.clear();
		SourceDateList.addAll(DBContactsinfo.Selectmyphones(myphone));

		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = SourceDateList;
		} else {
			filterDateList.clear();
			for (DBContactsinfo sortModel : SourceDateList) {
				String name = sortModel.name;
				if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}

		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		madapter.updateListView(filterDateList);
		if (filterDateList.size() == 0) {
		}
	}

	public Object[] getSections() {
		return null;
	}

	/**
	 * 根据ListView的当前位置获取分类的首字母的Char ascii值
	 */
	public int getSectionForPosition(int position) {
		// An empty list hides the pinned header and returns -1, which makes onScroll skip its
		// work.
		if (SourceDateList == null || SourceDateList.isEmpty()) {
			titleLayout.setVisibility(View.GONE);
			return -1;
		}

		// Returns the first sort letter as its character code; e.g. sortletters "B" yields 66,
		// which getPositionForSection then matches.
		return SourceDateList.get(position).sortletters.charAt(0);
	}

	/**
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	 */
	public int getPositionForSection(int section) {
		// A linear scan returns the first row whose upper-cased sort letter equals the code, or -1
		// when none does.
		for (int i = 0; i < SourceDateList.size(); i++) {
			String sortStr = SourceDateList.get(i).sortletters;
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

    /**
     * Only onTextChanged acts. Empty text sets num to 0 and shows the header and side bar; any
     * text sets num to 1 and hides them. The list is then refiltered, in the same way init handles
     * the starting text.
     */
    public void Editmonitor() {
        etSearch.addTextChangedListener(new TextWatcher() {
            /**
             * 输入文本之前的状态
             */
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            /**
             * 输入文字中的状态，count是一次性输入字符数
             */
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                name = s.toString();
                if (s.length() == 0) {
                    num = 0;
                    titleLayout.setVisibility(View.VISIBLE);
                    sideBar.setVisibility(View.VISIBLE);
                } else {
                    num = 1;
                    titleLayout.setVisibility(View.GONE);
                    sideBar.setVisibility(View.GONE);
                }
                filterData(s.toString());
            }

            /**
             * 输入文字后的状态
             */
            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

}
