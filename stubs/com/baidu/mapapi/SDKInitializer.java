// Stand-in for the Baidu map SDK's initializer (com.baidu.mapapi.SDKInitializer), which no registry
// serves. The map is drawn by the plain stand-in MapView, so there is no engine to start.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
    }
}
