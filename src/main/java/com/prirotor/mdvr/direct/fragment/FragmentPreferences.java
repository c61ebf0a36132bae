/*
 * Shows the device's settings web page in a WebView and relays channel data between that page and
 * the app. On creation it logs into the device web server with the app's stored credentials when
 * the authority level is 1 or 2, and shows a permission-denied panel for any other level. The page
 * calls setIPCData through the "Android" bridge. That call stores the IPC entries in IPCManager,
 * keeps the redev list plus a placeholder list of the same size, and opens IPCSwitchActivity. When
 * that activity returns, onActivityResult calls sendData2Web, which rearranges the redev entries
 * by channel and pushes the JSON back into the page. The chrome and view clients drive a progress
 * panel and replace failed loads with a generated error page in which the password is masked.
 */
package com.prirotor.mdvr.direct.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.herocms.mdvr.direct.R;
import com.garritix.video.view.BaseBiz;
import com.garritix.video.view.IPCEntity;
import com.garritix.video.view.IPCManager;
import com.prirotor.mdvr.direct.IPCSwitchActivity;
import com.prirotor.mdvr.direct.MyApp;
import com.prirotor.mdvr.direct.OnFragmentInteractionListener;
import com.prirotor.mdvr.direct.entity.RedEVEntity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * 设备设置
 */
