/*
 * Holds app-wide settings in one lazily created shared instance reached through config(). Each
 * setting has a setter and a getter of the same name, and most getters substitute a built-in
 * default when the value is unset: a null or empty string, a zero resource id, or an empty list.
 * Settings that name classes are stored as strings only after Class.forName succeeds and a subtype
 * check passes. Their getters turn the names back into classes or new instances by reflection,
 * falling back to a default or null on failure. The metadata object is built once and cached, so
 * its class name must be set before the first metadata() call.
 */
package com.cyrezo.foundation;

import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.cyrezo.model.DBWoinfo;
import com.cyrezo.utils.Constant;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 *                   The single instance class of the global Config
 */

public class FdtConfig {

    /**
     * The getter returns this live list and fills it with four default tab icons when it is empty.
     * A non-empty setter argument replaces it outright without clearing the old list.
     */
    private List<Integer> mainBottomNavIconsNormal = new ArrayList<>(4);

    private List<Integer> mainBottomNavIconsSelected = new ArrayList<>(4);

    /**
     * Has no defaults: its getter returns this list as is, so it stays empty until a non-empty
     * list is set.
     */
    private List<BaseMainFragment> mainPageList = new ArrayList<>(4);

    private List<String> mainPageTitleList = new ArrayList<>(4);

    /**
     * The outer null test skips locking once the instance exists. The inner test stops two threads
     * that both saw null from each building an instance.
     */
    public static FdtConfig config() {
        if (sConfig == null) {
            synchronized (FdtConfig.class) {
                if (sConfig == null) {
                    sConfig = new FdtConfig();
                }
            }
        }
        return sConfig;
    }


