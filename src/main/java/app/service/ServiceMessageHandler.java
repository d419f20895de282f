package app.service;

import android.os.Handler;
import android.os.Message;

import app.ChannelUtils;

class ServiceMessageHandler extends Handler {
    final ServiceLauncher owner;

    /**
     * 处理异步消息
     *
     * @see android.os.Handler#handleMessage(Message)
     */
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 0:
                this.owner.startService();
                ChannelUtils.prepare(this.owner.context);
                return;
            default:
                return;
        }
    }

    ServiceMessageHandler(ServiceLauncher launcher) {
        this.owner = launcher;
    }
}
