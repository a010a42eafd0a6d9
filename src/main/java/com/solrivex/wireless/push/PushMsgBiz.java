/*
 * Fetches and deletes push messages with AsyncHttpClient GET requests. Each request appends
 * MyApplication.tel to a base address and adds "&portid=" only when
 * DevUtils.checkStringIsNull(portid) returns true. obtainMsg turns the "data" array of the
 * response into PushMsgBean objects, stores the unread count in MyApplication.unReadCount and
 * sends what 1 to SettingFragment.handler before calling its listener. deleteMsg treats a nested
 * "message" object whose "code" is "0" as success. In both methods, an empty body or a JSON error
 * is passed to the handler's own onFailure with null arguments, and either listener may be null.
 */
package com.solrivex.wireless.push;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.solrivex.wireless.activity.pushmsg.PushMsgBean;
import com.solrivex.wireless.activity.setting.SettingFragment;
import com.solrivex.wireless.application.MyApplication;
import com.solrivex.wireless.util.DevUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushMsgBiz {

    /**
     * On success msg is null and msgBeans holds the list; on failure msg is the failure content,
     * possibly null, and msgBeans is null.
     */
    public interface OnObtainPushMsgListener {
        void OnPushMsg(String msg, List<PushMsgBean> msgBeans);
    }

    /**
     * onDeleteMsgFaild receives the HTTP failure content, or null when the body cannot be parsed
     * or the code is not "0".
     */
    public interface OnDeleteMsgListener {
        void onDeleteMsgSuccess();

        void onDeleteMsgFaild(String error);
    }

    /***********************************************
     * 请求PUSH消息
     *
     * @param portid
     * @param msgListener
     */
    public void obtainMsg(final String url, String portid, final OnObtainPushMsgListener msgListener) {
        // A fresh client is created for every call, so requests share no client state.
        final AsyncHttpClient httpClient = new AsyncHttpClient();
        // String.valueOf turns a null url into "null", and tel is appended raw, so url must
        // already end with the query parameter that takes the phone. Example: a url ending
        // "phone=", tel "123" and portid "7" give "...phone=123&portid=7".
        httpClient.get(new StringBuilder(String.valueOf(url)).append(MyApplication.tel)
                .append(DevUtils.checkStringIsNull(portid) ? "&portid" + "=" + portid : "").toString(),
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(Throwable error, String content) {
                        if (msgListener != null) {
                            msgListener.OnPushMsg(content, null);
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        // A body rejected by checkStringIsNull is treated as a failure.
                        if (DevUtils.checkStringIsNull(content)) {
                            try {
                                JSONObject obj = new JSONObject(content);
                                // "data" holds JSON array text. It is read without decoding, as
                                // are url and pic below, while the other fields go through
                                // validStringIsNull.
                                String msgStr = DevUtils.validStringIsNullWithoutDecode(obj, "data");
                                if (DevUtils.checkStringIsNull(msgStr)) {
                                    JSONArray array = new JSONArray(msgStr);
                                    int size = array.length();
                                    List<PushMsgBean> msgBeans = new ArrayList<PushMsgBean>();
                                    JSONObject json;
                                    PushMsgBean bean;
                                    int unRead = 0;
                                    for (int i = 0; i < size; i++) {
                                        json = array.getJSONObject(i);
                                        bean = new PushMsgBean();
                                        msgBeans.add(bean);
                                        // The server's PortID becomes bean.id, and its "id"
                                        // becomes bean.msgId.
                                        bean.id = DevUtils.validStringIsNull(json, "PortID");
                                        bean.username = DevUtils.validStringIsNull(json, "username");
                                        bean.title = DevUtils.validStringIsNull(json, "title");
                                        bean.url = DevUtils.validStringIsNullWithoutDecode(json, "url");
                                        bean.imageUrl = DevUtils.validStringIsNullWithoutDecode(json, "pic");
                                        bean.content = DevUtils.validStringIsNull(json, "content");
                                        bean.time = DevUtils.validStringIsNull(json, "create_time");
                                        bean.msgId = DevUtils.validStringIsNull(json, "id");
                                        bean.is_read = DevUtils.validIntIsNull(json, "is_read");
                                        // Only is_read equal to 0 counts as unread. Example: items
                                        // with 0, 1 and 0 leave unRead at 2.
                                        if (bean.is_read == 0) {
                                            unRead++;
                                        }
                                    }

                                    // Overwrites the global count with the figure from this
                                    // response alone.
                                    MyApplication.unReadCount = unRead;

                                    if (SettingFragment.handler != null) {
                                        // Tells the settings screen, if one has registered its
                                        // handler, to refresh using what 1.
                                        SettingFragment.handler.sendEmptyMessage(1);
                                    }

                                    if (msgListener != null) {
                                        msgListener.OnPushMsg(null, msgBeans);
                                    }
                                } else {
                                    // A missing or empty "data" field counts as failure, so the
                                    // listener receives (null, null).
                                    onFailure(null, null);
                                }
                            } catch (JSONException e) {
                                // A JSON error partway through the loop discards the partial list
                                // and leaves unReadCount unchanged.
                                e.printStackTrace();
                                onFailure(null, null);
                            }
                        } else {
                            onFailure(null, null);
                        }
                    }
                });
    }

    /***********************************************
     * 删除MSG
     *
     * @param portid
     * @param deleteMsgListener
     */
    public void deleteMsg(String portid, final OnDeleteMsgListener deleteMsgListener) {
        final AsyncHttpClient httpClient = new AsyncHttpClient();
        // The portid parameter is added only when checkStringIsNull(portid) returns true;
        // otherwise the request carries just the phone.
        httpClient.get(new StringBuilder("http://push.example:8080/Solrivex/Api/DeleteMessage?phone=")
                .append(MyApplication.tel)
                .append(DevUtils.checkStringIsNull(portid) ? "&portid" + "=" + portid : "").toString(),
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(Throwable error, String content) {
                        if (deleteMsgListener != null) {
                            deleteMsgListener.onDeleteMsgFaild(content);
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        if (DevUtils.checkStringIsNull(content)) {
                            try {
                                JSONObject obj = new JSONObject(content);
                                String msg = DevUtils.validStringIsNull(obj, "message");
                                if (DevUtils.checkStringIsNull(msg)) {
                                    // "message" holds JSON text that is parsed a second time to
                                    // reach its "code".
                                    JSONObject object = new JSONObject(msg);
                                    String code = DevUtils.validStringIsNull(object, "code");
                                    if ("0".equals(code)) {
                                        if (deleteMsgListener != null) {
                                            deleteMsgListener.onDeleteMsgSuccess();
                                        }
                                    } else {// 失败
                                        if (deleteMsgListener != null) {
                                            deleteMsgListener.onDeleteMsgFaild(null);
                                        }
                                    }
                                } else {
                                    onFailure(null, null);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                onFailure(null, null);
                            }
                        } else {
                            onFailure(null, null);
                        }
                    }
                });
    }
}
