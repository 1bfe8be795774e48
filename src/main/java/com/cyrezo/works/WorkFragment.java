/*
 * Cordova page that loads a fixed home address and passes activity results to its
 * cordovaInterface.
 */
package com.cyrezo.works;

import android.content.Intent;

import com.cyrezo.works.base.CordovaFragment;

/** * Description: 工作页面 */
public class WorkFragment extends CordovaFragment {

  @Override
  protected String url() {
    return "http://portal.example/museum-lan-webapp-source/public/assets/governance/v1/home_index.html";
  }

  /**
   * Reached through MainActivity, because this is page 0.
   */
  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    cordovaInterface.onActivityResult(requestCode, resultCode, data);
  }
}
