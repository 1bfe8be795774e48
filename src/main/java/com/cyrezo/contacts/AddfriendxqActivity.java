/*
 * Shows one user's profile screen and lets the signed-in user send a friend request, accept a
 * pending one, open a one-to-one chat, or remove the friend. The launching intent carries a user
 * id and a mode number. init uses the mode to fill the header and to load the profile, either from
 * the findusers endpoint or from a stored DBNewFriend row. Button clicks go through onClick, which
 * calls the Tencent friendship manager; once a friendship is confirmed, AddtoContracts fetches the
 * user again and writes a DBContactsinfo row keyed by the owner phone from the login.txt
 * preferences. Deletion goes through a confirmation dialog in showProgress before Deletecontacts
 * removes the friend, its conversation and the local contact row.
 */
package com.cyrezo.contacts;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.TIMAddFriendRequest;
import com.tencent.TIMConversationType;
import com.tencent.TIMDelFriendType;
import com.tencent.TIMFriendAddResponse;
import com.tencent.TIMFriendResponseType;
import com.tencent.TIMFriendResult;
import com.tencent.TIMFriendStatus;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMManager;
import com.tencent.TIMValueCallBack;
import com.tencent.qcloud.timchat.R;
import com.cyrezo.activity.ChatNewActivity;
import com.cyrezo.api.ApiClient;
import com.cyrezo.c2c.UserInfoManagerNew;
import com.cyrezo.custom.ImageLoad.LoadingImgUtil;
import com.cyrezo.custom.contactslist.CharacterParser;
import com.cyrezo.model.COMFindusersResponse;
import com.cyrezo.model.DBContactsinfo;
import com.cyrezo.model.DBMtadatainfo;
import com.cyrezo.model.DBNewFriend;
import com.cyrezo.ty.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddfriendxqActivity extends BaseActivity implements OnClickListener{
	ImageView imgHead;
	TextView tvName;
	ImageView imgSex;
	TextView tvPhone;
	Button btnAdd;
	Button btnChat;
	Button btnDelete;
	LinearLayout lvButtom;
    private Dialog dialog;
	private String userid;
	/**
	 * Entry mode from the intent extra number, or -1 when the extra is absent. onClick reads it
	 * again to decide whether the add button sends a request (modes 1 to 3) or answers one (mode
	 * 4).
	 */
	private int number;
	/**
	 * Owner phone. It is set from the intent in mode 4 and overwritten from the login.txt
	 * preferences when chat or delete is pressed.
	 */
	private String myphone;
	private String phone;
	/**
	 * Pending request row, loaded only in mode 4 and left null otherwise. onClick, the chat intent
	 * and AddtoContracts all test or use it.
	 */
	private DBNewFriend newFriend;
	/**
	 * Holds the row found by the delete button; the chat branch and the delete callback use their
	 * own local lookups instead.
	 */
	private DBContactsinfo contactsinfo;
	private static final String TAG = AddfriendxqActivity.class.getSimpleName();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addfriendxq);
		// initView must run first because init writes into the views it looks up, such as btnAdd
		// and tvName.
		initView();
		init();
	}

	private void initView() {
		imgHead=(ImageView) this.findViewById(R.id.img_head);
		tvName=(TextView) this.findViewById(R.id.tv_name);
		imgSex=(ImageView) this.findViewById(R.id.img_sex);
		tvPhone=(TextView) this.findViewById(R.id.tv_phone);
		btnAdd=(Button) this.findViewById(R.id.btn_add);
		btnChat=(Button) this.findViewById(R.id.btn_chat);
		btnDelete=(Button) this.findViewById(R.id.btn_delete);
        lvButtom=(LinearLayout) this.findViewById(R.id.lv_buttom);

		// Clicks on all three buttons land in this activity's onClick, which tells them apart by
		// view id.
		this.findViewById(R.id.btn_add).setOnClickListener(this);
		this.findViewById(R.id.btn_chat).setOnClickListener(this);
		this.findViewById(R.id.btn_delete).setOnClickListener(this);
	}
