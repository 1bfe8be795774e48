/*
 * Stand-in for the Tencent AV SDK's voice call screen: as the video one, for an audio-only call.
 */
package com.tencent.avsdk.activity;

public class AudioActivity extends AvActivity {
    @Override
    protected String callDesc() {
        return "[音频电话]";
    }
}
