/*
 * Binds a list of incoming friend requests, stored as DBNewFriend records, to rows that show an
 * avatar, a name, and either refuse and add buttons or a status label. The view is chosen from
 * each item's state string. Each button sends a reply through TIMFriendshipManager. On success,
 * the reply callback saves the new state to the database record and to the in-memory list. An
 * accepted request also looks up the user's profile through ApiClient and saves it as a
 * DBContactsinfo contact. The list redraws when the reject reply returns, or when the contact
 * lookup succeeds.
 */
package com.cyrezo.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.TIMFriendAddResponse;
import com.tencent.TIMFriendResponseType;
import com.tencent.TIMFriendResult;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMValueCallBack;
import com.tencent.qcloud.timchat.R;
import com.cyrezo.api.ApiClient;
import com.cyrezo.c2c.UserInfoManagerNew;
import com.cyrezo.custom.ImageLoad.LoadingImgUtil;
import com.cyrezo.custom.Internet;
import com.cyrezo.custom.contactslist.CharacterParser;
import com.cyrezo.model.COMFindusersResponse;
import com.cyrezo.model.DBContactsinfo;
import com.cyrezo.model.DBMtadatainfo;
import com.cyrezo.model.DBNewFriend;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Adapter over a caller-owned list: state changes are written straight into that list's items, so
 * the caller sees them too.
 */
public class NewFriendAdapter extends BaseAdapter{

    private static final String TAG = NewFriendAdapter.class.getSimpleName();
    Context mContext=null;
    /**
     * Holds whichever row getView bound last; Alreadyadded, Hasrefused and Hasdeleted draw into
     * it, so they only affect the right row when called from inside getView.
     */
    ViewHolder mHolder = null;
    ArrayList<DBNewFriend> list;
    public NewFriendAdapter(Context context,ArrayList<DBNewFriend> list){
        this.list=list;
        this.mContext=context;
    }
    @Override
    public int getCount() {
        return list == null?0:list.size();
    }
    @Override
    public Object getItem(int position) {
        // With no list this returns an autoboxed Integer 0 rather than a DBNewFriend, so callers
        // must not cast blindly.
        return list == null?0:list.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            // Inflated without a parent; the holder is cached in the view tag so recycled rows
            // skip the findViewById calls.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_newfriend_item,null);
            mHolder = new ViewHolder(convertView);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        LoadingImgUtil.loadimgAnimateOptionRound(list.get(position).pic,mHolder.imgHead);

        mHolder.tvName.setText(list.get(position).name);

        // A pending request shows both action buttons and hides the status label; each other known
        // state hides the buttons and shows a coloured label through a helper.
        if(list.get(position).state.equals("待处理")) {
            mHolder.tvState.setVisibility(View.GONE);
            mHolder.tvRefuse.setVisibility(View.VISIBLE);
            mHolder.tvAdd.setVisibility(View.VISIBLE);
        } else if (list.get(position).state.equals("已添加")) {
            Alreadyadded();
        } else if (list.get(position).state.equals("已拒绝")) {
            Hasrefused();
        } else if (list.get(position).state.equals("已删除")) {
            Hasdeleted();
        }



        // A fresh listener is attached on every bind so it carries the current position; one
        // listener class serves both buttons and branches on the clicked view's id.
        mHolder.tvRefuse.setOnClickListener(new MyItemListener(position));
        mHolder.tvAdd.setOnClickListener(new MyItemListener(position));
        return convertView;
    }

    /**
     * Shows the "added" label in the im_yadd colour; the refused and deleted variants below differ
     * only in text and share the delete_wz colour.
     */
    public void Alreadyadded() {
        mHolder.tvState.setVisibility(View.VISIBLE);
        mHolder.tvRefuse.setVisibility(View.GONE);
        mHolder.tvAdd.setVisibility(View.GONE);

        mHolder.tvState.setText("已添加");
        mHolder.tvState.setTextColor(mContext.getResources().getColor(R.color.im_yadd));
    }

    public void Hasrefused() {
        mHolder.tvState.setVisibility(View.VISIBLE);
        mHolder.tvRefuse.setVisibility(View.GONE);
        mHolder.tvAdd.setVisibility(View.GONE);

        mHolder.tvState.setText("已拒绝");
        mHolder.tvState.setTextColor(mContext.getResources().getColor(R.color.delete_wz));
    }

