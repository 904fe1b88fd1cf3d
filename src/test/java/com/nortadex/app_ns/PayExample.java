package com.nortadex.app_ns;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: does the Flutter side's part. Launches MainActivity, listens on the pay
 * event channel, invokes -Dmethod with {payInfo: -DpayInfo} on the pay channel and prints the
 * result and each event that comes within a few seconds.
 */
@RunWith(RobolectricTestRunner.class)
public class PayExample {
    private volatile boolean eventCame;

    @Test
    public void run() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BinaryMessenger messenger = activity.registrarFor(CustomPayPlugin.PAY_CHANNEL).messenger();
        messenger.listen(CustomPayPlugin.PAY_EVENT, null, new EventChannel.EventSink() {
            @Override
            public void success(Object event) {
                System.out.println("event: " + event);
                eventCame = true;
            }
        });
        // A device has been up for a while: the Alipay SDK answers 5000 (duplicate) to calls
        // within seconds of its start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        messenger.invokeMethod(CustomPayPlugin.PAY_CHANNEL, System.getProperty("method"),
                Collections.singletonMap("payInfo", System.getProperty("payInfo")),
                new MethodChannel.Result() {
                    @Override
                    public void success(Object result) {
                        System.out.println("result: " + result);
                    }

                    @Override
                    public void notImplemented() {
                        System.out.println("result: not implemented");
                    }
                });
        for (int i = 0; i < 50 && !eventCame; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
