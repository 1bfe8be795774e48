/*
 * Lists the contacts saved for the logged-in phone, sorted by pinyin, and lets the user tick
 * several of them to start a private group chat. Each tap flips a contact's singlechat flag and
 * adds or removes it in an insertion-ordered map keyed by userid, and the avatar strip and
 * selectlist are rebuilt from that map. The num flag records whether a search is active, which
 * decides whether tapped positions refer to the full list or the filtered one. On confirm, the
 * group name is built from the user's own name plus the picked names, cut to 10 characters, and a
 * "Private" group is created through TIMGroupManager. On success, each member's name card is set,
 * the group name is cached, and ChatNewActivity opens.
 */
package com.cyrezo.activity;

import android.content.Context;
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

import com.tencent.TIMCallBack;
import com.tencent.TIMGroupManager;
import com.tencent.TIMValueCallBack;
import com.tencent.qcloud.timchat.R;
import com.cyrezo.adapter.NewChatAdapter;
import com.cyrezo.c2c.UserInfoManagerNew;
import com.cyrezo.custom.CircleImageView;
import com.cyrezo.custom.ImageLoad.LoadingImgUtil;
import com.cyrezo.custom.contactslist.CharacterParser;
import com.cyrezo.custom.contactslist.PinyinComparator;
import com.cyrezo.custom.contactslist.SideBar;
import com.cyrezo.foundation.FdtConfig;
import com.cyrezo.model.DBContactsinfo;
import com.cyrezo.model.DBWoinfo;
import com.cyrezo.ty.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Screen for choosing contacts for a new group, with a letter side bar, a sticky letter header and
 * a bottom bar of selected avatars.
 */
public class NewGroupChatActivity extends BaseActivity{
	private static String TAG = NewGroupChatActivity.class.getSimpleName();
	
	private NewChatAdapter madapter;
	
	ListView sortListView;
    SideBar sideBar;
  
    //悬浮状态的标题
    TextView title;
    //标题的布局,最外层的布局
    LinearLayout titleLayout;
    EditText etSearch;
    TextView tvSure;
    ImageView imgHead;
    LinearLayout lvBottom;
    
    private CharacterParser characterParser;
    /**
     * Every contact loaded for myphone, kept in pinyin order so that getPositionForSection can
     * treat the first match as the start of a letter group.
     */
    private ArrayList<DBContactsinfo> SourceDateList;
    /**
     * The list the adapter currently shows; with no search text it is the same object as
     * SourceDateList.
     */
    private ArrayList<DBContactsinfo> filterDateList;
    /**
     * Rebuilt from hashMap after every tap and read by both the confirm button and the createGroup
     * callback.
     */
    private ArrayList<DBContactsinfo> selectlist;
    LinearLayout Addimglayout;
    /**
     * Selected contacts keyed by userid; insertion order keeps avatars and the group name in the
     * order of tapping, and a second tap on the same contact removes it.
     */
    private LinkedHashMap<String, DBContactsinfo> hashMap;
    
    private String name;
    
    private PinyinComparator pinyinComparator;
    private String myphone;
    
    private String username;
    /**
     * Reused on every confirm click and cleared first, then read again inside the asynchronous
     * createGroup callbacks.
     */
    private final StringBuilder groupName = new StringBuilder();
    /**
     * Starts at -1 so that the first onScroll call always sets the header text.
     */
    private int lastFirstVisibleItem = -1;
    
    private String talkto;
    private DBWoinfo dbWoinfo;
    