    public void Hasdeleted() {
        mHolder.tvState.setVisibility(View.VISIBLE);
        mHolder.tvRefuse.setVisibility(View.GONE);
        mHolder.tvAdd.setVisibility(View.GONE);

        mHolder.tvState.setText("已删除");
        mHolder.tvState.setTextColor(mContext.getResources().getColor(R.color.delete_wz));
    }

    /**
     * Fetches the accepted user's profile by id and saves or updates the matching local contact.
     * Only a successful reply with exactly one match is stored; zero or several matches, an
     * unsuccessful body, and network failure all leave the database untouched.
     */
    private void AddtoContracts(String userid) {
        final DBMtadatainfo dbMtadatainfo = DBMtadatainfo.Select();
        Call<COMFindusersResponse> call = ApiClient.getApiClient().findusers(dbMtadatainfo.practitioner_profile, null, userid, 1,1000);
        call.enqueue(new Callback<COMFindusersResponse>() {
            @Override
            public void onResponse(Call<COMFindusersResponse> call, Response<COMFindusersResponse> findusersResponse) {
                if (findusersResponse.isSuccessful()) {
                    if(findusersResponse.body().success) {
                        if(findusersResponse.body().collection.size()!=0) {
                            if(findusersResponse.body().collection.size()==1) {
                                COMFindusersResponse.Collections userinfo=findusersResponse.body().collection.get(0);

                                CharacterParser characterParser = CharacterParser.getInstance();
                                // The current account's phone comes from the "login.txt"
                                // preferences; if it was never stored, the literal default
                                // "myphone" is used as the owner key.
                                SharedPreferences login = mContext.getSharedPreferences("login.txt", Context.MODE_PRIVATE);
                                String myphone = login.getString("myphone", "myphone");
                                // Reuses an existing contact row when possible: first one owned by
                                // this account, then one stored with an empty owner, and only then
                                // a new record. This keeps a user from being stored twice.
                                DBContactsinfo dbContactsinfo = DBContactsinfo.Selectuserid(myphone, userinfo.practitionerId);
                                if (dbContactsinfo == null) {
                                    dbContactsinfo = DBContactsinfo.Selectuserid("", userinfo.practitionerId);
                                }
                                if (dbContactsinfo == null) {
                                    dbContactsinfo = new DBContactsinfo();
                                }
                                dbContactsinfo.myphone=myphone;
                                dbContactsinfo.userid = userinfo.practitionerId;
                                dbContactsinfo.phone = userinfo.phoneNumber;
                                dbContactsinfo.name = userinfo.name;
                                // A new contact starts with both message flags set to "no".
                                dbContactsinfo.message = "no";
                                dbContactsinfo.singlechat = "no";
                                dbContactsinfo.pic = userinfo.headPhotoUrl;
                                // Only genderCode "1" maps to 男; every other code, including an
                                // empty one, becomes 女.
                                if (userinfo.genderCode.equals("1")) {
                                    dbContactsinfo.sex = "男";
                                } else {
                                    dbContactsinfo.sex = "女";
                                }

                                String pinyin = characterParser.getSelling(userinfo.name);
                                // The index letter is the first pinyin character upper-cased, e.g.
                                // a name whose pinyin starts with "zhang" gives "Z". An empty
                                // pinyin, or a first character outside A–Z such as a digit, gives
                                // "#".
                                String sortString = pinyin.isEmpty() ? "#" : pinyin.substring(0, 1).toUpperCase();

                                if (sortString.matches("[A-Z]")) {
                                    dbContactsinfo.sortletters = sortString.toUpperCase();
                                } else {
                                    dbContactsinfo.sortletters = "#";
                                }

                                Log.d(TAG, "devone added a new firend to DB which name is "+dbContactsinfo.name);
                                dbContactsinfo.save();
                                // Redraws the list so the row shows the "added" state that the
                                // accept callback set before calling this method.
                                notifyDataSetChanged();
                            }
                        }
                    }
                }

            }

            @Override
            public void onFailure(Call<COMFindusersResponse> call, Throwable t) {
            }
        });
    }

