/*
 * Searches the user's locally stored contacts as the user types, and opens the chosen contact's
 * detail screen. Each change that leaves the field non-empty calls Search, which reloads the
 * contacts for the "myphone" extra from DBContactsinfo and keeps names that contain the typed text
 * or whose CharacterParser.getSelling form starts with it. Search then hands that result to the
 * adapter. filterDateList holds the rows passed to the adapter, so the item-click handler reads
 * from it by position. lvClicks is the no-match panel and lvClick the results panel; tapping
 * either one only hides the keyboard.
 */
package com.cyrezo.contacts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.qcloud.timchat.R;
import com.cyrezo.activity.MyBaseActivity;
import com.cyrezo.adapter.SearchNameAdapter;
import com.cyrezo.custom.contactslist.CharacterParser;
import com.cyrezo.model.DBContactsinfo;

import java.util.ArrayList;

public class SearchlocalActivity extends MyBaseActivity implements View.OnClickListener{


    EditText etPhone;
    ImageButton imgWzxx;
    TextView tvCancel;
    LinearLayout lvClick;
    LinearLayout lvClicks;
    ListView searchlocallistview;

    private SearchNameAdapter madapter;
    /**
     * Holds the rows reloaded from the database on each search; it is also the list the adapter is
     * first built with.
     */
    private ArrayList<DBContactsinfo> list;
    /**
     * Holds the rows last passed to updateListView; item clicks index into it, so it has to stay
     * the same list the adapter is showing.
     */
    private ArrayList<DBContactsinfo> filterDateList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchlocal);


        initView();
        Editmonitor();
        list = new ArrayList<>();
        madapter = new SearchNameAdapter(this, list);
        searchlocallistview.setAdapter(madapter);
        searchlocallistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Opens the detail screen for the tapped row with number 5, the row's phone and
                // the caller's myphone extra; finish closes this search screen, so Back from the
                // details does not return to it.
                Intent xq = new Intent(SearchlocalActivity.this,ContactsxqActivity.class);
                xq.putExtra("number",5);
                xq.putExtra("phone",filterDateList.get(i).phone);
                xq.putExtra("myphone",getIntent().getStringExtra("myphone"));
                startActivity(xq);
                finish();
            }
        });
    }
    private void initView() {
        etPhone=(EditText)findViewById(R.id.et_phone);
        imgWzxx=(ImageButton)findViewById(R.id.img_wzxx);
        tvCancel=(TextView)findViewById(R.id.tv_cancel);
        lvClick=(LinearLayout)findViewById(R.id.lv_click);
        lvClicks=(LinearLayout)findViewById(R.id.lv_clicks);
        searchlocallistview=(ListView)findViewById(R.id.searchlocallistview);
        findViewById(R.id.img_wzxx).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.lv_click).setOnClickListener(this);
        findViewById(R.id.lv_clicks).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.img_wzxx){
            etPhone.setText("");
            imgWzxx.setVisibility(View.GONE);
        }else if (v.getId()==R.id.tv_cancel){
            Hidekeyboard();
            finish();
        }else if (v.getId()==R.id.lv_click){
            Hidekeyboard();
        }else if (v.getId()==R.id.lv_clicks){
            Hidekeyboard();
        }
    }

    /**
     * 监听EditText文字改变
     */
    public void Editmonitor() {
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field hides the clear button and both result panels without calling
                // Search.
                if (s.length() == 0) {
                    imgWzxx.setVisibility(View.GONE);
                    lvClicks.setVisibility(View.GONE);
                    lvClick.setVisibility(View.GONE);
                } else {
                    imgWzxx.setVisibility(View.VISIBLE);
                    Search();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 关闭输入键盘
     */
    public void Hidekeyboard() {
        InputMethodManager imms = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imms.hideSoftInputFromWindow(etPhone.getWindowToken(), 0);
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     */
    public void Search() {
        CharacterParser characterParser;

        characterParser = CharacterParser.getInstance();// 汉字转换成拼音的类
        // The list is refilled on every call, so each keystroke queries the contacts for the
        // myphone extra again rather than narrowing the previous result.
        list.clear();
        list.addAll(DBContactsinfo.Selectmyphones(getIntent().getStringExtra("myphone")));

        filterDateList = new ArrayList<>();
        if (TextUtils.isEmpty(etPhone.getText().toString())) {
            filterDateList = list;
        } else {
            filterDateList.clear();
            for (DBContactsinfo sortModel : list) {
                String name = sortModel.name;
                // Both tests are case-sensitive, and a name passes if either holds: for input
                // "zh", a name containing "zh" anywhere is kept, and so is a name whose getSelling
                // form begins with "zh" even when the name itself lacks those letters.
                if (name.indexOf(etPhone.getText().toString()) != -1 || characterParser.getSelling(name).
                        startsWith(etPhone.getText().toString())) {
                    filterDateList.add(sortModel);
                }
            }
        }
        madapter.updateListView(filterDateList);
        // With no matches lvClicks is shown and lvClick hidden; with any match it is the other way
        // round.
        if (filterDateList.size()==0){
            lvClicks.setVisibility(View.VISIBLE);
            lvClick.setVisibility(View.GONE);
        }else {
            lvClicks.setVisibility(View.GONE);
            lvClick.setVisibility(View.VISIBLE);
        }
    }

}