  //判断查询和默认
    private int num = 0;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newgroupchat);
      	// initView must run first because init uses the views it finds; the confirm listener also
      	// relies on selectlist, which only init creates.
      	initView();
		init();
    }
	
	
	
	  private void initView(){
	     	imgHead = (ImageView) findViewById(R.id.img_head);
	     	etSearch = (EditText)findViewById(R.id.et_search);
	    	sortListView = (ListView) findViewById(R.id.country_lvcountry);
	    	title = (TextView) findViewById(R.id.title_layout_catalog);
	    	
	    	titleLayout = (LinearLayout)findViewById(R.id.title_layout);
	    	sideBar = (SideBar) findViewById(R.id.sidrbar);
	    	tvSure = (TextView) findViewById(R.id.tv_sure);
	    	lvBottom = (LinearLayout) findViewById(R.id.lv_bottom);
	    	Addimglayout = (LinearLayout) findViewById(R.id.gc_addimglayout);
	    	
	         findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
	                 // The user's own account is added separately, so at least two other contacts
	                 // are required; with one pick only the toast appears.
	                 if(selectlist.size()<2){
	                	 Toast.makeText(getBaseContext(), "请选择至少两个好友", Toast.LENGTH_SHORT).show();
	                 
	                 }else{
	                	 
	                 ArrayList<String> groupMemberList = new ArrayList<String>();
	                 
						// Own record looked up by phone: its name starts the group name and its
						// userid is the first member; it is kept in a field so createGroup's
						// success callback can set the user's own name card.
						dbWoinfo = FdtConfig.config().metadata().Selectphone(myphone);
						groupName.setLength(0);
						groupName.append(dbWoinfo.name);
	                     groupMemberList.add(dbWoinfo.userid);
	                     for (DBContactsinfo contactsinfo : selectlist){
	                    	 groupName.append("、");
	                    	 groupName.append(contactsinfo.name);
	                        groupMemberList.add(contactsinfo.userid);
	                    }
	                     // Example: "Ann、Bob、Carol" has 13 characters, and deleting from index 10
	                     // leaves "Ann、Bob、Ca".
	                     if(groupName.length()>10){
	                    	 int size = groupName.length();
	                    	groupName.delete(10,size);
	                     }
	                     createGroup(groupMemberList);
	                 }
				}
			});
	    }
	  
	  public void init(){
			  // Phone stored at login; if the key is absent the literal "myphone" is used as the
			  // lookup value.
			  SharedPreferences share = getSharedPreferences("login.txt", Context.MODE_PRIVATE);
				 myphone = share.getString("myphone", "myphone");
			setHeaderleftTurnBack("返回");
			setHeaderTitle("发起聊天");
			
		
			sortListView.setDivider(null);
			// The selection bar stays hidden until the first contact is picked.
			lvBottom.setVisibility(View.GONE);
			
			Editmonitor();
	        characterParser = CharacterParser.getInstance();
	        pinyinComparator = new PinyinComparator();
	        SourceDateList = new ArrayList<DBContactsinfo>();
	           selectlist = new ArrayList<DBContactsinfo>();
	           hashMap = new LinkedHashMap<String, DBContactsinfo>();
	           
	           
	         //赋值添加 SourceDateList
	           SourceDateList.addAll(DBContactsinfo.Selectmyphones(myphone));
	         	// The adapter receives SourceDateList itself, so this sort fixes the order of the
	         	// unfiltered view.
	         	Collections.sort(SourceDateList, pinyinComparator);
	         	  madapter = new NewChatAdapter(this, SourceDateList, ChatNewActivity.CHATTYPE_GROUP);
	        	sortListView.setAdapter(madapter);
	        	
	        	sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
	        	  
	        		@Override
	        		public void onTouchingLetterChanged(String s) {
	        			//该字母首次出现的位置
	        			int position = madapter.getPositionForSection(s.charAt(0));
	        			if(position != -1){
	        				sortListView.setSelection(position);
	        			}
	        			
	        		}
	        	});
	        	

	     		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	     			@Override
	     			public void onItemClick(AdapterView<?> parent, View view,
	     					int position, long id) {
	                    // The adapter shows filterDateList while searching, so num picks the list
	                    // that position refers to. The filtered list holds the same contact
	                    // objects, so a flag changed here is kept after the filter is cleared.
	                    if(num ==0){//显示原数据，没查询
	     				if(SourceDateList.get(position).singlechat.equals("no")){
	     					SourceDateList.get(position).singlechat="yes";
	     					lvBottom.setVisibility(View.VISIBLE);
	     					hashMap.put(SourceDateList.get(position).userid, SourceDateList.get(position));

	     				}else {
		     				SourceDateList.get(position).singlechat="no";
		     				hashMap.remove(SourceDateList.get(position).userid);
		     				// The bar hides only when the last selected contact is removed.
		     				if(hashMap.isEmpty()){
		     					lvBottom.setVisibility(View.GONE);
		     				}
	     				}
	                    }else{
	                 	   if(filterDateList.get(position).singlechat.equals("no")){
	                 		   filterDateList.get(position).singlechat="yes";
		     					lvBottom.setVisibility(View.VISIBLE);
		     					hashMap.put(filterDateList.get(position).userid, filterDateList.get(position));

		     				}else {
		                           filterDateList.get(position).singlechat="no";
		     				hashMap.remove(filterDateList.get(position).userid);
		     				if(hashMap.isEmpty()){
		     					lvBottom.setVisibility(View.GONE);
		     				}
	                    }
	     				}
	     			 
	     			// After every tap the avatar strip and selectlist are rebuilt from scratch out
	     			// of hashMap, so they can never hold duplicates or drift from the map.
	     			Iterator iter = hashMap.entrySet().iterator();
				 	 Addimglayout.removeAllViews();
				 	 selectlist.clear();
		             while(iter.hasNext()){
				 		 Map.Entry entry = (Map.Entry)iter.next();
						 DBContactsinfo val = (DBContactsinfo) entry.getValue();
						 selectlist.add(val);
		                 
                     CircleImageView img = new CircleImageView(NewGroupChatActivity.this);
        			 // Each new avatar copies imgHead's layout params so that it matches that
        			 // image's size.
        			 ViewGroup.LayoutParams layoutParams = imgHead.getLayoutParams();
        			 img.setLayoutParams(layoutParams);
		             	  
        			 LoadingImgUtil.loadimgDefoOption(val.pic, img);
					 Addimglayout.addView(img);
				 	   } 
		             
	     			// Redraws the rows so the changed singlechat flag shows at once.
	     			madapter.notifyDataSetChanged();
	     			}
	     			
					
	     			
	     		});

	     		
	     		/**
	     		 * 添加滚动监听,滚动的时候更新悬浮标题的字母和位置
	     		 */
	     		sortListView.setOnScrollListener(new AbsListView.OnScrollListener() {
	     			//不动，触摸滑动时状态，抛动
	     			@Override
	     			public void onScrollStateChanged(AbsListView view, int scrollState) {
	     			}

	     			/**
	     			 * 获取滚动的时候对应的section,然后对header赋值。
	     			 */
	     			@Override
	     			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	     				// section is the character code of the first letter of the top row's
	     				// sortletters, or -1 when there are no contacts.
	     				int section = getSectionForPosition(firstVisibleItem);
	     				if (section != -1) {
	     						int nextSection;
	     						// With a single item there is no next row, so the top row's own
	     						// section is reused.
	     						if(totalItemCount > 1){
	     							 nextSection = getSectionForPosition(firstVisibleItem + 1);
	     						} else {
	     							 nextSection = getSectionForPosition(firstVisibleItem);
	     						}
	     						
	     						// nextSecPosition equals firstVisibleItem + 1 only when the top
	     						// row is the last one in its letter group, which is when the
	     						// header must start sliding out.
	     						int nextSecPosition = getPositionForSection(+nextSection);
	     						// The margin and text are reset only when the top row changes, not
	     						// on every pixel of scrolling.
	     						if (firstVisibleItem != lastFirstVisibleItem) {
	     							ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)titleLayout.getLayoutParams();
	     							params.topMargin = 0;
	     							titleLayout.setLayoutParams(params);
	     							
	     							title.setText(SourceDateList.get(getPositionForSection(section)).sortletters);
	     						}
	     						
	     						if (nextSecPosition == firstVisibleItem + 1) {
	     							View childView = view.getChildAt(0);
	     							if (childView != null) {
	     								//头部的高度
	     								int titleHeight = titleLayout.getHeight();
	     								
	     								//listview 在折叠的距离
	     								int bottom = childView.getBottom();
	     								ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)titleLayout.getLayoutParams();

	     								//头部折叠的距离
	     								if (bottom < titleHeight) {
	     									float pushedDistance = bottom - titleHeight;
	     									//最上顶的高度为0，这样我就减去折叠的多少是我的高度；
	     									params.topMargin = (int) pushedDistance;
	     									titleLayout.setLayoutParams(params);
	     								} else {
	     									//没有被折叠
	     									if (params.topMargin != 0) {
	     										params.topMargin = 0;
	     										titleLayout.setLayoutParams(params);
	     									}
	     								}
	     							}
	     						}
	     				}
	     				// Stored so that the next call can tell whether the top row has changed.
	     				lastFirstVisibleItem = firstVisibleItem;
	     			}
	     		});
	     		
	     		//没查询
	     		 name= etSearch.getText().toString();
	     		// At creation the box is normally empty, so num becomes 0 and filterData with an
	     		// empty string binds the adapter to SourceDateList.
	     		if(name.length()==0){
	   	         	  num=0;
	   	        	titleLayout.setVisibility(View.VISIBLE);
	   	        	sideBar.setVisibility(View.VISIBLE);
	   	         }else{
	   	         	 num = 1;
	   	        	 titleLayout.setVisibility(View.GONE);
	   	        	 sideBar.setVisibility(View.GONE);
	   	         }
	     	    filterData(name.toString());
	    }
		
		
		  /**
		   * 根据输入框输入值的改变来过滤搜索
		   */
			private void filterData(String filterStr) {
				
				  // With empty input filterDateList becomes an alias of SourceDateList, so the
				  // sort below also reorders the source list.
				  filterDateList = new ArrayList<DBContactsinfo>();
					if (TextUtils.isEmpty(filterStr)) {
						filterDateList = SourceDateList;
					} else {
						filterDateList.clear();
						for (DBContactsinfo sortModel : SourceDateList) {
							String name = sortModel.name;
							// A contact matches if its name contains the text anywhere, or if the
							// spelling returned by getSelling for the name starts with the text.
							if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())) {
								filterDateList.add(sortModel);
							}
						}
					}
				// 根据a-z进行排序
					Collections.sort(filterDateList, pinyinComparator);
					// From here on the adapter shows filterDateList, which is why taps use that
					// list while num is 1.
					madapter.updateListView(filterDateList);
					if(filterDateList.size()==0){

					}
				}
		  
			/**
			   * 重新读取联系人后，根据输入值过滤搜索
			   */
				private void filterDatas(String filterStr) {
					 // Same filtering as filterData, but SourceDateList is first reloaded from the
					 // database; it is cleared and refilled in place, so the object the adapter
					 // and filterDateList may point to is kept.
					 filterDateList = new ArrayList<DBContactsinfo>();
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
					if(filterDateList.size()==0){

					}
				}

				/**
				 * Always returns null; section lookups go through the two methods below.
				 */
				public Object[] getSections() {
					return null;
				}
				
				/**
				 * 根据位置获取其分类首字母的Char ascii值，没有数据时返回-1
				 */
				public int getSectionForPosition(int position) {
					

					// Stays -1 when there are no contacts, and in that case the sticky header is
					// also hidden.
					int charAt =-1;
					
					
					if(  SourceDateList!=null && !SourceDateList.isEmpty() ){
						charAt = SourceDateList.get(position).sortletters.charAt(0);
					}else{
						//没有数据时隐藏标题
							titleLayout.setVisibility(View.GONE);
				
					}
				
					return charAt;
				}
				
				/**
				 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
				 */
				public int getPositionForSection(int section) {
					// Linear scan; because the list is sorted by pinyin, the first hit marks the
					// start of its letter group.
					for (int i = 0; i < SourceDateList.size(); i++) {
						String sortStr = SourceDateList.get(i).sortletters;
						// The upper-cased first letter is compared with the section code, for
						// example 'A' against 65.
						char firstChar = sortStr.toUpperCase().charAt(0);
						if (firstChar == section) {
							return i;
						}
					}
					
					return -1;
				}
				
				
				
				public void  Editmonitor(){
			        //搜索框的监听
			         etSearch.addTextChangedListener(new TextWatcher() {
				 		
				 		@Override
				 		public void onTextChanged(CharSequence s, int start, int before, int count) {
				 			// Keeps name in step with the box on every keystroke.
				 			name = s.toString();
				 			//监听输入框变化，动态变化
				 			
				 			if(s.length()==0){
				              	  num=0;
				             	titleLayout.setVisibility(View.VISIBLE);
				             	sideBar.setVisibility(View.VISIBLE);
				        
				              }else {
				            	  num =1;
				             	 titleLayout.setVisibility(View.GONE);
				             	 sideBar.setVisibility(View.GONE);
				              }
				 			//查询名字
				 			filterData(s.toString());
				 	
				 		}
				 		
				 		@Override
				 		public void beforeTextChanged(CharSequence s, int start, int count,
				 				int after) {
				 		}
				 		
				 		@Override
				 		public void afterTextChanged(Editable s) {
				 		}
				 	});
				
				}
				
				 private void createGroup(ArrayList<String> list){
		               // The same "Private" type is also passed to UpdateGroupID2Name and sent to
		               // the chat screen.
		               String type="Private";
			           // The member list starts with the user's own userid, followed by the picked
			           // contacts in tapping order; the name is trimmed before use.
			           TIMGroupManager.getInstance().createGroup(type, list, groupName.toString().trim(), new TIMValueCallBack<String>() {
			               @Override
			               public void onError(int code, String desc){
			                   // On failure the code only logs and shows a toast; the selection
			                   // stays, so confirm can be pressed again.
			                   Log.e(TAG,"create group failed: Private"+":"+code+" desc");
			                   String s = "创建群失败:"+code+":"+desc;
			                   Toast.makeText(getBaseContext(),"创建群失败,请检查网络", Toast.LENGTH_SHORT).show();

			              }
			              @Override
			              public void onSuccess(final String s) {
			                   Log.d(TAG,"alchen create group succ: Private"+":"+s);
			                    //modify our own name card

			                   TIMGroupManager.getInstance().modifyGroupMemberInfoSetNameCard(s, dbWoinfo.userid, dbWoinfo.name, new TIMCallBack() {
			                       @Override
			                       public void onError(int code, String desc) {
			                           Log.e(TAG,"modifyGroupMemberInfoSetNameCard error:"+code+":"+desc);
			                       }

			                       @Override
			                       public void onSuccess() {
			                           Log.e(TAG,"modifyGroupMemberInfoSetNameCard onSuccess");
			                       }
			                   });

			                   // One asynchronous name-card call per picked contact; results are
			                   // only logged and do not hold back the navigation below.
			                   for (final DBContactsinfo contactsinfo : selectlist) {
			                       TIMGroupManager.getInstance().modifyGroupMemberInfoSetNameCard(s, contactsinfo.userid, contactsinfo.name, new TIMCallBack() {
			                           @Override
			                           public void onError(int code, String desc) {
			                               Log.e(TAG,"modifyGroupMemberInfoSetNameCard error:"+code+":"+desc);
			                           }

			                           @Override
			                           public void onSuccess() {
			                               Log.e(TAG,"modifyGroupMemberInfoSetNameCard onSuccess");
			                           }
			                       });
			                   }
			                   
			                   // Caches the mapping from the new group ID to its name.
			                   UserInfoManagerNew.getInstance().UpdateGroupID2Name(s, groupName.toString().trim(), "Private", true);
			                   Intent intent = new Intent(NewGroupChatActivity.this, ChatNewActivity.class);
			                   intent.putExtra("chatType",ChatNewActivity.CHATTYPE_GROUP);
			                   intent.putExtra("groupID",s);
			                   intent.putExtra("groupType","Private");
			                   intent.putExtra("groupName",groupName.toString().trim());
			                   intent.putExtra("myphone", myphone);
			                   // CLEAR_TOP: if a ChatNewActivity already exists in the task, the
			                   // activities above it are removed.
			                   intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			                   startActivity(intent);

			               }
			           });
			   }
        		   
	    
		
}
