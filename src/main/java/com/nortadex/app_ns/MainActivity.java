/*
 * Starts the Flutter host activity and, after the generated plugins, registers the custom payment
 * channels so that Dart code can reach Alipay and WeChat Pay.
 */
package com.nortadex.app_ns;

import android.os.Bundle;

import io.flutter.app.FlutterActivity;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugins.GeneratedPluginRegistrant;

public class MainActivity extends FlutterActivity {
  
 @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    GeneratedPluginRegistrant.registerWith(this);
    registerCustomPlugin(this);
  }


  private static void registerCustomPlugin(PluginRegistry pluginRegistry) {
    // 注册自定义的插件
    CustomPayPlugin.registerWith(pluginRegistry);
  }


}