    /**
     * Caches the five child views of list_newfriend_item so each bind avoids repeated lookups.
     */
    static class ViewHolder {
        ImageView imgHead;
        TextView tvName, tvRefuse, tvAdd, tvState;

        ViewHolder(View view) {
            imgHead = (ImageView) view.findViewById(R.id.img_head);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvRefuse = (TextView) view.findViewById(R.id.tv_refuse);
            tvAdd = (TextView) view.findViewById(R.id.tv_add);
            tvState = (TextView) view.findViewById(R.id.tv_state);
        }
    }


    /**
     * Click handler for one row's refuse and add buttons; p is the row position at bind time and
     * indexes list in every callback.
     */
    class MyItemListener implements View.OnClickListener{
        int p;
        public MyItemListener(int p){
            this.p=p;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tv_refuse) {
                // Re-reads the persisted request by owner phone and requester phone, so the reply
                // uses its userid and the later save updates that record.
                final DBNewFriend refuseNewFriend =DBNewFriend.FindByPhone(list.get(p).myphone,list.get(p).phone);

                TIMFriendAddResponse refuseresponse=new TIMFriendAddResponse();
                refuseresponse.setIdentifier(refuseNewFriend.userid);
                refuseresponse.setRemark("response");
                // A Reject reply. On success the callback refreshes the IM contact list, persists
                // "已拒绝", mirrors it in the list item and redraws.
                refuseresponse.setType(TIMFriendResponseType.Reject);

                TIMFriendshipManager.getInstance().addFriendResponse(refuseresponse, new TIMValueCallBack<TIMFriendResult>() {//回调
                    @Override
                    public void onError(int code,String desc) {
                        //错误码code和错误描述desc，可用于定位请求失败原因
                        Log.e(TAG, "addFriendResponse error:" + code + ":" + desc);
                    }

                    @Override
                    public void onSuccess(TIMFriendResult result) {
                        Log.d(TAG, "addFriendResponse succ:" + result.getIdentifer() + ":" + result.getStatus());
                        UserInfoManagerNew.getInstance().UpdateContactList(result.getIdentifer());
                        refuseNewFriend.state="已拒绝";
                        refuseNewFriend.save();
                        list.get(p).state="已拒绝";
                        notifyDataSetChanged();
                    }
                });
                // Redraws at once; the row still shows the pending buttons until onSuccess changes
                // its state.
                notifyDataSetChanged();
            } else if (v.getId() == R.id.tv_add) {
                final DBNewFriend addNewFriend =DBNewFriend.FindByPhone(list.get(p).myphone,list.get(p).phone);

                TIMFriendAddResponse agreeresponse=new TIMFriendAddResponse();
                agreeresponse.setIdentifier(addNewFriend.userid);
                agreeresponse.setRemark("response");
                // An AgreeAndAdd reply. On success the state is persisted and mirrored, then
                // AddtoContracts saves the contact and redraws the list.
                agreeresponse.setType(TIMFriendResponseType.AgreeAndAdd);

                TIMFriendshipManager.getInstance().addFriendResponse(agreeresponse, new TIMValueCallBack<TIMFriendResult>() {//回调
                    @Override
                    public void onError(int code,String desc) {
                        //错误码code和错误描述desc，可用于定位请求失败原因
                        Log.e(TAG, "addFriendResponse error:" + code + ":" + desc);
                    }

                    @Override
                    public void onSuccess(TIMFriendResult result) {
                        Log.d(TAG, "addFriendResponse succ:" + result.getIdentifer() + ":" + result.getStatus());
                        UserInfoManagerNew.getInstance().UpdateContactList(result.getIdentifer());

                        addNewFriend.state="已添加";
                        addNewFriend.save();
                        list.get(p).state="已添加";
                        AddtoContracts(result.getIdentifer());
                    }
                });
            }
            // Runs after the request has already been issued, for either button, and only warns
            // the user; the SDK call is not held back when offline.
            if (!Internet.getInstance().isOpenNetwork(mContext)){
                Toast.makeText(mContext,"无可用网络，请检查网络！",Toast.LENGTH_SHORT).show();
            }
        }
    }

}