    /**
     * Stores the name only if the class loads and is a BaseMainFragment subtype. An unknown name
     * prints a stack trace and a non-subtype is ignored silently; in both cases the previous value
     * is kept.
     */
    @Deprecated
    public void workFragment(String workFragment) {
        try {
            Class<?> pageClass = Class.forName(workFragment);
            if (BaseMainFragment.class.isAssignableFrom(pageClass)) {
                workFragmentClass = workFragment;
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh instance on every call through the public no-argument constructor. An unset
     * name gives null, and any reflection failure (missing class or constructor, an abstract
     * class, a throwing constructor) is printed and also gives null.
     */
    @Deprecated
    public BaseMainFragment workFragment() {
        BaseMainFragment page;
        if (TextUtils.isEmpty(FdtConfig.config().workFragmentClass)) {
            page = null;
        } else {
            try {
                Class<?> pageClass = Class.forName(FdtConfig.config().workFragmentClass);
                Constructor<?> pageConstructor = pageClass.getConstructor();
                page = (BaseMainFragment) pageConstructor.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
                page = null;
            }
        }
        return page;
    }

    /**
     * Same load and subtype checks as workFragment(String), for the news page class name.
     */
    @Deprecated
    public void newsFragment(String newsFragment) {
        try {
            Class<?> pageClass = Class.forName(newsFragment);
            if (BaseMainFragment.class.isAssignableFrom(pageClass)) {
                newsFragmentClass = newsFragment;
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same per-call reflective construction as workFragment(), with null on an unset name or any
     * failure.
     */
    @Deprecated
    public BaseMainFragment newsFragment() {
        BaseMainFragment page;
        if (TextUtils.isEmpty(FdtConfig.config().newsFragmentClass)) {
            page = null;
        } else {
            try {
                Class<?> pageClass = Class.forName(FdtConfig.config().newsFragmentClass);
                Constructor<?> pageConstructor = pageClass.getConstructor();
                page = (BaseMainFragment) pageConstructor.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
                page = null;
            }
        }
        return page;
    }

    /**
     * Same load and subtype checks as workFragment(String), for the me page class name.
     */
    @Deprecated
    public void meFragment(String meFragment) {
        try {
            Class<?> pageClass = Class.forName(meFragment);
            if (BaseMainFragment.class.isAssignableFrom(pageClass)) {
                meFragmentClass = meFragment;
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same per-call reflective construction as workFragment(), with null on an unset name or any
     * failure.
     */
    @Deprecated
    public BaseMainFragment meFragment() {
        BaseMainFragment page;
        if (TextUtils.isEmpty(FdtConfig.config().meFragmentClass)) {
            page = null;
        } else {
            try {
                Class<?> pageClass = Class.forName(FdtConfig.config().meFragmentClass);
                Constructor<?> pageConstructor = pageClass.getConstructor();
                page = (BaseMainFragment) pageConstructor.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
                page = null;
            }
        }
        return page;
    }

    public void industryCode(String industryCode) {
        this.industryCode = industryCode;
    }

    public String industryCode() {
        // Null or empty counts as unset and falls back to Constant.Industry_code.
        return TextUtils.isEmpty(config().industryCode) ? Constant.Industry_code : config().industryCode;
    }

    public void packageName(String packageName) {
        this.appPackageName = packageName;
    }

    public String packageName() {
        // The fallback is composed from fixed text around Constant.Industry_code rather than
        // industryCode(), so a configured industry code does not change it.
        return TextUtils.isEmpty(config().appPackageName) ? "cn.com.cyrezo.sc" + Constant.Industry_code + ".androidphone" : config().appPackageName;
    }

    public void portalsUrl(String portalsUrl) {
        this.portalsUrl = portalsUrl;
    }

    public String portalsUrl() {
        // Null or empty falls back to the built-in portal list URL.
        return TextUtils.isEmpty(config().portalsUrl) ? "http://portal.example/picasso-wan/practitioner-api/v1/portals.json" : config().portalsUrl;
    }

    /**
     * Kept only when the class loads and extends AppCompatActivity; otherwise the earlier value
     * stays.
     */
    public void mainActivity(String mainActivity) {
        try {
            Class<?> mainActivityClass = Class.forName(mainActivity);
            if (AppCompatActivity.class.isAssignableFrom(mainActivityClass)) {
                this.mainActivityClass = mainActivity;
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Class.forName(null) throws NullPointerException, so an unset name lands in the same catch as
     * an unknown one and yields DefaultMainActivity.
     */
    public Class mainActivity() {
        Class c;
        try {
            c = Class.forName(mainActivityClass);
        } catch (ClassNotFoundException | NullPointerException e) {
            e.printStackTrace();
            c = DefaultMainActivity.class;
        }
        return c;
    }

    /**
     * Only affects the result if called before metadata() first builds and caches its object.
     */
    public void metadata(String dbWoinfo) {
        try {
            Class<?> metadata = Class.forName(dbWoinfo);
            if (DBWoinfo.class.isAssignableFrom(metadata)) {
                this.metadataClass = dbWoinfo;
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the object once and caches it, so later calls, including ones after metadata(String),
     * return the same instance. An unset name or any reflection failure caches a DefaultDBWoinfo
     * instead, so every path returns a non-null object.
     */
    public DBWoinfo metadata() {
        DBWoinfo dbWoinfo;
        if (this.metadata != null) {
            dbWoinfo = this.metadata;
        } else {
            if (TextUtils.isEmpty(FdtConfig.config().metadataClass)) {
                this.metadata = new DefaultDBWoinfo();
                dbWoinfo = this.metadata;
            } else {
                try {
                    Class<?> metadataType = Class.forName(FdtConfig.config().metadataClass);
                    Constructor<?> metadataConstructor = metadataType.getConstructor();
                    this.metadata = (DBWoinfo) metadataConstructor.newInstance();
                    dbWoinfo = this.metadata;
                } catch (Exception e) {
                    e.printStackTrace();
                    this.metadata = new DefaultDBWoinfo();
                    dbWoinfo = this.metadata;
                }
            }
        }
        return dbWoinfo;
    }

    /**
     * For this and the other resource-id settings below, zero means unset, and the getter then
     * returns the packaged tab bar resource. Setting 0 restores the default.
     */
    @Deprecated
    public void mainWorkPageIconNormal(@DrawableRes int icon) {
        workIconNormal = icon;
    }

    @Deprecated
    @DrawableRes
    public int mainWorkPageIconNormal() {
        // Before any setter call workIconNormal is 0, so R.mipmap.tabbar_work_normal is returned.
        return workIconNormal == 0 ? R.mipmap.tabbar_work_normal : workIconNormal;
    }

    @Deprecated
    public void mainWorkPageIconSelected(@DrawableRes int icon) {
        workIconSelected = icon;
    }

    @Deprecated
    @DrawableRes
    public int mainWorkPageIconSelected() {
        return workIconSelected == 0 ? R.mipmap.tabbar_work_selected : workIconSelected;
    }

    @Deprecated
    public void mainNewsPageIconNormal(@DrawableRes int icon) {
        newsIconNormal = icon;
    }

    @Deprecated
    @DrawableRes
    public int mainNewsPageIconNormal() {
        return newsIconNormal == 0 ? R.mipmap.tabbar_message_normal : newsIconNormal;
    }

    @Deprecated
    public void mainNewsPageIconSelected(@DrawableRes int icon) {
        newsIconSelected = icon;
    }

    @Deprecated
    @DrawableRes
    public int mainNewsPageIconSelected() {
        return newsIconSelected == 0 ? R.mipmap.tabbar_message_selected : newsIconSelected;
    }

    @Deprecated
    public void mainContactsPageIconNormal(@DrawableRes int icon) {
        contactsIconNormal = icon;
    }

    @Deprecated
    @DrawableRes
    public int mainContactsPageIconNormal() {
        return contactsIconNormal == 0 ? R.mipmap.tabbar_contact_normal : contactsIconNormal;
    }

    @Deprecated
    public void mainContactsPageIconSelected(@DrawableRes int icon) {
        contactsIconSelected = icon;
    }

    @Deprecated
    @DrawableRes
    public int mainContactsPageIconSelected() {
        return contactsIconSelected == 0 ? R.mipmap.tabbar_contact_selected : contactsIconSelected;
    }

    @Deprecated
    public void mainMePageIconNormal(@DrawableRes int icon) {
        meIconNormal = icon;
    }

    @Deprecated
    @DrawableRes
    public int mainMePageIconNormal() {
        return meIconNormal == 0 ? R.mipmap.tabbar_me_normal : meIconNormal;
    }

    @Deprecated
    public void mainMePageIconSelected(@DrawableRes int icon) {
        meIconSelected = icon;
    }

    @Deprecated
    @DrawableRes
    public int mainMePageIconSelected() {
        return meIconSelected == 0 ? R.mipmap.tabbar_me_selected : meIconSelected;
    }

    /**
     * Same zero-means-default rule, here for color resources.
     */
    @Deprecated
    public void mainBottomTextColorNormal(@ColorRes int normalColor) {
        textColorNormal = normalColor;
    }

    @Deprecated
    @ColorRes
    public int mainBottomTextColorNormal() {
        // Returns R.color.main_tabarwznor while textColorNormal is still 0.
        return textColorNormal == 0 ? R.color.main_tabarwznor : textColorNormal;
    }

    @Deprecated
    public void mainBottomTextColorSelected(@ColorRes int selectedColor) {
        textColorSelected = selectedColor;
    }

    @Deprecated
    @ColorRes
    public int mainBottomTextColorSelected() {
        return textColorSelected == 0 ? R.color.main_tabarwzset : textColorSelected;
    }

    /**
     * Zero leaves the packaged R.mipmap.logo in effect.
     */
    public void logoIcon(@DrawableRes int icon) {
        logoIcon = icon;
    }

    @DrawableRes
    public int logoIcon() {
        return logoIcon == 0 ? R.mipmap.logo : logoIcon;
    }

    /**
     * Zero leaves the packaged R.mipmap.start_page in effect.
     */
    public void splashImage(@DrawableRes int icon) {
        splashImage = icon;
    }

    @DrawableRes
    public int splashImage() {
        return splashImage == 0 ? R.mipmap.start_page : splashImage;
    }

    public void termOfUse(String termOfUse) {
        this.termOfUse = termOfUse;
    }

    /**
     * No fallback: returns null until a value is set.
     */
    public String termOfUse() {
        return termOfUse;
    }

    /**
     * No fallback: returns null until a value is set.
     */
    public String uploadPositionTrackingUrl() {
        return uploadPositionTrackingUrl;
    }

    public void uploadPositionTrackingUrl(String uploadPositionTrackingUrl) {
        this.uploadPositionTrackingUrl = uploadPositionTrackingUrl;
    }


    /**
     * Null or empty is ignored, so the getter's default filling cannot be bypassed this way. The
     * caller's list is stored by reference, so later changes the caller makes to it show through
     * the getter.
     */
    public void mainBottomNavIconsNormal(List<Integer> icons) {
        if (icons == null || icons.size() == 0) return;
        mainBottomNavIconsNormal = icons;
    }

    /**
     * Defaults are appended to the stored list itself, so a caller-supplied list that was later
     * emptied receives them too.
     */
    public List<Integer> mainBottomNavIconsNormal() {
        if (mainBottomNavIconsNormal.size() == 0) {
            mainBottomNavIconsNormal.add(R.mipmap.tabbar_work_normal);
            mainBottomNavIconsNormal.add(R.mipmap.tabbar_message_normal);
            mainBottomNavIconsNormal.add(R.mipmap.tabbar_contact_normal);
            mainBottomNavIconsNormal.add(R.mipmap.tabbar_me_normal);
        }
        return mainBottomNavIconsNormal;
    }

    public void mainBottomNavIconsSelected(List<Integer> icons) {
        if (icons == null || icons.size() == 0) return;
        mainBottomNavIconsSelected = icons;
    }

    /**
     * Same in-place default filling as mainBottomNavIconsNormal(), using the selected icon
     * variants.
     */
    public List<Integer> mainBottomNavIconsSelected() {
        if (mainBottomNavIconsSelected.size() == 0) {
            mainBottomNavIconsSelected.add(R.mipmap.tabbar_work_selected);
            mainBottomNavIconsSelected.add(R.mipmap.tabbar_message_selected);
            mainBottomNavIconsSelected.add(R.mipmap.tabbar_contact_selected);
            mainBottomNavIconsSelected.add(R.mipmap.tabbar_me_selected);
        }
        return mainBottomNavIconsSelected;
    }

    /**
     * Empties the old list object before replacing it, unless the same list is passed back. Anyone
     * still holding an older list returned earlier will now see it empty.
     */
    public void mainPageList(List<BaseMainFragment> mainPageList) {
        if (mainPageList == null || mainPageList.size() == 0) return;
        if (this.mainPageList != mainPageList) this.mainPageList.clear();
        this.mainPageList = mainPageList;
    }

    /**
     * Returns the live list, which may be empty; changes made through it are seen by every later
     * reader.
     */
    public List<BaseMainFragment> mainPageList() {
        return mainPageList;
    }

    public void mainPageTitleList(List<String> mainPageTitleList) {
        if (mainPageTitleList == null || mainPageTitleList.size() == 0) return;
        if (this.mainPageTitleList != mainPageTitleList) this.mainPageTitleList.clear();
        this.mainPageTitleList = mainPageTitleList;
    }

    /**
     * Four default titles are added in place on the first read that finds the list empty.
     */
    public List<String> mainPageTitleList() {
        if (mainPageTitleList.size() == 0) {
            mainPageTitleList.add("工作");
            mainPageTitleList.add("消息");
            mainPageTitleList.add("联系人");
            mainPageTitleList.add("我");
        }
        return mainPageTitleList;
    }

    /**
     * Null until the first config() call creates it.
     */
    private static FdtConfig sConfig;

    private String industryCode;

    private String appPackageName;

    private String portalsUrl;

    /**
     * May stay null; mainActivity() then falls back to DefaultMainActivity.
     */
    private String mainActivityClass;

    private String metadataClass;

    @Deprecated
    private String workFragmentClass;

    @Deprecated
    @DrawableRes
    private int workIconNormal;

    @Deprecated
    @DrawableRes
    private int workIconSelected;

    @Deprecated
    private String newsFragmentClass;

    @Deprecated
    private String meFragmentClass;

    @Deprecated
    @DrawableRes
    private int newsIconNormal;

    @Deprecated
    @DrawableRes
    private int newsIconSelected;

    @Deprecated
    @DrawableRes
    private int contactsIconNormal;

    @Deprecated
    @DrawableRes
    private int contactsIconSelected;

    @Deprecated
    @DrawableRes
    private int meIconNormal;

    @Deprecated
    @DrawableRes
    private int meIconSelected;

    @Deprecated
    @ColorRes
    private int textColorNormal;

    @Deprecated
    @ColorRes
    private int textColorSelected;

    @DrawableRes
    private int logoIcon;

    @DrawableRes
    private int splashImage;

    private String termOfUse;

    private String uploadPositionTrackingUrl;

    /**
     * Cache filled by metadata(); once non-null, metadataClass is no longer read.
     */
    private DBWoinfo metadata;

}
