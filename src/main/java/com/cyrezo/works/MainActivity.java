/*
 * Hosts the main screen on top of the ID-card scanner base activity and lets other parts of the
 * app steer it through broadcasts. A receiver registered in onCreate and removed in onDestroy
 * starts or stops NFC listening and shows or hides the bottom navigation bar. A successful scan
 * result is rebroadcast to the plugin action inside this app's package. Activity results are
 * passed on to the first configured main page.
 */
package com.cyrezo.works;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.com.cyrezo.scSCDT.androidphone.R;

import com.cyrezo.foundation.FdtConfig;
import com.cyrezo.works.base.BaseIDCardScannerActivity;
import com.cyrezo.works.model.WebDataModel;

public class MainActivity extends BaseIDCardScannerActivity {

  /**
   * Kept registered and handled, so any sender still using these action strings keeps working.
   */
  @Deprecated public static final String RECEIVER_ACTION_START_NFC_LISTENER = "start_nfc_listener";
  @Deprecated public static final String RECEIVER_ACTION_STOP_NFC_LISTENER = "stop_nfc_listener";

  public static final String RECEIVER_ACTION_SHOW_BOTTOM_NAVIGATION_BAR = "show_bottom_navigation_bar";
  public static final String RECEIVER_ACTION_HIDE_BOTTOM_NAVIGATION_BAR = "hide_bottom_navigation_bar";

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(RECEIVER_ACTION_START_NFC_LISTENER);
    intentFilter.addAction(RECEIVER_ACTION_STOP_NFC_LISTENER);
    intentFilter.addAction(RECEIVER_ACTION_SHOW_BOTTOM_NAVIGATION_BAR);
    intentFilter.addAction(RECEIVER_ACTION_HIDE_BOTTOM_NAVIGATION_BAR);
    // The receiver field is set when the object is built, so it already exists here; onDestroy
    // unregisters this same instance, and the two calls must stay paired.
    registerReceiver(receiver, intentFilter);
  }

  @Override public void onDestroy() {
    super.onDestroy();

    unregisterReceiver(receiver);
  }

  /**
   * Returning null supplies no phone input field to the base scanner.
   */
  @Override protected EditText telephone() {
    return null;
  }

  @Override protected EditText identity() {
    return null;
  }

  /**
   * setPackage limits delivery to receivers in this app; the parsed model travels under the extra
   * key "plugin_extra_info".
   */
  @Override protected void success(WebDataModel model) {
    //解析成功
    //发送解析结果广播
    sendBroadcast(new Intent("com.cyrezo.works.plugin.KeepAlivePlugin").setPackage(getPackageName()).putExtra("plugin_extra_info", model));
  }

  /**
   * Each action is compared in turn; an action matching none of the four is ignored.
   */
  private BroadcastReceiver receiver = new BroadcastReceiver() {
    @Override public void onReceive(Context context, Intent intent) {
      if(intent.getAction().equals(RECEIVER_ACTION_START_NFC_LISTENER)) {
        startNFC_Listener();
      } else if(intent.getAction().equals(RECEIVER_ACTION_STOP_NFC_LISTENER)) {
        stopNFC_Listener();
      } else if(intent.getAction().equals(RECEIVER_ACTION_SHOW_BOTTOM_NAVIGATION_BAR)) {
        findViewById(R.id.fdt_gts_bottom_nav).setVisibility(View.VISIBLE);
      } else if(intent.getAction().equals(RECEIVER_ACTION_HIDE_BOTTOM_NAVIGATION_BAR)) {
        // GONE rather than INVISIBLE also frees the bar's space in the layout.
        findViewById(R.id.fdt_gts_bottom_nav).setVisibility(View.GONE);
      }
    }
  };

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    //其目的就是为了让这个 event 传导到 WorkFragment.java 中的 cordovaInterface 中去
    FdtConfig.config().mainPageList().get(0).onActivityResult(requestCode, resultCode, data);
  }
}
