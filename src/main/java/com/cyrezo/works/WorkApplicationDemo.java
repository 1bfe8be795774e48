/*
 * Builds the same startup configuration as WorkApplication, except that the portal address points
 * at a different host. It acts as its own FdtApplicationListener on top of the chat application
 * base. The four main pages are set in the same order, so MainActivity's result forwarding to
 * index 0 still reaches WorkFragment.
 */
package com.cyrezo.works;

import android.app.Activity;
import android.app.Application;
import android.support.annotation.NonNull;

import cn.com.cyrezo.scSCDT.androidphone.R;

import com.activeandroid.Configuration;
import com.tencent.qcloud.timchat.TIMApplication;
import com.cyrezo.foundation.BaseMainFragment;
import com.cyrezo.foundation.FdtApplicationAgent;
import com.cyrezo.foundation.FdtConfig;
import com.cyrezo.fragment.ContactsFragment;
import com.cyrezo.fragment.MessagesFragment;
import com.cyrezo.fragment.MyFragment;

import java.util.ArrayList;
import java.util.List;

public class WorkApplicationDemo
extends TIMApplication
implements FdtApplicationAgent.FdtApplicationListener {

  @Override
  public void config(FdtConfig config) {
    // Given as a string, so a rename of MainActivity is not caught at compile time.
    config.mainActivity("com.cyrezo.works.MainActivity");
    config.industryCode("SCDT");
    config.packageName("cn.com.cyrezo.scSCDT.androidphone");
    /** 请根据实际地址配置项目地址. */
    config.portalsUrl("http://demo.example/picasso-wan/practitioner-api/v1/portals.json");
    /** 请根据实际情况配置项目图标. */
    config.logoIcon(R.mipmap.hybrid_logo);
    config.splashImage(R.mipmap.hybrid_start_page);
    /** 请填写使用条款内容。 */
    config.termOfUse("　　二手行业app是一款用于二手行业进行实名登记交易的系统。该系统可以采集用户的身份信息，从而实现实名制交易。\n　　用户不得利用本软件发表、 传送、 传播、 存储违反国家法律、 危害国家安全、 祖国统一、 社会稳定的内容,或任何不当的、 侮辱诽谤的、 用暴力的及任何国家法律法规政策的内容,不得伪造虚假身份以误导、 欺骗或利用本软件批量发表、传送、传播广告信息。否则,我司将终止用户的使用权限。本应用最终解释权归示例公司所有。");
    // WorkFragment must stay first, because MainActivity forwards activity results to page 0.
    List<BaseMainFragment> pages = new ArrayList<>(4);
    pages.add(new WorkFragment());
    pages.add(new MessagesFragment());
    pages.add(new ContactsFragment());
    pages.add(new MyFragment());
    config.mainPageList(pages);
  }

  @Override public void onActivityResumed(Activity activity) {}

  /**
   * Leaves the ActiveAndroid builder at its defaults.
   */
  @Override public void configActiveAndroidDatabase(Configuration.Builder builder) {}

  @Override @NonNull public Application application() {
    return this;
  }

  /**
   * Returns this object, so these listener methods are the ones used.
   */
  @Override protected @NonNull FdtApplicationAgent.FdtApplicationListener fdtApplicationListener() {
    return this;
  }
}
