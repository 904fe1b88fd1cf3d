/*
 * Launches MainActivity under Robolectric before each test and records every event on the pay
 * event channel, marking any that arrive off the main thread. Tests call the pay channel as Dart
 * would, check the immediate result, then poll for the events that the plugin posts later.
 */
package com.nortadex.app_ns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Drives the pay channels of the launched MainActivity as Flutter's Dart side does. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The JSON object is left open so that callers close it, with or without a sign key; closing
     * it bare gives the missing-key case.
     */
    private static final String WECHAT_PAY_INFO = "{\"appid\":\"wx1\",\"partnerid\":\"p\",\"prepayid\":\"pp\","
            + "\"package\":\"Sign=WXPay\",\"noncestr\":\"n\",\"timestamp\":\"1\"";

    /**
     * Thread-safe because the sink may be called on the plugin's thread while the test thread
     * reads the list.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();
    private BinaryMessenger messenger;
    private Object result;

    @Before
    public void launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        messenger = activity.registrarFor(CustomPayPlugin.PAY_CHANNEL).messenger();
        // Flutter takes events on the main thread only.
        messenger.listen(CustomPayPlugin.PAY_EVENT, null,
                event -> events.add(Looper.getMainLooper().isCurrentThread() ? event : "off the main thread: " + event));
    }

    private Object invoke(String method, String payInfo) {
        messenger.invokeMethod(CustomPayPlugin.PAY_CHANNEL, method, Collections.singletonMap("payInfo", payInfo),
                new MethodChannel.Result() {
                    @Override
                    public void success(Object value) {
                        result = value;
                    }

                    @Override
                    public void notImplemented() {
                        result = "not implemented";
                    }
                });
        // Only a synchronous answer shows here; a later answer leaves the field null, as JUnit
        // makes a fresh instance per test.
        return result;
    }

    private void awaitEvent() throws InterruptedException {
        // Polls at most 50 times 100 ms, about 5 s, and stops at the first event; a timeout is
        // left to the assertions that follow.
        for (int i = 0; i < 50 && events.isEmpty(); i++) {
            Thread.sleep(100);
            // Runs the tasks posted to the main looper, so events that the plugin posts there
            // reach the sink.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void registersThePayChannelAndTheEventChannel() {
        // An unknown method name answers notImplemented.
        assertEquals("not implemented", invoke("toRefund", "x"));
        CustomPayPlugin.sendMessageToFlutter("hello");
        // Checked without awaiting, so the event is delivered before sendMessageToFlutter returns.
        assertEquals(Collections.singletonList("hello"), events);
    }

    @Test
    public void alipayReportsTheStatusThatTheSdkAnswersOrItsFailure() throws InterruptedException {
        // The SDK answers 5000 (duplicate) to calls within seconds of its start or of its last call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals("success", invoke("toCallAlipay", "app_id=2021000000000000&method=alipay.trade.app.pay&sign=abc"));
        awaitEvent();
        assertEquals(1, events.size());
        // Any numeric status code is accepted.
        assertTrue(events.get(0).toString(), events.get(0).toString().matches("请确认是否已支付\\(状态码:\\d+\\)"));

        events.clear();
        // Advances a further minute so the second call falls outside the window after the first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        invoke("toCallAlipay", null);
        awaitEvent();
        // A null payInfo yields the failure message instead of a status.
        assertEquals(Collections.singletonList("打开支付宝支付窗口失败，请返回后重试!"), events);
    }

    @Test
    public void wechatPayHandsAFullRequestToTheSdk() {
        assertEquals("success", invoke("toCallWechatPay", WECHAT_PAY_INFO + ",\"sign\":\"s\"}"));
        // The call still answers success, and a declined sendReq raises no event.
        assertTrue(events.isEmpty());
        // No WeChat app is installed, so the SDK's sendReq declines.
        assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream()
                .anyMatch(log -> log.msg.startsWith("sendReq failed")));
    }

    @Test
    public void wechatPayReportsAMissingKey() {
        assertEquals("success", invoke("toCallWechatPay", WECHAT_PAY_INFO + "}"));
        // Checked without awaiting, so the missing-key message arrives before invoke returns.
        assertEquals(Collections.singletonList("获取支付认证信息失败，请返回后重试!"), events);
    }
}