/**
 * 1为从消息跳进来
 * 2、3为从添加好友界面搜索后
 * 4为从新的朋友界面点击的
 */
	public void init() {
		// In mode 4 the profile comes from the request row instead, but chat and delete still use
		// this userid.
		userid=getIntent().getStringExtra("userid");
		Log.v("devtrace", ">>>"+userid);
		// With an unknown or missing mode none of the branches run, so only the header title is
		// set and no profile is loaded.
		number=getIntent().getIntExtra("number",-1);
		// Modes 1 to 3 differ only in the back label; each fetches the profile from the server by
		// user id.
		if(number==1){
			setHeaderleftTurnBack("消息");
			UserInfobyUserid(userid);	
		}else if(number==2){
			setHeaderleftTurnBack("添加好友");
			UserInfobyUserid(userid);	
		}else if(number==3){
			setHeaderleftTurnBack("添加好友");
			UserInfobyUserid(userid);	
		}else if(number==4){
			setHeaderleftTurnBack("新的朋友");
			// Mode 4 relabels the add button so that onClick answers the stored request instead of
			// sending one. It fills the views from the local request row without a network call.
			btnAdd.setText("同意添加");
			myphone=getIntent().getStringExtra("myphone");
			phone=getIntent().getStringExtra("phone");
			newFriend=DBNewFriend.Selectmyphone(myphone,phone);
			tvName.setText(newFriend.name);
			tvPhone.setText("电话号码："+newFriend.phone);
			// Stored sex is compared with the same literal that AddtoContracts writes for a gender
			// code of 1; any other value shows the woman icon.
			if(newFriend.sex.equals("男")){
				imgSex.setImageResource(R.mipmap.man);
			}else{
				imgSex.setImageResource(R.mipmap.woman);
			}
			LoadingImgUtil.loadimgAnimateOptionRound(newFriend.pic,imgHead);
		}
		setHeaderTitle("详情");

	}

	/**
	 * setBackground on the add button needs API level 16, which this annotation declares to lint.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void onClick(View view) {
		// Read here for the chat branch; the delete branch opens the same preferences again.
		SharedPreferences login=getSharedPreferences("login.txt", 0);
		if(view.getId()==R.id.btn_add){
			// The request reuses its wording as its remark and is sent as a one-element list for
			// the target userid.
			if(number==2||number==3||number==1){
                String info="请求添加你为好友";
                List<TIMAddFriendRequest> reqList = new ArrayList<TIMAddFriendRequest>();
                TIMAddFriendRequest friend = new TIMAddFriendRequest();
                friend.setAddWording(info);
                friend.setIdentifier(userid);
                friend.setRemark(info);
                friend.setAddrSource("qq");
                reqList.add(friend);
                Log.d(TAG, "devlog start add friend here:"+userid);
                TIMFriendshipManager.getInstance().addFriend(reqList, new TIMValueCallBack<List<TIMFriendResult>>() {
                    @Override
                    public void onError(int code, String desc) {
                        Log.e(TAG, "devlog add friend error:" + code + ":" + desc);
                        Toast.makeText(AddfriendxqActivity.this,"网络错误！",Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(List<TIMFriendResult> result) {
                        Log.d(TAG, "devlog add friend response");
                        // The result list holds one entry per requested identifier, so with a
                        // single request this loop runs once.
                        for(TIMFriendResult resul : result){
                            Log.d(TAG, "devlog add friend  result:"+resul.getIdentifer() + resul.getStatus()   );
                            // A pending request disables and greys out the button, then closes the
                            // screen two seconds later through a handler on the main thread.
                            if(resul.getStatus()== TIMFriendStatus.TIM_ADD_FRIEND_STATUS_PENDING){

                                btnAdd.setText("等待对方确认");
                                btnAdd.setClickable(false);
                                btnAdd.setBackground(getResources().getDrawable(R.drawable.button_noclick));
                                btnAdd.setTextColor(getResources().getColor(R.color.works_btnnowz));
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                },2000);
                            }
                            else if(resul.getStatus()== TIMFriendStatus.TIM_ADD_FRIEND_STATUS_ALREADY_FRIEND||resul.getStatus()== TIMFriendStatus.TIM_FRIEND_STATUS_SUCC){
                                Toast.makeText(AddfriendxqActivity.this,"你们已经是好友！",Toast.LENGTH_SHORT).show();
                                AddtoContracts(resul.getIdentifer());
                                btnAdd.setVisibility(View.GONE);
                                lvButtom.setVisibility(View.VISIBLE);
                            }
                            else{
                                // Any other status is reported as the user never having signed in.
                                Toast.makeText(AddfriendxqActivity.this,"该用户未登录过系统！",Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
			}else if(number==4){
				// Mode 4 accepts the stored request from newFriend.userid and adds the user back
				// in the same call.
				TIMFriendAddResponse res = new TIMFriendAddResponse();
				res.setIdentifier(newFriend.userid);
				res.setRemark("response");
				res.setType(TIMFriendResponseType.AgreeAndAdd);
				TIMFriendshipManager.getInstance().addFriendResponse(res, new TIMValueCallBack<TIMFriendResult>() {
					@Override
					public void onError(int code, String desc) {
						Log.e(TAG, "devlog addFriendResponse error:"+code+":"+desc);
						Toast.makeText(AddfriendxqActivity.this,"网络错误！",Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(TIMFriendResult result) {
						Log.d(TAG, "devlog addFriendResponse succ:" + result.getIdentifer() + ":" + result.getStatus());
                        // The contact list refresh and the local save both use the identifier
                        // returned in the result rather than the userid field.
                        UserInfoManagerNew.getInstance().UpdateContactList(result.getIdentifer());
                        AddtoContracts(result.getIdentifer());
                        btnAdd.setVisibility(View.GONE);
                        lvButtom.setVisibility(View.VISIBLE);
					}
				});
			}
		}else if(view.getId()==R.id.btn_chat){
            // The chat opens only when a local contact row exists for this owner and userid;
            // otherwise a toast is shown and the screen closes.
            myphone=login.getString("myphone","myphone");
            DBContactsinfo contactsinfo=DBContactsinfo.Selectuserid(myphone,userid);
            if(contactsinfo==null){
                Toast.makeText(AddfriendxqActivity.this,"已不是好友!!!",Toast.LENGTH_SHORT).show();
                finish();
            }else {
                Intent intent = new Intent(AddfriendxqActivity.this, ChatNewActivity.class);
                intent.putExtra("chatType", ChatNewActivity.CHATTYPE_C2C);
                intent.putExtra("userName", userid);
                intent.putExtra("myphone", myphone);
                // Prefers the name from the mode 4 request row; in the other modes newFriend is
                // null, so the contact row's name is used.
                intent.putExtra("name", newFriend != null ? newFriend.name : contactsinfo.name);
                startActivity(intent);
                finish();
            }
		}else if(view.getId()==R.id.btn_delete){
            myphone=getSharedPreferences("login.txt", 0).getString("myphone", "myphone");
            // Kept in the field rather than a local; the confirmation dialog then decides whether
            // Deletecontacts runs.
            contactsinfo= DBContactsinfo.Selectuserid(myphone,userid);
            if(contactsinfo==null){
                Toast.makeText(AddfriendxqActivity.this,"已不是好友!!!",Toast.LENGTH_SHORT).show();
                finish();
            }else {
                showProgress(AddfriendxqActivity.this);
            }
		}
	}

	/**
	 * 根据userid，获取用户信息并显示
	 *
	 * @param userid ：用户id
	 */
	private void UserInfobyUserid(String userid) {
		DBMtadatainfo mtadatainfo= DBMtadatainfo.Select();
		// Asks for page 1 with a size of 1000, filtered by the userid argument and the profile
		// stored in DBMtadatainfo.
		Call<COMFindusersResponse> call = ApiClient.getApiClient().findusers(mtadatainfo.practitioner_profile,null,userid, 1, 1000);
		call.enqueue(new Callback<COMFindusersResponse>() {
			@Override
			public void onResponse(Call<COMFindusersResponse> call, Response<COMFindusersResponse> findusersResponse) {
				// HTTP failures and transport errors close the screen, while a body with success
				// set to false only shows the server message and keeps the screen open.
				if (findusersResponse.isSuccessful()) {
					if (findusersResponse.body().success) {
						if (findusersResponse.body().collection.size() != 0) {
							// Views are filled only when exactly one match comes back; zero or
							// several matches leave them as laid out.
							if (findusersResponse.body().collection.size() == 1) {
								COMFindusersResponse.Collections userinfo = findusersResponse.body().collection.get(0);
								String pic=userinfo.headPhotoUrl;
								LoadingImgUtil.loadimgAnimateOptionRound(pic,imgHead);
								tvName.setText(userinfo.name);
								tvPhone.setText("电话号码："+userinfo.phoneNumber);
								// Gender code 1 means the man icon; every other code shows the
								// woman icon.
								if(userinfo.genderCode.equals("1")){
									imgSex.setImageResource(R.mipmap.man);
								}else{
									imgSex.setImageResource(R.mipmap.woman);
								}

							}
						}

					} else {
						Toast.makeText(AddfriendxqActivity.this, findusersResponse.body().message, Toast.LENGTH_SHORT).show();

					}
				} else {
					Toast.makeText(AddfriendxqActivity.this, "网络错误！", Toast.LENGTH_SHORT).show();
					finish();
				}
			}

			@Override
			public void onFailure(Call<COMFindusersResponse> call, Throwable throwable) {
				Toast.makeText(AddfriendxqActivity.this, "网络错误！", Toast.LENGTH_SHORT).show();
				finish();
			}
		});
	}

    /**
     * Builds a full-screen modal confirmation from dialog_base that closes only through its two
     * buttons, because outside touches and back are disabled. The instance is kept in the dialog
     * field so the button listeners, created before it, can dismiss it when clicked.
     */
    public void showProgress(final Context context) {
        View viewdialog = getLayoutInflater().inflate(R.layout.dialog_base, null);
        Button dialogBtSure= (Button) viewdialog.findViewById(R.id.dialog_bt_sure);
        TextView dialogTitlename= (TextView) viewdialog.findViewById(R.id.dialog_titlename);
        TextView dialogTips= (TextView) viewdialog.findViewById(R.id.dialog_tips);
        ImageView dialogBgimg= (ImageView) viewdialog.findViewById(R.id.dialog_bgimg);
        Button dialogBtCl= (Button) viewdialog.findViewById(R.id.dialog_bt_cl);
        dialogBtCl.setVisibility(View.VISIBLE);
        dialogBgimg.setBackgroundResource(R.mipmap.ask);
        dialogTitlename.setText("确定删除好友吗?");
        dialogTitlename.setTextColor(getResources().getColor(R.color.dialog_tss));
        dialogTips.setText("删除后数据将全部清空");
        dialogBtCl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(viewdialog, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialogBtSure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismiss comes before Deletecontacts, which may finish the activity from its
                // callback.
                dialog.dismiss();
                Deletecontacts();
            }
        });
        dialog.show();
    }

    /**
     * Clears the local C2C conversation and messages first, then asks the server to remove the
     * friendship on both sides. The screen closes whether that call fails or succeeds.
     */
    private void Deletecontacts() {
        Log.d(TAG, "delete friend"+userid);
        TIMManager.getInstance().deleteConversationAndLocalMsgs(TIMConversationType.C2C,userid);
        List<TIMAddFriendRequest> list = new ArrayList<TIMAddFriendRequest>();
        TIMAddFriendRequest req = new TIMAddFriendRequest();
        req.setIdentifier(userid);
        list.add(req);
        TIMFriendshipManager.getInstance().delFriend( TIMDelFriendType.TIM_FRIEND_DEL_BOTH, list, new TIMValueCallBack<List<TIMFriendResult>>() {
            @Override
            public void onError(int i, String s) {
                Log.e(TAG, "delFriend error:"+i+":"+s);
                finish();
            }
            @Override
            public void onSuccess(List<TIMFriendResult>  timFriendResults) {
                Log.d(TAG, "delFriend succ" );
                // The conversation is deleted again after the server confirms; its boolean result
                // is only logged.
                boolean result = TIMManager.getInstance().deleteConversation(TIMConversationType.C2C, userid);
                Log.d(TAG, "delete conversition result:" + result  );
                SharedPreferences login=getSharedPreferences("login.txt", 0);
                myphone=login.getString("myphone","myphone");
                // A fresh lookup is made here instead of reusing the contactsinfo field, and the
                // row is deleted only if one still exists.
                DBContactsinfo contactsinfo=DBContactsinfo.Selectuserid(myphone,userid);
                if(contactsinfo==null){
                    Toast.makeText(AddfriendxqActivity.this,"已不是好友!!!",Toast.LENGTH_SHORT).show();
                    finish();
                }else {
                    contactsinfo.delete();
                    finish();
                }

            }
        });

    }

    /**
     * 根据userid，获取用户信息并保存到联系人
     *
     * @param userid ：用户id
     */
    private void AddtoContracts(String userid) {
        DBMtadatainfo mtadatainfo= DBMtadatainfo.Select();
        // Repeats the findusers request used by UserInfobyUserid, but saves the single match as a
        // contact instead of showing it. It never closes the screen on failure.
        Call<COMFindusersResponse> call = ApiClient.getApiClient().findusers(mtadatainfo.practitioner_profile,null,userid, 1, 1000);
        call.enqueue(new Callback<COMFindusersResponse>() {
            @Override
            public void onResponse(Call<COMFindusersResponse> call, Response<COMFindusersResponse> findusersResponse) {
                if (findusersResponse.isSuccessful()) {
                    if (findusersResponse.body().success) {
                        if (findusersResponse.body().collection.size() != 0) {
                            if (findusersResponse.body().collection.size() == 1) {
                                COMFindusersResponse.Collections userinfo = findusersResponse.body().collection.get(0);
						        	CharacterParser characterParser=CharacterParser.getInstance();
									SharedPreferences login=getSharedPreferences("login.txt", 0);
									String myphone=login.getString("myphone","myphone");
									// Looks up the contact first under the current owner phone,
									// then with a blank owner phone, and creates a new row only
									// when both miss. Every field is then overwritten, so a reused
									// row ends up owned by myphone.
									DBContactsinfo contactsinfo=DBContactsinfo.Selectuserid(myphone,userinfo.practitionerId);
									if(contactsinfo==null){
										contactsinfo=DBContactsinfo.Selectuserid("",userinfo.practitionerId);
									}
								if(contactsinfo==null){
									contactsinfo=new DBContactsinfo();
								}
									contactsinfo.myphone=myphone;
									contactsinfo.userid=userinfo.practitionerId;
									contactsinfo.phone=userinfo.phoneNumber;
									contactsinfo.name=userinfo.name;
                                    // Both flags start as the string no for the saved contact.
                                    contactsinfo.message="no";
                                    contactsinfo.singlechat="no";
									contactsinfo.pic=userinfo.headPhotoUrl;
									if(userinfo.genderCode.equals("1")){
										contactsinfo.sex="男";
									}else{
										contactsinfo.sex="女";
									}
									// The sort letter is the upper-cased first character of the
									// name's spelling from CharacterParser; an empty spelling, or
									// a first character outside A to Z, gives #. For example, a
									// spelling starting with z gives Z, and one starting with 7
									// gives #.
									String pinyin = characterParser.getSelling(userinfo.name);
									String sortString = pinyin.isEmpty() ? "#" : pinyin.substring(0, 1).toUpperCase();
									if (sortString.matches("[A-Z]")) {
										contactsinfo.sortletters = sortString.toUpperCase();
									} else {
										contactsinfo.sortletters = "#";
									}
                                    Log.d(TAG, "devlog added a new firend to DB which name is "+contactsinfo.name);
            				        // save writes the row whether it was found or newly created.
            				        contactsinfo.save();
									// Marks the handled friend request as added so it is stored
									// with that state; modes 1 to 3 have none.
									if(newFriend!=null){
										newFriend.state="已添加";
										newFriend.save();
									}

                            }
                        }
                    } else {
                        Toast.makeText(AddfriendxqActivity.this, findusersResponse.body().message, Toast.LENGTH_SHORT).show();

                    }
                } else {
                    // Errors here only show a toast and keep the screen open, since the friendship
                    // step that triggered this save has already succeeded.
                    Toast.makeText(AddfriendxqActivity.this, "网络错误！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<COMFindusersResponse> call, Throwable throwable) {
                Toast.makeText(AddfriendxqActivity.this, "网络错误！", Toast.LENGTH_SHORT).show();
            }
        });
    }

}
