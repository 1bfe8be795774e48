/*
 * Shows a list of DBMpsinfo entries through MPSmessageAdapter, with the message_null layout shown
 * when the list is empty. Long-pressing a row builds a popup with a delete button. The pressed
 * position is kept in selectedPosition so that the delete tap can remove that entry from the
 * adapter's backing list and refresh it.
 */
package com.cyrezo.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.qcloud.timchat.R;
import com.cyrezo.adapter.MPSmessageAdapter;
import com.cyrezo.model.DBMpsinfo;
import com.cyrezo.ty.BaseActivity;

import java.util.ArrayList;

/**
 * 公安部门消息列表，数据为写死的示例
 * 
 */
public class MPSmessageActivity extends BaseActivity {
	ListView listview;
	LinearLayout messageNull;
	MPSmessageAdapter adapter;
	ArrayList<DBMpsinfo> list;
	TextView txt_popu;
	PopupWindow mPopupWindow;
	View popupView;
	/**
	 * Written by the long-press handler and read by the delete button's click handler, linking the
	 * two callbacks.
	 */
	int selectedPosition;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_mps);
		listview = (ListView) findViewById(R.id.mps_message_listview);
		messageNull = (LinearLayout) findViewById(R.id.message_null);
		init();
		
	}
	public void init() {
		setHeaderTitle("公安部门消息");
		setHeaderleftTurnBack("返回");
		
		DBMpsinfo d1=new DBMpsinfo();
		d1.publishertime=1459909646L;
		d1.title="市分区安全消息";
		d1.content="为了防止，这个消息，就是这样描述的哦，不能说明其中舒服卡速度发卡上的开发商快递费，发斯蒂芬。";
		d1.qs="否";
		d1.read="否";
		
		DBMpsinfo d2=new DBMpsinfo();
		d2.publishertime=1459699200L;
		d2.title="省分部治安消息";
		d2.content="爱上的反馈，啥都看\u8985兔哦啊是带你飞vja，爱上对方来\u5580什地方。阿斯蒂芬卡萨丁腐，阿斯蒂芬卡萨丁腐IM率阿萨德。";
		d2.qs="否";
		d2.read="是";
		
		list=new ArrayList<>();
		list.add(d1);
		list.add(d2);
		
		adapter=new MPSmessageAdapter(this, list);
		listview.setAdapter(adapter);
		// Once every entry has been deleted, the messageNull layout is shown in place of the list.
		listview.setEmptyView(messageNull);
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				selectedPosition = position;   //选中项的位置
				popupView = LayoutInflater.from(MPSmessageActivity.this).inflate(R.layout.popu_sc, null);
				// Looked up inside the pressed row's view, so the popup is anchored to that row.
				txt_popu = (TextView) view.findViewById(R.id.txt_popu);
				mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				ImageButton btn_delete = (ImageButton) popupView.findViewById(R.id.btn_delete);
				// A background drawable is set so that setOutsideTouchable lets a touch outside
				// the popup dismiss it.
				mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
				mPopupWindow.setFocusable(true);
				mPopupWindow.setOutsideTouchable(true);
				btn_delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Removes from the same list the adapter was built on, then
						// notifyDataSetChanged redraws the rows.
						list.remove(selectedPosition);
						adapter.notifyDataSetChanged();
						mPopupWindow.dismiss();
					}
				});
				showpopu();
				return true;
			}
		});
	}

	public void showpopu() {
		if (mPopupWindow.isShowing()){
			mPopupWindow.dismiss();
		}else {
			// Offsets the popup by half the screen width and 30 pixels up; e.g. on a
			// 1080-pixel-wide display it appears 540 pixels right of the anchor's left edge.
			mPopupWindow.showAsDropDown(txt_popu, getWindowManager().getDefaultDisplay().getWidth() / 2, -30);
		}
	}

}