public class FragmentPreferences extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String TAG = "FragmentPreferences";
    /**
     * Gates every Log.d call in the class; it is static but not final, so it can be switched off
     * at runtime.
     */
    private static boolean DEBUG = true;
    /**
     * onActivityResult acts only on this code, which marks the return from IPCSwitchActivity.
     */
    private static final int REQUEST_CODE = 9999;

    public static String URL = "file:///android_asset/ipc_test.html";

    private String mParam1;
    private String mParam2;
    private WebView mWebView;
    private OnFragmentInteractionListener mListener;
    private ProgressBar mPreferencesSeekBar;
    private TextView mPreferencesTextView;
    private LinearLayout mPreferencesLinearLayout;
    private LinearLayout mPermissionDeniedFrameLayout;

    /**
     * Filled by setIPCData with one blank RedEVEntity per source entry; sendData2Web then
     * overwrites slots by current channel. Null until setIPCData has run.
     */
    private ArrayList<RedEVEntity> mRedevCloneList;
    /**
     * The redev list as the page sent it, read by original channel index in sendData2Web. Null
     * until setIPCData has run.
     */
    private ArrayList<RedEVEntity> mRedevSrcList;
    //json解析类
    private Gson gson = new Gson();

    /**
     * 使用此工厂方法创建FragmentPreferences的新实例
     * 参数：
     *
     * @param param1
     * @param param2
     * @return A new instance of fragment FragmentPreferences.
     */
    public static FragmentPreferences newInstance(String param1, String param2) {
        FragmentPreferences fragment = new FragmentPreferences();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the plain constructor instead of
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.support.v4.app.Fragment#onCreateView(android.view.
     * LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View v = inflater.inflate(R.layout.device_preferences, container,
                false);
        mPreferencesLinearLayout = (LinearLayout) v.findViewById(R.id.preferences_linearlayout);
        mPreferencesTextView = (TextView) v.findViewById(R.id.preferences_percentage_textview);
        mPreferencesSeekBar = (ProgressBar) v.findViewById(R.id.preferences_seekbar);
        // The progress panel starts visible; MyWebChromeClient hides it once progress reaches 100.
        mPreferencesLinearLayout.setVisibility(View.VISIBLE);
        mPermissionDeniedFrameLayout = (LinearLayout) v.findViewById(R.id.permission_denied_framelayout);
        mWebView = (WebView) v.findViewById(R.id.device_preference_webview);
        mWebView.setDrawingCacheEnabled(true);
        mWebView.setDrawingCacheBackgroundColor(android.R.color.transparent);
        mWebView.buildDrawingCache();
        WebSettings mWebSetting = mWebView.getSettings();
        //开启JavaScript
        mWebSetting.setJavaScriptEnabled(true);
        //支持放大缩小
        mWebSetting.setSupportZoom(true);
        mWebSetting.setBuiltInZoomControls(true);
        //支持viewport
        mWebSetting.setUseWideViewPort(true);
        //布局算法
        mWebSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        //是否需要概览模式
        mWebSetting.setLoadWithOverviewMode(true);
        //设置编码
        mWebSetting.setDefaultTextEncodingName("utf-8");
        //设置背景透明
        mWebView.setBackgroundColor(0);
        // The clients are installed before loadUrl so the first load already reports progress and
        // errors through them.
        mWebView.setWebChromeClient(new MyWebChromeClient());
        mWebView.setWebViewClient(new MyWebViewClient());
        MyApp application = (MyApp) getActivity().getApplication();
        // "1" is used only when there is no activity; otherwise the language code comes from the
        // web_language string resource.
        String language = "1";
        if (getActivity() != null) {
            language = getActivity().getResources().getString(R.string.web_language);
        }
        int authority = application.getAuth();
        // Only levels 1 and 2 load the page. For example, level 0 or 3 goes to the else branch and
        // sees only the denied panel.
        if (authority == 2 || authority == 1) {
            mWebView.loadUrl("http://" + application.getIp() + ":"
                    + BaseBiz.getWebPort()
                    + "/logincheck.rsp?username="
                    + Uri.encode(application.getUserName()) + "&userpwd="
                    + Uri.encode(application.getPassword())
                    + "&url=/WAP/mobileTelephone_left.rsp"
                    + "&language=" + language);
        } else {
            // Hides both the WebView and the progress panel so that only the denied message
            // remains.
            mPermissionDeniedFrameLayout.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.GONE);
            mPreferencesLinearLayout.setVisibility(View.GONE);
        }
        //注册供javascript调用的android方法
        mWebView.addJavascriptInterface(new WebAppInterface(getActivity()), "Android");
        return v;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.support.v4.app.Fragment#onAttach(android.app.Activity)
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A failed cast is rethrown with a message naming the activity, so a host that does
            // not implement the listener fails at attach time.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.support.v4.app.Fragment#onDetach()
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the listener and WebView keeps the detached fragment from holding the activity
        // or its views. MyWebViewClient checks for the null WebView.
        mListener = null;
        mWebView = null;

        try {
            // Sets the support Fragment's private mChildFragmentManager field to null by
            // reflection. If the field is absent or inaccessible, detach ends in a
            // RuntimeException.
            Field childFragmentManager = Fragment.class
                    .getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 此接口必须由托管此片段的活动来实现
     * 允许信息传递到
     * 活动和任何other片段。
     *
     * @param resId
     */
    public void onButtonPressed(int resId) {
        // After onDetach the listener is null and the call is ignored.
        if (mListener != null) {
            mListener.onFragmentInteraction(resId);
        }
    }

    /**
     * 打开IPC通道切换界面
     */
    public void showIPCSwitchDialog() {
        Intent intent = new Intent(getActivity(), IPCSwitchActivity.class);
        // Started from the fragment rather than the activity so the result comes back to this
        // fragment's onActivityResult with REQUEST_CODE.
        startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * 更新通道顺序并发送数据到web
     */
    public void sendData2Web(final int type) {
        // Requires setIPCData to have filled both lists. Worked example: src [A,B,C] and clone
        // [e,e,e], with IPCs (original 0 → current 2) and (original 2 → current 0), give clone
        // [C,e,A]. Slots that no IPC targets keep their blank entity. Each remove/add pair at the
        // same index keeps the size fixed, so both channels must lie in 0..size-1.
        Collection<IPCEntity> values = IPCManager.queryAll();
        for (IPCEntity ipcEntity : values) {
            int originalChannel = ipcEntity.getOriginalChannel();
            int currentChannel = ipcEntity.getCurrentChannel();
            //修改Redev数据
            RedEVEntity redEVEntitySrc = mRedevSrcList.get(originalChannel);
            mRedevCloneList.remove(currentChannel);
            mRedevCloneList.add(currentChannel, redEVEntitySrc);
        }

        // This local Gson shadows the field; both serialize the same way.
        Gson gson = new Gson();
        final String result = gson.toJson(mRedevCloneList);

        // post runs loadUrl on the WebView's own thread. The JSON is inserted as a JavaScript
        // array literal after the type argument, giving for example receiveDataFromPad(0,[{…},…]).
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl("javascript:receiveDataFromPad(" + type + "," + result + ")");
            }
        });
        if (DEBUG)
            Log.d(TAG, "sendData2Web(void)");
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.support.v4.app.Fragment#onActivityResult(int, int,
     * android.content.Intent)
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (DEBUG)
            Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + ")");
        super.onActivityResult(requestCode, resultCode, data);
        // Any resultCode, including a cancel, sends the data back with type 0.
        switch (requestCode) {
            case REQUEST_CODE:
                sendData2Web(0);
                break;
        }
    }

    /**
     * Non-static inner class, so its methods can reach the fragment's lists and Gson. WebView
     * calls bridge methods on a background thread, not the main thread.
     */
    public class WebAppInterface {
        Context mContext;

        /**
         * 实例化时保留上下文
         */
        WebAppInterface(Context c) {
            mContext = c;
        }

        /**
         * 显示Web设置通道对应的IPC
         *
         * @param redev
         * @param ipc
         */
        @JavascriptInterface
        public void setIPCData(String redev, String ipc) {
            // Logs the raw JSON from the page when DEBUG is on.
            if (DEBUG)
                Log.d(TAG, "setIPCData(" + redev + "," + ipc + ")");

            // Clearing IPCManager first means only the entries from this call remain, not those
            // from a previous one.
            IPCManager.removeAll();
            // The TypeToken tells Gson the generic element type; for a List target Gson builds an
            // ArrayList, which is what allows the assignment.
            ArrayList<IPCEntity> ipcEntities = gson.fromJson(ipc, new TypeToken<List<IPCEntity>>() {
            }.getType());
            Iterator<IPCEntity> iterator = ipcEntities.iterator();
            while (iterator.hasNext()) {
                IPCEntity next = iterator.next();
                if (DEBUG)
                    Log.d(TAG, next.toString());
                IPCManager.addIPC(next);
            }

            // The clone gets exactly one blank per source entry, so both lists have equal length
            // and sendData2Web can remove and add by index.
            mRedevSrcList = new ArrayList<RedEVEntity>();
            mRedevCloneList = new ArrayList<RedEVEntity>();
            mRedevSrcList = gson.fromJson(redev, new TypeToken<List<RedEVEntity>>() {
            }.getType());
            for (RedEVEntity redEVEntity : mRedevSrcList) {
                mRedevCloneList.add(new RedEVEntity());
            }
            // Opens the switch screen; its return through onActivityResult triggers the reply to
            // the page.
            showIPCSwitchDialog();
            if (DEBUG)
                Log.d(TAG, "setIPCData(void)");
        }

        public void setResult(String json) {
        }
    }

    /**
     * 设置网页加载进度条的实现
     */
    private class MyWebChromeClient extends WebChromeClient {
        /*
         * (non-Javadoc)
         *
         * @see android.webkit.WebChromeClient#onProgressChanged(android.webkit.
         * WebView, int)
         */
        public void onProgressChanged(WebView view, int progress) {
            if (DEBUG)
                Log.d(TAG, "onProgressChanged(" + progress + ")");
            // progress runs 0–100 and is mirrored in the bar and the label.
            mPreferencesSeekBar.setProgress(progress);
            mPreferencesTextView.setText(progress + "%");
            // For example, at 45 the panel shows "45%"; at 100 it is hidden.
            if (progress < 100) {
                mPreferencesLinearLayout.setVisibility(View.VISIBLE);
            } else {
                mPreferencesLinearLayout.setVisibility(View.GONE);
            }
            super.onProgressChanged(view, progress);
        }
    }

    /**
     * 处理网页加载及加载错误
     */
    private class MyWebViewClient extends WebViewClient {
        /*
         * (non-Javadoc)
         *
         * @see android.webkit.WebViewClient#shouldOverrideUrlLoading(android.
         * webkit.WebView, java.lang.String)
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The URL is logged with the password masked.
            if (DEBUG)
                Log.d(TAG, "shouldOverrideUrlLoading(" + view + ", " + maskPassword(url) + ")");
            // Keeps navigation inside this WebView instead of handing the link to another app.
            view.loadUrl(url);
            return false;
        }

        /*
         * (non-Javadoc)
         *
         * @see android.webkit.WebViewClient#onReceivedError(android.webkit.
         * WebView, int, java.lang.String, java.lang.String)
         */
        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            // The older four-argument callback, given the numeric error code and failing URL.
            if (DEBUG)
                Log.d(TAG, "onReceivedError(" + view + ", " + errorCode
                        + ",description, " + maskPassword(failingUrl) + ")");
            super.onReceivedError(view, errorCode, description, failingUrl);

            // Codes not listed below keep their number as text; for example, 42 becomes "42".
            String errorInfo = String.valueOf(errorCode);
            switch (errorCode) {
                case ERROR_AUTHENTICATION:
                    errorInfo = "ERROR_AUTHENTICATION";
                    break;
                case ERROR_BAD_URL:
                    errorInfo = "ERROR_BAD_URL";
                    break;
                case ERROR_CONNECT:
                    errorInfo = "ERROR_CONNECT";
                    break;
                case ERROR_FAILED_SSL_HANDSHAKE:
                    errorInfo = "ERROR_FAILED_SSL_HANDSHAKE";
                    break;
                case ERROR_FILE:
                    errorInfo = "ERROR_FILE";
                    break;
                case ERROR_FILE_NOT_FOUND:
                    errorInfo = "ERROR_FILE_NOT_FOUND";
                    break;
                case ERROR_HOST_LOOKUP:
                    errorInfo = "ERROR_HOST_LOOKUP";
                    break;
                case ERROR_IO:
                    errorInfo = "ERROR_IO";
                    break;
                case ERROR_PROXY_AUTHENTICATION:
                    errorInfo = "ERROR_PROXY_AUTHENTICATION";
                    break;
                case ERROR_REDIRECT_LOOP:
                    errorInfo = "ERROR_REDIRECT_LOOP";
                    break;
                case ERROR_TIMEOUT:
                    errorInfo = "ERROR_TIMEOUT";
                    break;
                case ERROR_TOO_MANY_REQUESTS:
                    errorInfo = "ERROR_TOO_MANY_REQUESTS";
                    break;
                case ERROR_UNKNOWN:
                    errorInfo = "ERROR_UNKNOWN";
                    break;
                case ERROR_UNSUPPORTED_AUTH_SCHEME:
                    errorInfo = "ERROR_UNSUPPORTED_AUTH_SCHEME";
                    break;
                case ERROR_UNSUPPORTED_SCHEME:
                    errorInfo = "ERROR_UNSUPPORTED_SCHEME";
                    break;
            }
            // The WebView is null after onDetach. Otherwise the failed page is replaced with
            // generated HTML that has no base URL.
            if (mWebView != null) {
                mWebView.loadDataWithBaseURL(null, showErrorPage(errorInfo, failingUrl),
                        "text/html", "UTF-8", null);
            }
        }

        /*
         * (non-Javadoc)
         *
         * @see android.webkit.WebViewClient#onPageStarted(android.webkit.WebView,
         * java.lang.String, android.graphics.Bitmap)
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (DEBUG)
                Log.d(TAG, "onPageStarted(" + maskPassword(url) + ")'");
        }

        /*
         * (non-Javadoc)
         *
         * @see
         * android.webkit.WebViewClient#onPageFinished(android.webkit.WebView,
         * java.lang.String)
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (DEBUG)
                Log.d(TAG, "onPageFinished(" + maskPassword(url) + ")'");
        }

    }

    /**
     * 隐藏链接中的密码，用于日志输出
     */
    private static String maskPassword(String url) {
        // A null URL passes through unchanged, so the log calls never throw here.
        if (url == null) {
            return null;
        }
        // Replaces the value up to the next & with two stars whatever its length; for example,
        // "…&userpwd=abc&url=…" becomes "…&userpwd=**&url=…".
        return url.replaceAll("userpwd=[^&]*", "userpwd=**");
    }

    /**
     * 设置错误页面
     *
     * @param errorCode 错误码
     * @param url 错误链接
     * @return
     */
    public String showErrorPage(String errorCode, String url) {
        // Splitting on & isolates each query parameter. A segment containing "userpwd=" is
        // rewritten as "userpwd=" plus one star per character beyond the first eight. For example,
        // "userpwd=abcd" (12 chars) becomes "userpwd=****". A bare "userpwd=" (8 chars) takes the
        // else branch and becomes "userpwd=**". String.replace swaps every occurrence of that
        // segment in the URL.
        String[] sUrl = url.split("&");
        for (int i = 0; i < sUrl.length; i++) {
            if (sUrl[i] != null) {
                //用*遮盖密码
                if (sUrl[i].contains("userpwd=")) {
                    StringBuilder rStr = new StringBuilder();
                    rStr.append("userpwd=");
                    if (sUrl[i].length() > 8) {
                        for (int j = 0; j < sUrl[i].length() - 8; j++) {
                            rStr.append("*");
                        }
                    } else {
                        rStr.append("**");
                    }
                    url = url.replace(sUrl[i], rStr);
                }
            }
        }
        // The dimension is resolved to pixels for the current density and used directly as the CSS
        // px font size.
        int dip = getResources().getDimensionPixelSize(R.dimen.webview_text_size);
        int sp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, getDip(R.dimen.webview_text_size)
                , getResources().getDisplayMetrics());
        // HTML-encoding the masked URL keeps quotes and angle brackets from breaking the href
        // attribute or the link text.
        String safeUrl = TextUtils.htmlEncode(url);
        String err = "<html>"
                + "<body >"
                + "<table align=\"center\" style=\"color:white;font-size:" + dip + "px;\">"
                + "<tr><td><a href=\"" + safeUrl + "\" style=\"color:white;\">" + safeUrl + "</a></td></tr>"
                + "<tr><td>" + getResources().getString(R.string.error_code) + errorCode
                + "</td></tr>"
                + "</table></body>"
                + "</html>";
        return err;
    }

    /**
     * 获取dip数值
     * @param id
     * @return
     */
    public float getDip(int id) {
        // resolveRefs true follows resource references. complexToFloat returns the number as
        // declared, such as 16 for 16sp, with no density scaling. Any value that is not a
        // dimension yields -1.
        TypedValue typedValue = new TypedValue();
        getResources().getValue(id, typedValue, true);
        if (typedValue.type == TypedValue.TYPE_DIMENSION) {
            return TypedValue.complexToFloat(typedValue.data);
        }
        return -1;
    }
}
