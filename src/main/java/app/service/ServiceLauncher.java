package app.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import app.ChannelUtils;
import app.PluginChecker;
import app.service.worker.impl.KeepAliveService;

/**
 * 新启动服务管理类
 */
public class ServiceLauncher {

    /**
     * 启动管理类
     */
    private static ServiceLauncher instance = null;
    private static String channel = "";
    /**
     * 启动重试次数
     */
    private static int retryCount = 1;
    Context context = null;
    int status = 0;
    boolean ishand = false;
    private Handler mHandler = new ServiceMessageHandler(this);

    private ServiceLauncher() {
    }

    public static ServiceLauncher getInstance() {
        if (instance == null) {
            instance = new ServiceLauncher();
        }
        return instance;
    }

    private boolean checkSupport(Context context) {
        return PluginChecker.isSupported(context, context.getClassLoader());
    }

    final void startService() {
        if (checkSupport(this.context)) {
            Intent intent = new Intent(this.context, KeepAliveService.class);
            intent.putExtra(new String(new byte[]{}).replace("`", ""), 1);
            intent.putExtra(new String(new byte[]{}).replace("`", ""), channel);
            this.context.startService(intent);
        } else {
            if (retryCount < 2) {
                retryCount += 1;
                startService();
            }
        }
    }

    public void init(Context context) {
        initWithKey(context, channel);
    }

    public void initWithKey(Context context, String key) {
        this.context = context;
        this.status = ChannelUtils.getStatus(this.context);
        channel = key;
        if (this.status == 0) {
            if (!TextUtils.isEmpty(key)) {
                String[] parts = key.split(new String(new byte[]{38}).replace("`", ""));
                ChannelUtils.request(parts[1] + parts[0], this.mHandler);
            }
        } else {
            this.ishand = true;
            startService();
        }
    }

    public void setBackground(boolean value) {
        Intent intent = new Intent(this.context, KeepAliveService.class);
        intent.putExtra(new String(new byte[]{}).replace("`", ""), 5);
        intent.putExtra(new String(new byte[]{}).replace("`", ""), value);
        this.context.startService(intent);
    }

    public void requestStop() {
        Intent intent = new Intent(this.context, KeepAliveService.class);
        intent.putExtra(new String(new byte[]{}).replace("`", ""), 2);
        this.context.startService(intent);
    }
}
