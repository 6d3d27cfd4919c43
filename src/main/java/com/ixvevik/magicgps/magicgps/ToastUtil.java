/*
 * Shows Android toasts and turns AMap error codes into readable messages that also go to the log.
 * showShortToast reuses one static toast and cancels it with a delayed Runnable on a static
 * Handler. showerror maps each known code to a message by throwing and catching an AMapException.
 * Its catch block shows that message in a toast and passes it to logError, which writes a framed
 * block through print to Log.i under TAG.
 */
package com.ixvevik.magicgps.magicgps;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.core.AMapException;

public class ToastUtil {

    static final String BOARD_CHAR = "|";

    static final String LINE_CHAR = "=";

    /**
     * Width in characters of each framed log line, border characters included.
     */
    static final int LENGTH = 80;

    /**
     * Built once in the static block below as LENGTH copies of LINE_CHAR, i.e. 80 "=" characters,
     * and used as the frame's top and bottom rule.
     */
    static String LINE = null;

    public static final String TAG = "AMAP_ERROR";

    static {
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < LENGTH; i++) {
            builder.append(LINE_CHAR);
        }

        LINE = builder.toString();
    }


    private static Toast mToast;
    /**
     * The no-argument Handler binds to the Looper of the thread that first loads this class, so it
     * must be loaded on a thread that has one.
     */
    private static Handler mHandler = new Handler();
    private static Runnable r = new Runnable() {
        public void run() {

            // Clearing mToast here makes the next showShortToast build a fresh toast instead of
            // reusing the cancelled one.
            if (mToast != null) {
                mToast.cancel();
                mToast = null;
            }

        }
    };

    /**
     * Keeps a single shared toast. If one exists, its pending cancel is dropped and its text set to
     * msg. Every call queues a cancel 1000 ms later. The new TextView is attached only when a new
     * toast is created.
     */
    public static void showShortToast(Context context, String msg) {
        TextView textView = new TextView(context);
        textView.setText(msg);
        textView.setBackgroundColor(Color.BLACK);
        textView.setPadding(10, 10, 10, 10);
        // Reuse path: dropping the pending cancel before posting a new one keeps only one
        // scheduled cancel at a time.
        if (mToast != null) {
            mHandler.removeCallbacks(r);
            ((TextView) mToast.getView()).setText(msg);
        } else {
            mToast = new Toast(context);
            mToast.setDuration(Toast.LENGTH_SHORT);
            // 设置Gravity，显示的位置
            mToast.setGravity(Gravity.BOTTOM, 0, 150);
            mToast.setView(textView);
        }
        mHandler.postDelayed(r, 1000);
        mToast.show();
    }

    /**
     * Long-duration toast with no shared state, so repeated calls queue separate toasts.
     */
    public static void show(Context context, String info) {
        Toast.makeText(context, info, Toast.LENGTH_LONG).show();
    }

    /**
     * The int is passed to Toast.makeText as a string resource id, not shown as a number.
     */
    public static void show(Context context, int info) {
        Toast.makeText(context, info, Toast.LENGTH_LONG).show();
    }

    public static void showerror(Context context, int rCode) {
        String error;
        try {
            // Each listed code only sets its message and throws, so every known code takes the
            // catch path below. For example, 1802 shows "socket 连接超时 - SocketTimeoutException" in
            // a toast and logs that text with code 1802.
            switch (rCode) {
                case 1001:
                    error = "用户签名未通过";
                    throw new AMapException(error);
                case 1002:
                    error = "用户key不正确或过期";
                    throw new AMapException(error);
                case 1003:
                    error = "请求服务不存在";
                    throw new AMapException(error);
                case 1004:
                    error = "访问已超出日访问量";
                    throw new AMapException(error);
                case 1005:
                    error = "用户访问过于频繁";
                    throw new AMapException(error);
                case 1006:
                    error = "用户IP无效";
                    throw new AMapException(error);
                case 1007:
                    error = "用户域名无效";
                    throw new AMapException(error);
                case 1008:
                    error = "用户MD5安全码未通过";
                    throw new AMapException(error);
                case 1009:
                    error = "请求key与绑定平台不符";
                    throw new AMapException(error);
                case 1010:
                    error = "IP访问超限";
                    throw new AMapException(error);
                case 1011:
                    error = "服务不支持https请求";
                    throw new AMapException(error);
                case 1012:
                    error = "权限不足，服务请求被拒绝";
                    throw new AMapException(error);
                case 1013:
                    error = "开发者删除了key，key被删除后无法正常使用";
                    throw new AMapException(error);

                case 1100:
                    error = "请求服务响应错误";
                    throw new AMapException(error);
                case 1101:
                    error = "引擎返回数据异常";
                    throw new AMapException(error);
                case 1102:
                    error = "服务端请求链接超时";
                    throw new AMapException(error);
                case 1103:
                    error = "读取服务结果超时";
                    throw new AMapException(error);
                case 1200:
                    error = "请求参数非法";
                    throw new AMapException(error);
                case 1201:
                    error = "缺少必填参数";
                    throw new AMapException(error);
                case 1202:
                    error = "请求协议非法";
                    throw new AMapException(error);
                case 1203:
                    error = "其他未知错误";
                    throw new AMapException(error);
                case 1800:
                    error = "没有对应的错误";
                    throw new AMapException(error);
                case 1801:
                    error = "协议解析错误 - ProtocolException";
                    throw new AMapException(error);
                case 1802:
                    error = "socket 连接超时 - SocketTimeoutException";
                    throw new AMapException(error);
                case 1803:
                    error = "url异常 - MalformedURLException";
                    throw new AMapException(error);
                case 1804:
                    error = "未知主机 - UnKnowHostException";
                    throw new AMapException(error);
                case 1806:
                    error = "http或socket连接失败 - ConnectionException";
                    throw new AMapException(error);
                case 1900:
                    error = "未知错误";
                    throw new AMapException(error);
                case 1901:
                    error = "无效的参数 - IllegalArgumentException";
                    throw new AMapException(error);
                case 1902:
                    error = "IO 操作异常 - IOException";
                    throw new AMapException(error);
                case 1903:
                    error = "空指针异常 - NullPointException";
                    throw new AMapException(error);

                case 2000:
                    error = "tableID格式不正确不存在";
                    throw new AMapException(error);
                case 2001:
                    error = "ID不存在";
                    throw new AMapException(error);
                case 2002:
                    error = "服务器维护中";
                    throw new AMapException(error);
                case 2003:
                    error = "key对应的tableID不存在";
                    throw new AMapException(error);

                case 2100:
                    error = "找不到对应的userid信息,请检查您提供的userid是否存在";
                    throw new AMapException(error);
                case 2101:
                    error = "App key未开通“附近”功能,请注册附近KEY";
                    throw new AMapException(error);
                case 2200:
                    error = "已开启自动上传";
                    throw new AMapException(error);
                case 2201:
                    error = "USERID非法";
                    throw new AMapException(error);
                case 2202:
                    error = "NearbyInfo对象为空";
                    throw new AMapException(error);
                case 2203:
                    error = "两次单次上传的间隔低于7秒";
                    throw new AMapException(error);
                case 2204:
                    error = "Point为空，或与前次上传的相同";
                    throw new AMapException(error);
                case 3000:
                    error = "规划点（包括起点、终点、途经点）不在中国陆地范围内";
                    throw new AMapException(error);
                case 3001:
                    error = "规划点（起点、终点、途经点）附近搜不到路";
                    throw new AMapException(error);
                case 3002:
                    error = "路线计算失败，通常是由于道路连通关系导致";
                    throw new AMapException(error);
                case 3003:
                    error = "起点终点距离过长";
                    throw new AMapException(error);
                case 4000:
                    error = "短串分享认证失败";
                    throw new AMapException(error);
                case 4001:
                    error = "短串请求失败";
                    throw new AMapException(error);
                // Unlisted codes such as 1805 or 5000 show the raw code with a fixed prefix and
                // log a fixed query-failure message.
                default:
                    Toast.makeText(context, "错误码：" + rCode, Toast.LENGTH_LONG).show();
                    logError("查询失败", rCode);
                    break;
            }
        } catch (Exception e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
            logError(e.getMessage(), rCode);
        }

    }

    /**
     * Writes the block line by line through print, between full-width rules, with the message and
     * code in the middle. Every line goes to Log.i under TAG.
     */
    private static void logError(String info, int errorCode) {
        print(LINE);
        print("                                   错误信息                                     ");
        print(LINE);
        print(info);
        print("错误码: " + errorCode);
        print("                                                                               ");
        print("如果需要更多信息，请根据错误码到以下地址进行查询");
        print("  http://lbs.amap.com/api/android-sdk/guide/map-tools/error-code/");
        print("如若仍无法解决问题，请将全部log信息提交到工单系统，多谢合作");
        print(LINE);
    }

    /**
     * Frames message between BOARD_CHAR borders, padding it to LENGTH characters. A 10-character
     * message gets "|" + message + 68 spaces + "|". Longer text is split into 78-character pieces:
     * the first piece is printed framed, and the method recurses on the rest. A 100-character
     * message gives one full line and then a line holding 22 characters plus 56 spaces. A message
     * of exactly 78 characters takes the split branch, so it is followed by an all-blank framed
     * line.
     */
    private static void printLog(String message) {

        if (message.length() < (LENGTH - 2)) {
            StringBuilder builder = new StringBuilder();
            builder.append(BOARD_CHAR).append(message);
            for (int i = 0; i < (LENGTH - 2 - message.length()); i++) {
                builder.append(" ");
            }
            builder.append(BOARD_CHAR);
            print(builder.toString());
        } else {
            String sub = message.substring(0, LENGTH - 2);
            print(BOARD_CHAR + sub + BOARD_CHAR);
            printLog(message.substring(LENGTH - 2));
        }
    }

    /**
     * Sends a log line under TAG at info level.
     */
    private static void print(String message) {
        Log.i(TAG, message);
    }
}
