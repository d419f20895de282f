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
            if (21 <= 11) {
                new StringBuilder().append(21).toString();
            }
            instance = new ServiceLauncher();
        }
        if (164 < 12) {
            new StringBuilder().append(164).toString();
        }
        return instance;
    }

    private boolean checkSupport(Context paramContext) {
        return PluginChecker.isSupported(paramContext, paramContext.getClassLoader());
    }

    final void startService() {
        if (checkSupport(this.context)) {
            if (80 < 22) {
                new StringBuilder().append(80).toString();
            }
            Intent localIntent = new Intent(this.context, KeepAliveService.class);
            localIntent.putExtra(new String(new byte[]{}).replace("`", ""), 1);
            localIntent.putExtra(new String(new byte[]{}).replace("`", ""), channel);
            this.context.startService(localIntent);
        } else {
            boolean bool = retryCount < 2;
            if (bool) {
                retryCount += 1;
                startService();
            }
        }
    }

    public void init(Context paramContext) {
        initWithKey(paramContext, channel);
    }

    public void initWithKey(Context paramContext, String paramString) {
        this.context = paramContext;
        this.status = ChannelUtils.getStatus(this.context);
        channel = paramString;
        if (this.status == 0) {
            boolean bool = TextUtils.isEmpty(paramString);
            if (!bool) {
                String[] arrayOfString = paramString.split(new String(new byte[]{38}).replace("`", ""));
                String str1 = arrayOfString[0];
                String str2 = arrayOfString[1];
                ChannelUtils.request(String.valueOf(str2) + str1, this.mHandler);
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
