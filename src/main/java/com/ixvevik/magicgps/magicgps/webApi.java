/*
 * Every public method is one call to post with an action name and its fields. post URL-encodes the
 * values into a form body, sends it to ServerHost/action and returns the body of a 200 reply as
 * UTF-8 text. Any other status and any exception become text starting with error, so callers never
 * see an exception and must tell success from failure by the text alone. getALipayStr differs from
 * the rest in taking the key and name from SystemSetting instead of from its arguments.
 */
package com.ixvevik.magicgps.magicgps;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Client of the app's web API at SystemSetting.ServerHost. Each call posts a form to one action
 * and returns the server's text as it is. A call that fails returns a text that starts with
 * "error" and says why. The calls block, so the screens make them in doInBackground.
 */
public class webApi {

    /** "" when the account was made, else the server's reason. */
    public static String Regist(String key, String phonesn, String username, String pwd) {
        return post("regist", "key", key, "phonesn", phonesn, "username", username, "pwd", pwd);
    }

    /** "" when name and password match, else the server's reason. */
    public static String Login(String key, String username, String pwd) {
        return post("login", "key", key, "username", username, "pwd", pwd);
    }

    /** "" when the old password matched and the new one is set, else the server's reason. */
    public static String ModiPwd(String key, String username, String oldpwd, String newpwd) {
        return post("modipwd", "key", key, "username", username, "oldpwd", oldpwd, "newpwd", newpwd);
    }

    /** The packages on sale, a JSON array. */
    public static String getProducts(String key, String username) {
        return post("products", "key", key, "username", username);
    }

    /** The user's orders, a JSON array. */
    public static String getBuyList(String key, String username) {
        return post("buylist", "key", key, "username", username);
    }

    /** The order string that Alipay's PayTask takes, for the logged-in user and this product. */
    public static String getALipayStr(int productid) {
        return post("alipay", "key", SystemSetting.Userkey, "username", SystemSetting.UserName,
                "productid", String.valueOf(productid));
    }

    /** params are name, value, name, value... */
    private static String post(String action, String... params) {
        try {
            StringBuilder body = new StringBuilder();
            // Steps over name-value pairs; only values are encoded, so ("key", "a b", "pwd",
            // "x&y") gives key=a+b&pwd=x%26y.
            for (int i = 0; i < params.length; i += 2) {
                if (i > 0) body.append('&');
                body.append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
            }
            // ServerHost must already be set; LoginActivity fills it at start, and the tests point
            // it at their local server.
            HttpURLConnection conn = (HttpURLConnection) new URL(SystemSetting.ServerHost + "/" + action).openConnection();
            // 10 s to connect and 30 s to read, in milliseconds; a timeout surfaces as error text
            // from the catch.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "error: HTTP " + conn.getResponseCode();
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                text.write(buf, 0, n);
            }
            in.close();
            // Returned untrimmed, so an empty body is the exact success signal that the screens
            // compare with "".
            return text.toString("UTF-8");
        } catch (Exception e) {
            return "error: " + e;
        }
    }
}
