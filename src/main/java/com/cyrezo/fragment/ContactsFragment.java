/*
 * Shows the user's contacts from the local DBContactsinfo table, sorted by pinyin initial, with a
 * header of shortcuts and a pending-request badge, a footer with the total, a letter side bar and
 * a sticky section title. initViews builds the views, starts a one-time fetch of pending friend
 * requests from the IM friendship manager, fills the badge and builds the list. Each onResume runs
 * syncConstacts, which matches the local table to the IM friend list, fetches missing profiles
 * over REST and rebuilds the list as answers land.
 */
package com.cyrezo.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.TIMFriendFutureItem;
import com.tencent.TIMFriendFutureMeta;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMGetFriendFutureListSucc;
import com.tencent.TIMPageDirectionType;
import com.tencent.TIMUserProfile;
import com.tencent.TIMValueCallBack;
import com.tencent.qcloud.timchat.R;
import com.cyrezo.activity.GroupListActivity;
import com.cyrezo.adapter.ContactsAdapter;
import com.cyrezo.api.ApiClient;
import com.cyrezo.contacts.AddFriendActivity;
import com.cyrezo.contacts.ContactsxqActivity;
import com.cyrezo.contacts.NewFriendActivity;
import com.cyrezo.contacts.SearchlocalActivity;
import com.cyrezo.custom.contactslist.CharacterParser;
import com.cyrezo.custom.contactslist.GroupMemberBean;
import com.cyrezo.custom.contactslist.PinyinComparator;
import com.cyrezo.custom.contactslist.SideBar;
import com.cyrezo.foundation.BaseContactsFragment;
import com.cyrezo.model.COMFindusersResponse;
import com.cyrezo.model.DBContactsinfo;
import com.cyrezo.model.DBMtadatainfo;
import com.cyrezo.model.DBNewFriend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ContactsFragment extends BaseContactsFragment implements View.OnClickListener {
    /**
     * Orders contacts by their sort letter; both updateConstacts and onResume use it, so both
     * fillings sort the same way.
     */
    private PinyinComparator pinyinComparator;
    private ListView sortListView;
    private SideBar sideBar;
    private CharacterParser characterParser;
    /**
     * Contacts bound to myphone, deduplicated by phone and sorted. updateConstacts replaces this
     * object while onResume refills it in place, and the listeners read the field at call time, so
     * they see the latest one.
     */
    private ArrayList<DBContactsinfo> list ;

    /**
     * Rebuilt by each updateConstacts call; the side bar and onResume use whichever adapter is
     * current.
     */
    private ContactsAdapter madapter;
    private TextView tv_add;
    private TextView tv_num;
    private LinearLayout lv_num;
    private List<DBNewFriend> newFriend;
    /**
     * Key that ties contacts and friend requests to the logged-in user; every DB query in this
     * class filters on it.
     */
    private String myphone;
    View hearderViewLayout;
    private static String TAG = ContactsFragment.class.getSimpleName();
    /**
     * Paging cursor for pending friend requests; null means start from the first page, and
     * onCreateView resets it so each new view begins again.
     */
    private TIMFriendFutureMeta beginMeta = null;
    /**
     * Flag words passed to getFutureFriends; getMessage sets them by OR-ing only while beginMeta
     * is null, so setting them again changes nothing.
     */
    private long reqFlag = 0;
    private long futureFlags = 0;
    private LinearLayout titleLayout;
    private TextView title;
    private TextView tv_allcontacts;
    /**
     * Last list index seen at the top in onScroll; it starts at -1, which no index equals, so the
     * first scroll past the header always sets the title text.
     */
    private int lastFirstVisibleItem = -1;
    View footViewLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        beginMeta = null;
        View view = inflater.inflate(R.layout.fragment_contacts, null);
        initViews(view);

        Log.d(TAG, "pbrook register to event bus ");
        return view;
    }

    /**
     * 初始化视图
     */
    private void initViews(View view) {

        // Reads the logged-in phone from private preferences; if it is missing, the literal
        // "myphone" becomes the key and the queries find no rows for it.
        SharedPreferences setting = getActivity().getSharedPreferences("login.txt", 0);
        myphone = setting.getString("myphone", "myphone");
        titleLayout = (LinearLayout) view.findViewById(R.id.title_layout);
        title = (TextView) view
                .findViewById(R.id.title_layout_catalog);
        tv_add = (TextView)view.findViewById(R.id.tv_add);
        tv_add.setOnClickListener(this);
        // The sticky title starts hidden because the header row is on top at first; onScroll shows
        // it once the header scrolls away.
        titleLayout.setVisibility(View.GONE);

        // sort_listview
        sortListView = (ListView)view.findViewById(R.id.country_lvcountry);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);

        hearderViewLayout = inflater.inflate(
                R.layout.list_contacts_head, null);
        // The header takes list view position 0, so every data row sits one position after its
        // index in list.
        sortListView.addHeaderView(hearderViewLayout);
        LinearLayout lv_search = (LinearLayout)hearderViewLayout.findViewById(R.id.lv_search);
        RelativeLayout rv_newfriends = (RelativeLayout) hearderViewLayout.findViewById(R.id.rv_newfriends);
        LinearLayout lv_mychats = (LinearLayout) hearderViewLayout.findViewById(R.id.lv_mychats);
        lv_num = (LinearLayout)hearderViewLayout.findViewById(R.id.lv_num);
        tv_num = (TextView)hearderViewLayout.findViewById(R.id.tv_num);
        lv_search .setOnClickListener(this);
        rv_newfriends.setOnClickListener(this);
        lv_mychats.setOnClickListener(this);

        LayoutInflater inflaters = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
        footViewLayout = inflaters.inflate(
                R.layout.list_contacts_foot, null);
        // The footer follows the last data row; updateConstacts and onResume hide it when there
        // are no contacts.
        sortListView.addFooterView(footViewLayout);
        tv_allcontacts = (TextView)footViewLayout.findViewById(R.id.tv_allcontacts);

        // sidrbar
        sideBar = (SideBar)view.findViewById(R.id.sidrbar);

        // 实例化汉字转拼音类
        characterParser = CharacterParser.getInstance();

        pinyinComparator = new PinyinComparator();

        // Order matters: getMessage only starts an async request, Num fills the badge from what
        // the DB already holds, and updateConstacts must create list and madapter before the side
        // bar, click and scroll listeners or onResume use them.
        getMessage();
        Num();
        updateConstacts();

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // The adapter returns the first list index of the touched letter; -1 means no
                // contact has that letter, and nothing moves.
                int position = madapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    // Adding one skips the header row: if contacts under B start at index 4, the
                    // view jumps to position 5.
                    sortListView.setSelection(position+1);
                }

            }
        });


        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
                // Position 0 is the header and list.size()+1 the footer, so with 3 contacts only
                // positions 1 to 3 open a detail screen, for list index position-1.
                if (position>0&&position<list.size()+1) {
                    Intent contactsxq = new Intent(getActivity(), ContactsxqActivity.class);
                    contactsxq.putExtra("phone", list.get(position-1).phone);
                    contactsxq.putExtra("myphone", myphone);
                    contactsxq.putExtra("number", 5);
                    startActivity(contactsxq);
                }
            }
        });
        sortListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Position 0 is the header, so the sticky title stays hidden while the header is
                // on top.
                if(firstVisibleItem==0){
                    titleLayout.setVisibility(View.GONE);
                }else{
                    titleLayout.setVisibility(View.VISIBLE);
                }
                // Subtracting one turns the top row's list view position into its list index.
                // sectionNum is the top contact's letter code, and nextSecPosition2 is the first
                // index of the letter of the row just below it.
                if(firstVisibleItem-1 >= 0) {
                    int nextSecPosition = firstVisibleItem-1;
                    int sectionNum = getSectionForPosition(nextSecPosition);
                    int nextSecNum =  getSectionForPosition(nextSecPosition+1);
                    int nextSecPosition2 = getPositionForSection(nextSecNum);
                    //手指往下滑，当firstVisibleItem数值从0变1，2，3...firstVisibleItem-1一直为0的时候，就去更新title内容
                    if (nextSecPosition != lastFirstVisibleItem) {
                        // When the top row has changed, the title snaps back to margin 0 and shows
                        // the letter of the section the top contact belongs to.
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout
                                .getLayoutParams();
                        params.topMargin = 0;
                        titleLayout.setLayoutParams(params);
                        title.setText(list.get(getPositionForSection(sectionNum)).sortletters);
                    }
                    // The second visible row starts a new section here, so the title is pushed up
                    // by how far the top row's bottom edge sits inside it. With a 40 px title and
                    // a bottom at 25 px, topMargin becomes -15 and the next heading seems to push
                    // the title out; once the bottom reaches 40, the margin returns to 0.
                    if (nextSecPosition2 == firstVisibleItem ) {
                        View childView = view.getChildAt(0);
                        if (childView != null) {
                            int titleHeight = titleLayout.getHeight();
                            int bottom = childView.getBottom();
                            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout
                                    .getLayoutParams();
                            if (bottom < titleHeight) {
                                float pushedDistance = bottom - titleHeight;
                                params.topMargin = (int) pushedDistance;
                                titleLayout.setLayoutParams(params);
                            } else {
                                // Resets the margin only when it is not already 0, so
                                // setLayoutParams is not called on every scroll event.
                                if (params.topMargin != 0) {
                                    params.topMargin = 0;
                                    titleLayout.setLayoutParams(params);
                                }
                            }
                        }
                    }

                    // Remembers the current top index, so the title text is rewritten only when it
                    // changes.
                    lastFirstVisibleItem = nextSecPosition;
                }
            }
        });
    }

    /**
     * 为ListView填充数据
     */
    private List<GroupMemberBean> filledData(String[] date){
        // Turns each name into a GroupMemberBean whose sort letter is the first pinyin character,
        // uppercased, if it is A to Z, and "#" otherwise. For example, pinyin starting with "l"
        // gives "L", and pinyin starting with a digit gives "#".
        List<GroupMemberBean> mSortList = new ArrayList<GroupMemberBean>();

        for(int i=0; i<date.length; i++){
            GroupMemberBean sortModel = new GroupMemberBean();
              sortModel.setName(date[i]);
            //汉字转换成拼音
            String pinyin = characterParser.getSelling(date[i]);
            String sortString = pinyin.substring(0, 1).toUpperCase();

            // 正则表达式，判断首字母是否是英文字母
            if(sortString.matches("[A-Z]")){
                sortModel.setSortLetters(sortString.toUpperCase());
            }else{
                sortModel.setSortLetters("#");
            }

            mSortList.add(sortModel);
        }
        return mSortList;

    }

    /**
     * Returns no section objects; section lookups in this class go through the two methods below.
     */
    public Object[] getSections() {
        return null;
    }

    /**
     * Uses the character code of a contact's first sort letter as its section number, so "A" gives
     * 65 and "#" gives 35; position is an index into list, not a list view position.
     */
    public int getSectionForPosition(int position) {
        return list.get(position).sortletters.charAt(0);
    }

    /**
     * Scans list in order and returns the first index whose uppercased sort letter has code
     * section, or -1 if there is none. Because list is sorted, that index starts the section: with
     * letters [A, A, C], section 67 returns 2.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < list.size(); i++) {
            String sortStr = list.get(i).sortletters;
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onDestroyView() {
       super.onDestroyView();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "pbrook unregister to event bus ");
    }

    @Override
    public void onClick(View view) {
        // Routes taps on the title bar and header to their screens. Each screen gets only its own
        // extras, such as myphone for local search and "Private" as the group type for the chat
        // list.
        if(view.getId() == R.id.tv_add) {
            Intent intent = new Intent(getActivity(), AddFriendActivity.class);
            intent.putExtra("number", 3);
            startActivity(intent);
        }else if(view.getId() == R.id.lv_search) {
            Intent intent = new Intent(getActivity(), SearchlocalActivity.class);
            intent.putExtra("myphone",myphone);
            startActivity(intent);
        }else if(view.getId() == R.id.rv_newfriends) {
            Intent intent = new Intent(getActivity(), NewFriendActivity.class);
            startActivity(intent);
        }else if(view.getId() == R.id.lv_mychats) {
            Intent intent = new Intent(getActivity(), GroupListActivity.class);
            intent.putExtra("groupType", "Private");
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This refills the same list object the current adapter holds, so notifyDataSetChanged is
        // enough here. onCreateView, and therefore updateConstacts, always runs before onResume.
        // Friends made or removed in IM since the last visit reach the list through the sync.
        loadContactsContent();
        list.clear();
        list.addAll(DBContactsinfo.Selectmyphones(myphone));
        // Keeps the first contact for each phone, as updateConstacts does; removing from the end
        // down to i+1 leaves the indexes still to visit unchanged.
        for (int i = 0; i < list.size(); i++) {
            for (int j = list.size() - 1; j > i; j--) {
                if (list.get(i).phone.equals(list.get(j).phone)) {
                    list.remove(j);
                }
            }
        }
        // 根据a-z进行排序源数据
        Collections.sort(list, pinyinComparator);

        if (list.size() == 0) {
            footViewLayout.setVisibility(View.GONE);
            sortListView.setDividerHeight(0);
        } else {
            footViewLayout.setVisibility(View.VISIBLE);
            sortListView.setDividerHeight(1);
            tv_allcontacts.setText("共" + list.size() + "位联系人");
        }
        madapter.notifyDataSetChanged();
        // Refreshes the pending-request badge from the DB each time the tab is shown again.
        Num();
    }


    // 提示红点数字
    @Override
    public  void Num(){
        // Counts this user's requests still in the pending state and picks a badge. It is hidden
        // at 0; 1 to 9 use the big_1 background, 10 to 99 use big_2, and above 99 use big_3 with
        // "99+". For example, 7 shows "7", 42 shows "42" and 120 shows "99+".
        List<DBNewFriend> newFriends = DBNewFriend.Selectstate(myphone,"待处理");
        int size = newFriends.size();
        if(size == 0){
            lv_num.setVisibility(View.GONE);
        }else{
            lv_num.setVisibility(View.VISIBLE);
            if(size< 10){
                lv_num.setBackgroundResource(R.mipmap.unread_message_big_1);
                tv_num.setText(""+size);
            }else if(size>99){
                lv_num.setBackgroundResource(R.mipmap.unread_message_big_3);
                tv_num.setText("99+");

             }else{
                lv_num.setBackgroundResource(R.mipmap.unread_message_big_2);
                tv_num.setText(""+size);
                }
        }
    }

    private void getMessage(){

        // Only the first call in a view builds the query: pages of 20 from sequence 0 in the down
        // direction, with reqFlag set to 1|2|4|8, which is 15, and futureFlags set to 1.
        if (beginMeta == null) {
            beginMeta = new TIMFriendFutureMeta();
            beginMeta.setReqNum(20);
            beginMeta.setPendencySeq(0);
            beginMeta.setDirectionType(TIMPageDirectionType.TIM_PAGE_DIRECTION_DOWN_TYPE);
            reqFlag |=  1L;
            reqFlag |=  4L;
            reqFlag |=  8L;
            reqFlag |=  2L;
            futureFlags |= 1L;
        }
        TIMFriendshipManager.getInstance().getFutureFriends(reqFlag, futureFlags, null, beginMeta, new TIMValueCallBack<TIMGetFriendFutureListSucc>() {
            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onSuccess(TIMGetFriendFutureListSucc timGetFriendFutureListSucc) {
                // Keeps the returned meta, so a later call in this view would continue from where
                // this page ended.
                beginMeta = timGetFriendFutureListSucc.getMeta();
                beginMeta.getPendencyUnReadCnt();
                List<TIMFriendFutureItem> items = timGetFriendFutureListSucc.getItems();
                Log.d(TAG, "pbrook List<TIMFriendFutureItem> items size is " + items.size());
                // Each pending request starts its own profile lookup by IM identifier; the answers
                // can come back in any order, and each one saves on its own.
                for(TIMFriendFutureItem item:items){
                    DBMtadatainfo mtadatainfo = DBMtadatainfo.Select();
                    Call<COMFindusersResponse> call = ApiClient.getApiClient()
                            .findusers(mtadatainfo.practitioner_profile, "", item.getIdentifier(), 1, 1000);
                    call.enqueue(new Callback<COMFindusersResponse>() {
                        @Override
                        public void onResponse(Call<COMFindusersResponse> call, Response<COMFindusersResponse> findusersResponse) {
                            // The tab may have left its screen before the answer came.
                            if (getActivity() == null) {
                                return;
                            }
                            if (findusersResponse.isSuccessful()) {
                                if (findusersResponse.body().success) {
                                    if (findusersResponse.body().collection.size() == 0) {

                                    } else {
                                        // Only an exact single match is stored; zero or several
                                        // matches save nothing, though the badge is still
                                        // recounted.
                                        if (findusersResponse.body().collection.size() == 1) {
                                            final COMFindusersResponse.Collections userinfo = findusersResponse.body().collection.get(0);
                                            SharedPreferences setting = getActivity().getSharedPreferences("login.txt", 0);
                                            String myphone = setting.getString("myphone", "myphone");
                                            // Reuses any existing request row for this user, so a
                                            // repeat updates that row instead of adding a second
                                            // one; its state is set back to pending each time.
                                            DBNewFriend newFriend = DBNewFriend.FindByUserid(myphone, userinfo.practitionerId);

                                            if (newFriend == null) {
                                                newFriend = new DBNewFriend();
                                            }
                                            newFriend.myphone = myphone;
                                            newFriend.state = "待处理";
                                            newFriend.userid = userinfo.practitionerId;
                                            newFriend.name = userinfo.name;
                                            newFriend.phone = userinfo.phoneNumber;
                                            newFriend.sex = "";
                                            newFriend.pic = userinfo.headPhotoUrl;
                                            // Gender code "1" maps to male, and every other value,
                                            // including an empty one, maps to female.
                                            if (userinfo.genderCode.equals("1")) {
                                                newFriend.sex = "男";
                                            } else {
                                                newFriend.sex = "女";
                                            }
                                            newFriend.save();

                                        }
                                    }
                                    // Recounts pending rows after each successful response, so the
                                    // badge grows as lookups finish.
                                    Num();
                                } else {
                                    Toast.makeText(getActivity(), findusersResponse.body().message, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(getActivity(), "网络错误！", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<COMFindusersResponse> call, Throwable throwable) {
                            if (getActivity() == null) {
                                return;
                            }
                            Toast.makeText(getActivity(), "网络错误！", Toast.LENGTH_SHORT).show();
                        }
                    });
                    Log.d(TAG, item.getIdentifier() + ":" + item.getType() + ":" + item.getAddWording());
                }
            }
        });
    }

    /**
     * Makes two passes over the IM friend list. First, each local contact bound to myphone whose
     * userid the server no longer lists is unbound, and its row is kept as a cache. Then each
     * server friend not bound locally is either rebound from such a cached row or fetched over
     * REST and saved. REST answers arrive later, and each successful one calls updateConstacts
     * again while the fragment is attached.
     */
    private void syncConstacts(){

        // sync the friend list from im server
        TIMFriendshipManager.getInstance().getFriendList(new TIMValueCallBack<List<TIMUserProfile>>() {
            @Override
            public void onError(int code, String desc){
                Log.e(TAG, "pbrook getFriendList failed: " + code + " desc");
            }

            @Override
            public void onSuccess(final List<TIMUserProfile> result){
                Log.e(TAG, "pbrook getFriendList from im server ,size is  " + result.size());
                boolean find = false;
                //get constacts from local DB.
                List<DBContactsinfo> contactsinfoList = DBContactsinfo.Selectmyphones(myphone);
                //check the constacts which at local DB whether also at the im server.
                //Unbound the friendship if the constancts not at the IM server.
                for (DBContactsinfo contactsinfo : contactsinfoList) {
                    find = false;
                    for (TIMUserProfile item : result) {
                        // A contact stays bound if its userid matches the identifier of any server
                        // friend; contentEquals compares the characters.
                        if(contactsinfo.userid.contentEquals(item.getIdentifier())){
                            find = true;
                            break;
                        }
                    }

                    if(!find){
                        // Clearing myphone hides the row from Selectmyphones without deleting it,
                        // so the second pass can find it again by searching for an empty myphone.
                        contactsinfo.myphone = "";
                        contactsinfo.save();
                    }
                }

                //check the constacts which at the im server whether also at the local DB
                for(final TIMUserProfile item:result) {
                    Log.d(TAG, "pbrook sync identifier: " + item.getIdentifier() + " nickName: " + item.getNickName() + " remark: " + item.getRemark());
                    //Check the Constact whether bound to the local DB
                    DBContactsinfo contactsinfo = DBContactsinfo.Selectuserid(myphone, item.getIdentifier());

                    if(contactsinfo == null){
                        // If the Contact not at local DB.
                        // check the Contact whether have been cached into local DB.
                        contactsinfo = DBContactsinfo.Selectuserid("", item.getIdentifier());

                        if(contactsinfo != null){
                            //If the Contact already cached into local DB,
                            // bound this Contact into local DB.
                            contactsinfo.myphone = myphone;
                            contactsinfo.save();
                            // A rebound contact already has its profile, so no network lookup is
                            // needed.
                            continue;
                        }

                        // Reads the stored profile metadata that findusers needs; the request has
                        // the same shape as the one in getMessage.
                        DBMtadatainfo mtadatainfo = DBMtadatainfo.Select();
                        Call<COMFindusersResponse> call = ApiClient.getApiClient()
                                .findusers(mtadatainfo.practitioner_profile, "", item.getIdentifier(), 1, 1000);
                        call.enqueue(new Callback<COMFindusersResponse>() {
                            @Override
                            public void onResponse(Call<COMFindusersResponse> call, Response<COMFindusersResponse> findusersResponse) {
                                if (findusersResponse.isSuccessful()) {
                                    if (findusersResponse.body().success) {
                                        if (findusersResponse.body().collection.size() == 0) {

                                        } else {
                                            if (findusersResponse.body().collection.size() == 1) {
                                                final COMFindusersResponse.Collections userinfo = findusersResponse.body().collection.get(0);
                                                CharacterParser.getInstance();
                                                // Looks the user up again by practitionerId because
                                                // an earlier response may already have created the
                                                // row; the fields below then overwrite it rather
                                                // than adding a duplicate.
                                                DBContactsinfo contactsinfo = DBContactsinfo.Selectuserid(myphone, userinfo.practitionerId);
                                                if(contactsinfo == null) {
                                                    //Create a new constact
                                                    contactsinfo = new DBContactsinfo();
                                                }
                                                contactsinfo.myphone = myphone;
                                                contactsinfo.userid = userinfo.practitionerId;
                                                contactsinfo.phone = userinfo.phoneNumber;
                                                contactsinfo.name = userinfo.name;
                                                // New or refreshed contacts start with message and
                                                // singlechat set to "no".
                                                contactsinfo.message = "no";
                                                contactsinfo.singlechat = "no";
                                                contactsinfo.pic = userinfo.headPhotoUrl;
                                                if (userinfo.genderCode.equals("1")) {
                                                    contactsinfo.sex = "男";
                                                } else {
                                                    contactsinfo.sex = "女";
                                                }
                                                // The sort letter comes from the first pinyin head
                                                // character: "#" when there is none or it is not A
                                                // to Z. For example, head chars "wx" give "W" and
                                                // "8a" give "#".
                                                String pinyin = CharacterParser.getPinYinHeadChar(userinfo.name);
                                                String sortString = pinyin.isEmpty() ? "#" : pinyin.substring(0, 1).toUpperCase();

                                                // 正则表达式，判断首字母是否是英文字母
                                                if(sortString.matches("[A-Z]")){
                                                    contactsinfo.sortletters = sortString.toUpperCase();
                                                }else{
                                                    contactsinfo.sortletters = "#";
                                                }
                                                Log.d(TAG, "pbrook added a new firend to DB which name is " + contactsinfo.name);
                                                contactsinfo.save();
                                            }
                                        }
                                    } else if (getActivity() != null) {
                                        Toast.makeText(getActivity(), findusersResponse.body().message, Toast.LENGTH_SHORT).show();
                                    }
                                    // Runs after every successful response while the tab is on its
                                    // screen, so the list and adapter are rebuilt once for each fetched friend.
                                    if (getActivity() != null) updateConstacts();
                                } else if (getActivity() != null) {
                                    Toast.makeText(getActivity(), "网络错误！", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFailure(Call<COMFindusersResponse> call, Throwable throwable) {
                                if (getActivity() == null) {
                                    return;
                                }
                                Toast.makeText(getActivity(), "网络错误！", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
                // Shows the unbinding and rebinding done above; fetched friends refresh it again.
                updateConstacts();
            }
        });

    }

    @Override
    public void loadContactsContent(){
        // Called from onResume; it only starts the async sync, so the list that onResume builds
        // right afterwards shows the DB as it was before this sync's changes land.
        syncConstacts();
    }

    @Override
    public void updateConstacts(){
       // Creates a new list and a new adapter on each call rather than refreshing the old ones, so
       // the view is rebuilt from the DB every time.
       list = new ArrayList<>();
        list.addAll(DBContactsinfo.Selectmyphones(myphone));
        // Keeps the first contact for each phone: the inner loop walks from the end down to i+1
        // and removes later matches. For phones [a, b, a, c], i=0 removes index 2, leaving [a, b,
        // c].
        for (int i = 0; i < list.size(); i++) {
            for (int j = list.size() - 1; j > i; j--) {
                if (list.get(i).phone.equals(list.get(j).phone)) {
                    list.remove(j);
                }
            }
        }
        Log.d(TAG, "pbrook contacts size is " + list.size());
        // 根据a-z进行排序源数据
        Collections.sort(list, pinyinComparator);
        // The adapter gets the current activity as its context; the REST callbacks call this
        // method only while getActivity() is non-null.
        madapter = new ContactsAdapter(getActivity(), list);
        sortListView.setAdapter(madapter);
        // With no contacts, the footer and the dividers are hidden; otherwise the footer shows the
        // total, for example "共12位联系人" for 12 contacts.
        if (list.size() == 0) {
            footViewLayout.setVisibility(View.GONE);
            sortListView.setDividerHeight(0);
        } else {
            footViewLayout.setVisibility(View.VISIBLE);
            sortListView.setDividerHeight(1);
            tv_allcontacts.setText("共" + list.size() + "位联系人");
        }
    }
}
