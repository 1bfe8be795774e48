package com.cyrezo.custom;

import android.content.Context;
import android.widget.Toast;

import com.google.gson.Gson;
import com.cyrezo.model.COMNormalsResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import retrofit2.Response;

/**
 * Reads a server error body and shows the message it carries.
 */
public class OutputStream {
    private static OutputStream instance;

    private OutputStream() {
    }

    public static synchronized OutputStream getInstance() {
        if (instance == null) {
            instance = new OutputStream();
        }
        return instance;
    }

    /** Reads the whole stream as UTF-8 text. */
    public String Stream(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = is.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        is.close();
        return out.toString("UTF-8");
    }

    /**
     * Shows the message of a failed response: for codes 400 to 500 the error body's message, else
     * (or when the body cannot be read) a network message; tag "login" words it for the login.
     */
    public void Fail(Response<?> response, Context context, String tag) {
        String fallback = "login".equals(tag) ? "登录失败，请检查网络设置" : "请检查网络连接~";
        int code = response.code();
        if (code >= 400 && code <= 500) {
            try {
                String data = Stream(response.errorBody().byteStream());
                COMNormalsResponse mode = new Gson().fromJson(data, COMNormalsResponse.class);
                Toast.makeText(context, "" + mode.message, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Toast.makeText(context, fallback, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        } else {
            Toast.makeText(context, fallback, Toast.LENGTH_SHORT).show();
        }
    }
}
