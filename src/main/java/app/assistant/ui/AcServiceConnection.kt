/*
 * Bridges an asynchronous service bind to a caller that waits. The caller shares two Ref holders
 * and a latch with this connection. The bind callback fills the result holder, and the caller
 * reads it once the latch reaches zero.
 */
package app.assistant.ui

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder

import com.fenvevia.ac.BydAcManager
import com.fenvevia.ac.manager.AcAirConditionerManager
import kotlin.jvm.internal.Ref

import java.util.concurrent.CountDownLatch

/**
 * عند ربط الخدمة: يجلب مدير المكيّف من [managerHolder] وينفّذ الأمر، ثم يضع
 * النتيجة أو رسالة الخطأ في [resultHolder] ويحرّر [doneLatch] في كل الأحوال.
 */
internal class AcServiceConnection(
    private val managerHolder: Ref.ObjectRef<BydAcManager?>,
    private val resultHolder: Ref.ObjectRef<String?>,
    private val settingKey: String,
    private val settingValue: String?,
    private val doneLatch: CountDownLatch
) : ServiceConnection {

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        try {
            // This throws if the manager holder is still empty or the service manager is not an
            // AcAirConditionerManager; either way the catch turns it into the failure message.
            val manager = managerHolder.element!!
                .getServiceManager("AC_AIRCONDITIONER_SERVICE") as AcAirConditionerManager
            resultHolder.element = AcCommandHelper.runCommand(manager, settingKey, settingValue)
        } catch (x: Throwable) {
            resultHolder.element = "ربطنا الخدمة لكن فشل التنفيذ: ${x.message}"
        } finally {
            doneLatch.countDown()
        }
    }

    /**
     * A disconnect neither counts down the latch nor changes the result, so a waiter depends only
     * on onServiceConnected firing.
     */
    override fun onServiceDisconnected(name: ComponentName?) {}
}
