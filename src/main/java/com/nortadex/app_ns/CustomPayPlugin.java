/*
 * Connects Flutter to the Alipay and WeChat Pay SDKs through two channels. registerWith routes
 * method-channel calls to onMethodCall and keeps the event-channel sink in a static field once
 * Flutter starts listening. sendMessageToFlutter pushes status strings through that sink. Alipay
 * runs payV2 on a new thread, and its result is handed back to payHandler, which forwards a status
 * message. WeChat parses the JSON payInfo into a PayReq and passes it to the WeChat API. The
 * method call answers "success" as soon as a payment is started, so payment outcomes reach Flutter
 * only as events.
 */
package com.nortadex.app_ns;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.Map;

import org.json.JSONObject;

/**
 * MethodChannel.MethodCallHandler：实现这个接口用来响应flutter调用Android原生的方法，实现该接口后我们可以的到MethodChannel传递过来的methodCall.method方法名与methodCall.argument传参
 */

public class CustomPayPlugin implements MethodChannel.MethodCallHandler{
    private Activity activity;

    /**
     * The Flutter side must use these exact strings; each one also serves as the key for its
     * registrar.
     */
    public static final String PAY_CHANNEL = "com.nortadex.app/pay_channel";
    public static final String PAY_EVENT = "com.nortadex.app/pay_event";

    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;

    /**
     * Static so that the static sendMessageToFlutter can reach it. Each new Flutter subscription
     * overwrites it, and it stays set after a cancel because onCancel does nothing.
     */
    private static EventChannel.EventSink eventChannelSink;

    public CustomPayPlugin(Activity activity) {
        this.activity = activity;
    }

    /**
     * 注册所有的插件，与flutter通信的
     * @param registry
     */
    public static void registerWith(PluginRegistry registry) {
        PluginRegistry.Registrar payRegistrar = registry.registrarFor(PAY_CHANNEL);
        final MethodChannel channel = new MethodChannel(payRegistrar.messenger(),PAY_CHANNEL);
        // The activity passed here is the one used by PayTask and WXAPIFactory.
        channel.setMethodCallHandler(new CustomPayPlugin(payRegistrar.activity()));
        PluginRegistry.Registrar registrar = registry.registrarFor(PAY_EVENT);
        EventChannel eventChannel = new EventChannel(registrar.messenger(),PAY_EVENT);
        
        eventChannel.setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onListen(Object arguments, EventChannel.EventSink events) {
                // Only the most recent listener receives events.
                eventChannelSink = events;
            }

            @Override
            public void onCancel(Object arguments) {

            }
        });
    }



    public static void sendMessageToFlutter(String msg){
        // Messages sent before Flutter subscribes are dropped, not queued.
        if(eventChannelSink!=null){
            eventChannelSink.success(msg);
        }
    }


    /**
     * 接收flutter传递的方法,MethodCall就是flutter调用的时候传递的原始值，包含传递的参数
     *
     * @param call   flutter调用Android原生的具体方法
     * @param result 返回结果参数
     */
    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        //匹配函数名字，不能匹配就返回未实现
        if (call.method.equals("toCallAlipay")) {
            toAlipay(call.argument("payInfo"));
            // This reply goes back before the payment thread has finished.
            result.success("success");
        } else if(call.method.equals("toCallWechatPay")){
            toWechatPay(call.argument("payInfo"));
            result.success("success");
        } else {
            result.notImplemented();
        }
    }

    /**
     * Created as a field initializer, so this Handler binds to the Looper of the thread that
     * builds the plugin, which is onCreate's thread. Results from the payment thread are therefore
     * handled there.
     */
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:{
                  // msg.obj is the map returned by payV2, and only its result status is passed on
                  // to Flutter.
                  PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                  String resultStatus = payResult.getResultStatus();
                    sendMessageToFlutter("请确认是否已支付(状态码:"+resultStatus+")");
                    break;
                }
                default:
                    break;
            }
        }
    };

    private void toAlipay(final String payInfo){
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                try{
                    
                    // payV2 blocks until the Alipay flow returns, which is why it runs on its own
                    // thread.
                    Map<String,String> result = alipay.payV2(payInfo, true);
                    Message msg = new Message();
                    msg.what = SDK_PAY_FLAG;
                    msg.obj = result;
                    payHandler.sendMessage(msg);
                }catch(Exception e){
                  // post() makes the failure message go out on the handler's thread rather than
                  // the worker thread.
                  payHandler.post(() -> sendMessageToFlutter("打开支付宝支付窗口失败，请返回后重试!"));
                }
               
            }
        };

        // 在子线程中调用支付
        Thread payThread = new Thread(payRunnable);
        // Each call starts a separate thread, so overlapping calls run independently.
        payThread.start();
    }

    private void toWechatPay(String payInfo){
        String wechatAppId = "YOUR_WECHAT_APP_ID";
        // A new client is created and registered with the same app id on every call.
        IWXAPI api = WXAPIFactory.createWXAPI(activity, wechatAppId);
        if(api != null){
          api.registerApp(wechatAppId);
        }

        PayReq request = new PayReq();
        //解析json
        try{
            // payInfo must be a JSON object string holding all seven keys. If any key is missing,
            // getString throws and the failure message is sent to Flutter.
            JSONObject object = new JSONObject(payInfo);
            String appId = object.getString("appid");
            String partnerId = object.getString("partnerid");
            String prepayId = object.getString("prepayid");
            String pack = object.getString("package");
            String nonceStr = object.getString("noncestr");
            String timeStamp = object.getString("timestamp");
            String sign = object.getString("sign");
            request.appId = appId;
            request.partnerId = partnerId;
            request.prepayId = prepayId;
            request.packageValue = pack;
            request.nonceStr = nonceStr;
            request.timeStamp = timeStamp;
            request.sign = sign;
            
        }catch (Exception e){
            sendMessageToFlutter("获取支付认证信息失败，请返回后重试!");
            Log.e("ns_app", e.toString());
        }

        try{
           // Any exception thrown while handing the request to WeChat is reported as an event and
           // logged.
           api.sendReq(request);
        }catch (Exception e){
            sendMessageToFlutter("打开微信支付窗口失败，请返回后重试!");
            Log.e("ns_app", e.toString());
        }


    }

}
