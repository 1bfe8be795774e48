/*
 * Base class for screens built on IMActivity: each instance registers itself with ExitApplication
 * when created, and subclasses get helpers for a shared header and for a modal message dialog. The
 * header helpers look up fixed view ids in the subclass's layout, so they work only after
 * setContentView and only on layouts that contain those ids. showProgress builds its dialog from
 * dialog_base, fills it according to a numeric kind, and keeps it in the dialog field so the
 * button listeners can close it.
 */
package com.cyrezo.ty;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qcloud.timchat.R;
import com.cyrezo.activity.IMActivity;
import com.cyrezo.custom.ExitApplication;

/*
* 基类
* */
public class BaseActivity extends IMActivity{
    /**
     * Latest dialog built by showProgress. Listeners read this field when clicked, so a later call
     * replaces the dialog they close.
     */
    private Dialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitApplication.getInstance().addActivity(this);
    }
    /**
     * 设置标题
     * @param title
     */
    protected void setHeaderTitle(String title){
        // The lookup result is used without a null check, so the layout has to contain
        // mainheader_title. A Button also passes the TextView check.
        View master_title = findViewById(R.id.mainheader_title);
        master_title.setVisibility(View.VISIBLE);
        if(master_title instanceof TextView) {
            TextView tv = (TextView) master_title;
            tv.setText(title);
        }
    }
    /**
     * 设置返回键
     * 设置文字
     * @param title
     */
    protected void setHeaderleftTurnBack(String title){
        View mainheader_leftimg = findViewById(R.id.mainheader_leftimg);
        mainheader_leftimg.setVisibility(View.VISIBLE);
        if(mainheader_leftimg instanceof Button) {
            Button bt = (Button) mainheader_leftimg;
            bt.setText(title);
            // The button closes this activity through headeronclick.
            bt.setOnClickListener(headeronclick);
        }

    }
    /**
     * 设置返回键文字大小
     * @param size
     */
    protected void setHeaderleftTurnBackWZ(int size){
        View mainheader_leftimg = findViewById(R.id.mainheader_leftimg);
        mainheader_leftimg.setVisibility(View.VISIBLE);
        if(mainheader_leftimg instanceof Button) {
            Button bt = (Button) mainheader_leftimg;
            // Size is in scaled pixels: 16 gives 16sp. Only the text size changes; no click
            // listener is attached here.
            bt.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }

    }
    /**
     * 点击事件
     */
    OnClickListener headeronclick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            BaseActivity.this.finish();
        }
    };
    /*
    * 自定义提示框
    * */

    public void  showProgress(final Activity context, final int i, String message) {
        // 得到整个View
        LayoutInflater inflater = LayoutInflater.from(context);
        // With a null parent, the root's layout parameters come from the setContentView call
        // below.
        View view = inflater.inflate(R.layout.dialog_base, null);

        Button dialogBtSure= (Button) view.findViewById(R.id.dialog_bt_sure);

        // Kind 1 shows the layout as designed, and 2 to 5 set the icon, title and tips; only kind
        // 4 shows the message argument. Any other number leaves the fetched title, tips and image
        // unchanged.
        if(i==1){

        }else {
            TextView dialogTitlename= (TextView) view.findViewById(R.id.dialog_titlename);
            TextView dialogTips= (TextView) view.findViewById(R.id.dialog_tips);
            ImageView dialogBgimg= (ImageView) view.findViewById(R.id.dialog_bgimg);
            if(i==2){
                Button dialogBtCl= (Button) view.findViewById(R.id.dialog_bt_cl);
                dialogBtCl.setText("重新绑定");
                dialogBtCl.setVisibility(View.VISIBLE);
                dialogBgimg.setBackgroundResource(R.mipmap.error);
                dialogTitlename.setText("验证信息错误!");
                dialogTitlename.setTextColor(context.getResources().getColor(R.color.btn_nomorlbg));
                dialogTips.setText("手机号码与绑定的身份信息不符，请检查");

            }else if(i==3){

                final Button dialogBtCl= (Button) view.findViewById(R.id.dialog_bt_cl);
                dialogBtCl.setVisibility(View.VISIBLE);
                dialogBgimg.setBackgroundResource(R.mipmap.ask);
                dialogTitlename.setText("确定返回吗?");
                dialogTitlename.setTextColor(context.getResources().getColor(R.color.btn_nomorlbg));
                dialogTips.setText("返回后所填数据将全部清空");
                // The second button acts as cancel: it closes the dialog and leaves the activity
                // open.
                dialogBtCl.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

            }else if(i==4){

                dialogBgimg.setBackgroundResource(R.mipmap.error);
                dialogTitlename.setText("信息提交失败!");
                dialogTitlename.setTextColor(context.getResources().getColor(R.color.btn_nomorlbg));
                dialogTips.setText(message);
            }else if(i==5){
                final  Button dialogBtCl= (Button) view.findViewById(R.id.dialog_bt_cl);
                dialogBtCl.setText("继续登记");
                dialogBtCl.setVisibility(View.VISIBLE);
                dialogBgimg.setBackgroundResource(R.mipmap.success);
                dialogTitlename.setText("验证提交成功");
                dialogTitlename.setTextColor(context.getResources().getColor(R.color.btns_nomorlbg));
                dialogTips.setText("您可以选择继续登记或返回首页");

                dialogBtCl.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }

        }


        dialogBtSure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // For 3 and 5 the confirm button closes the dialog and the calling activity.
                if(i==3 || i==5){
                    dialog.dismiss();
                    context.finish();
                }else {
                    dialog.dismiss();
                }
            }
        });


        // The dialog is created after the listeners are set. This works because they read the
        // field only when clicked, and show comes after the assignment.
        dialog= new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));

        dialog.setCanceledOnTouchOutside(false);
        // Neither back nor touches outside close the dialog, so only its buttons can.
        dialog.setCancelable(false);
        dialog.show();


    }

}
