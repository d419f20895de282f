package unnamed;

import android.view.View;

import app.splash.protocol.ProtocolController;
import com.zalnevan.calendar.splash.protocol.ProtocolStayDialog;

/**
 * 点击弹窗按钮后的业务逻辑或操作
 */
public final class StayDialogClickListener implements View.OnClickListener {

    public final Object owner;
    public final Object dialog;
    public final int id;

    public StayDialogClickListener(int i, Object obj, Object obj2) {
        this.id = i;
        this.owner = obj;
        this.dialog = obj2;
    }

    @Override
    public final void onClick(View v) {
        switch (this.id) {
            case 0:
                ((ProtocolStayDialog) this.dialog).dismissAllowingStateLoss();
                if (((ProtocolController) this.owner).listener != null) {
                    ((ProtocolController) this.owner).listener.onRejected();
                    return;
                }
                return;
            case 1:
                ((ProtocolStayDialog) this.dialog).dismissAllowingStateLoss();
                ProtocolController.saveAgreement((ProtocolController) this.owner);
                if (((ProtocolController) this.owner).listener != null) {
                    ((ProtocolController) this.owner).listener.onAccepted();
                    return;
                }
                return;
            default:
                throw null;
        }
    }
}
