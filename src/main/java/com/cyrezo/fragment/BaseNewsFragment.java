/*
 * Base for a news tab fragment: it holds a popup window, a more-button image and a display flag,
 * and declares two hooks that do nothing at this level.
 */
package com.cyrezo.fragment;

import android.widget.ImageView;
import android.widget.PopupWindow;

import com.tencent.TIMMessage;
import com.cyrezo.foundation.BaseMainFragment;

public class BaseNewsFragment extends BaseMainFragment {
    public PopupWindow mPopupWindow;
    public ImageView ivMore;
    /// 是否显示状态
    public boolean show = false;

    public void loadRecentContent() {

    }

    public void ProcessNewMsg(TIMMessage msg) {

    }
}
