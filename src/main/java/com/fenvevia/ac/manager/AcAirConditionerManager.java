/*
 * Wraps the remote air-conditioner service. Most methods forward a single call and, on
 * RemoteException, log it or print the stack trace and return a fixed fallback. It also builds
 * wind-direction beans from raw signals by subtracting 128, fills the Hi/Lo temperature picker
 * list locally, and relays property changes. The listener stub registered in updateBinder logs
 * each batch of changes and posts it to a main-looper handler, which passes the list to every
 * registered callback.
 */
package com.fenvevia.ac.manager;

import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.ArraySet;

import com.fenvevia.ac.Callback;
import com.fenvevia.ac.IAcAirConditioner;
import com.fenvevia.ac.IPropertyListener;
import com.fenvevia.ac.PropertyValue;
import com.fenvevia.ac.WindDirectionBean;
import com.fenvevia.ac.util.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * @Description: 车机空调 客户端
 */
public class AcAirConditionerManager extends BydAcBaseManager {

    /**
     * The constant TAG.
     */
    public static final String TAG = "AcAirConditionerManager";

    /**
     * Placed at the head (HI) and tail (LO) of the list that initTemperatureData builds.
     */
    public static final String LO = "Lo";
    public static final String HI = "Hi";

    /**
     * 默认温度值 25
     */
    public static final String DEFAULT_TEMP_VALUE = "25";

    /**
     * Package-visible so AcAirConditionerManagerHandler can iterate it on the main thread.
     * ArraySet is not synchronized, so register and unregister belong on that thread too. A
     * duplicate add keeps one entry.
     */
    ArraySet<Callback> mCallbacks = new ArraySet<>();

    private IAcAirConditioner mAirConditionerService;
    /**
     * Called on a binder thread. It joins each value's id, area and value into one log line, then
     * posts the list, unchanged, to the handler.
     */
    private IPropertyListener.Stub mPropertyListener = new IPropertyListener.Stub() {
        @Override
        public void onPropertyChange(List<PropertyValue> values) {
            StringBuilder builder = new StringBuilder();
            for (PropertyValue value : values) {
                builder.append("  id = ");
                builder.append(value.getId());
                builder.append(" area = ");
                builder.append(value.getArea());
                builder.append(" vale = ");
                builder.append(value.getValue());
            }
            LogUtils.i(TAG, "onPropertyChange  values id = " + builder);

            mHandler.sendMessage(mHandler.obtainMessage(MSG_PROPERTY_CHANGE, values));
        }
    };

    /**
     * The handler ignores the message code and treats every message as a property change.
     */
    private static final int MSG_PROPERTY_CHANGE = 0;

    /**
     * Field initializers run before the constructor body, so the handler already exists when
     * updateBinder registers the listener that uses it.
     */
    private Handler mHandler = new AcAirConditionerManagerHandler(this, Looper.getMainLooper());

    public AcAirConditionerManager(IBinder binder) {
        updateBinder(binder);
    }


    /**
     * Description 调整温度, 返回显示的温度字符串
     */
    public String changeTemp(PropertyValue value, boolean decreased) {
        try {
            // The service computes the new temperature and its display string. After a
            // RemoteException the caller gets DEFAULT_TEMP_VALUE whatever the current setting is.
            return mAirConditionerService.changeTemp(value, decreased);
        } catch (RemoteException e) {
            LogUtils.e(TAG, "changeTemp RemoteException");
        }
        return DEFAULT_TEMP_VALUE;
    }

    public int fetchAirConditionType() {
        try {
            return mAirConditionerService.fetchAirConditionType();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Description 获取空调的类型
     */
    public int getAcType() {
        try {
            return mAirConditionerService.getAcType();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Falls back to 3; each getter here has its own fallback, so callers must check that value
        // per method.
        return 3;
    }

    /**
     * Description 获取可以调节的全局风向的区域位置参数
     */
    @Deprecated
    public List<WindDirectionBean> getAllWinDirection(int area0, int area1, int area2, int area3) {
        // Reads eight drive wind signals in fixed pairs: indices 0 and 1 for area0, 2 and 3 for
        // area1, 4 and 5 for area2, 6 and 7 for area3. The even index gives the horizontal angle
        // and the odd index the vertical angle.
        ArrayList<WindDirectionBean> beans = new ArrayList<>();
        try {
            WindDirectionBean bean_0 = new WindDirectionBean(area0);
            // Subtracting 128 centres the raw signal on zero: a signal of 128 gives angle 0, 100
            // gives -28 and 150 gives 22.
            bean_0.setHorizontalAngle(mAirConditionerService.getDriveWindSignal(0) - 128);
            bean_0.setVerticalAngle(mAirConditionerService.getDriveWindSignal(1) - 128);
            beans.add(bean_0);

            WindDirectionBean bean_1 = new WindDirectionBean(area1);
            bean_1.setHorizontalAngle(mAirConditionerService.getDriveWindSignal(2) - 128);
            bean_1.setVerticalAngle(mAirConditionerService.getDriveWindSignal(3) - 128);
            beans.add(bean_1);

            WindDirectionBean bean_2 = new WindDirectionBean(area2);
            bean_2.setHorizontalAngle(mAirConditionerService.getDriveWindSignal(4) - 128);
            bean_2.setVerticalAngle(mAirConditionerService.getDriveWindSignal(5) - 128);
            beans.add(bean_2);

            WindDirectionBean bean_3 = new WindDirectionBean(area3);
            bean_3.setHorizontalAngle(mAirConditionerService.getDriveWindSignal(6) - 128);
            bean_3.setVerticalAngle(mAirConditionerService.getDriveWindSignal(7) - 128);
            beans.add(bean_3);

        } catch (RemoteException e) {
            LogUtils.e(TAG, "getAllWinDirection RemoteException");
        }
        // A RemoteException part way through returns only the beans already added. For example, a
        // failure while reading signal 4 leaves just the area0 and area1 beans.
        return beans;
    }

    /**
     * Description 获取负离子状态
     */
    public int getAnionStatus() {
        try {
            return mAirConditionerService.getAnionStatus();
        } catch (RemoteException e) {
            LogUtils.e(TAG, "getAnionStatus RemoteException");
        }
        return 2;
    }

    /**
     * Description 负离子的设置入口visible的状态
     */
    public boolean getAnionVisible() {
        try {
            return mAirConditionerService.getAnionVisible();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Description 获取温区类型
     */
    public int getAreaType() {
        try {
            return mAirConditionerService.getAreaType();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Falls back to 0x100 on RemoteException.
        return 0x100;
    }

    /**
     * Description 获取指定属性和区域的值, 失败时返回null
     */
    public PropertyValue getBydAutoAcValue(int id, int area) {
        try {
            // Returns null on RemoteException, so callers must check for null. getMenuStatus and
            // getSwitchStatus make the same service call but pass the exception on instead.
            return mAirConditionerService.getBydAutoAcValue(id, area);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Description 获取故障号
     */
    public int getFaultNumber() {
        try {
            return mAirConditionerService.getFaultNumber();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * Description 获取前空调的类型配置
     */
    public int getFrontAcTypeConfig() {
        try {
            return mAirConditionerService.getFrontAcTypeConfig();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 8;
    }

    /**
     * Description 获取MaxHot的visible状态
     */
    public boolean getMaxHotVisible() {
        try {
            return mAirConditionerService.getMaxHotVisible();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Description 获取菜单属性的状态
     */
    public PropertyValue getMenuStatus(int parameterEnum, int area) throws RemoteException {
        // There is no try/catch, so a RemoteException reaches the caller, unlike the
        // null-returning getter that makes the same call.
        return mAirConditionerService.getBydAutoAcValue(parameterEnum, area);
    }

    /**
     * Description 获取最小风量等级
     */
    public int getMinWindLevel() {
        try {
            return mAirConditionerService.getMinWindLevel();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 1;
    }


    /**
     * Description 获取后排锁的visible状态
     */
    public boolean getRearLockVisible() {
        try {
            return mAirConditionerService.getRearLockVisible();
        } catch (RemoteException e) {
            LogUtils.e(TAG, "getRearLockVisible RemoteException");
        }
        return false;
    }

    /**
     * Description 获取StepBrake提示的状态
     */
    public int getStepBrakeTipState() {
        try {
            return mAirConditionerService.getStepBrakeTipState();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 2;
    }

    /**
     * Description 获取开关属性的状态
     */
    public PropertyValue getSwitchStatus(int parameterEnum, int area) throws RemoteException {
        // Makes the same call as getMenuStatus; the two differ only in name.
        return mAirConditionerService.getBydAutoAcValue(parameterEnum, area);
    }

    /**
     * Description 将显示的温度字符串转化为Int值
     *
     * @param temperature 显示的温度字符串
     */
    public int getTempIntValue(String temperature) {
        try {
            return mAirConditionerService.getTempIntValue(temperature);
        } catch (RemoteException e) {
            LogUtils.e(TAG, "getTempIntValue RemoteException");
        }
        // Falls back to -1, which stays distinct from any non-negative temperature value.
        return -1;
    }

    /**
     * @param temperature 车温的Int值
     *                    Description 将车温的Int值转化为String显示的值
     */
    public String getTempStringValue(int temperature) {
        try {
            return mAirConditionerService.getTempStringValue(temperature);
        } catch (RemoteException e) {
            LogUtils.e(TAG, "getTempStringValue RemoteException");
        }
        // After a failure the caller gets DEFAULT_TEMP_VALUE, whatever integer was passed.
        return DEFAULT_TEMP_VALUE;
    }

    public int getTempUnitType() {
        try {
            return mAirConditionerService.getTempUnitType();
        } catch (RemoteException e) {
            LogUtils.e(TAG, "getTempUnitType RemoteException");
        }
        return 1;
    }

    /**
     * Description 获取涉水模式状态
     */
    public int getWadingPatternStatus() {
        try {
            return mAirConditionerService.getWadingPatternStatus();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Description 获取快速调节风向的区域位置参数
     *
     * @param areas 区域列表
     */
    public List<WindDirectionBean> getWinDirections(ArrayList<Integer> areas) {
        // Asks the service once per area. Element 0 of the returned array is the horizontal signal
        // and element 1 the vertical one, each shifted by -128 as in getAllWinDirection. An empty
        // areas list returns an empty result without any service call.
        ArrayList<WindDirectionBean> beans = new ArrayList<>();
        try {
            for (int area : areas) {
                int[] windSignal = mAirConditionerService.getDriveWindSignals(area);
                WindDirectionBean bean = new WindDirectionBean(area);
                bean.setHorizontalAngle(windSignal[0] - 128);
                bean.setVerticalAngle(windSignal[1] - 128);
                beans.add(bean);
            }
        } catch (RemoteException e) {
            // The loop stops at the first RemoteException and returns the beans for the areas
            // already read.
            e.printStackTrace();
        }
        return beans;
    }

    /**
     * Description 是否有压缩机制热
     */
    public boolean hasAcCompressHeating() {
        try {
            return mAirConditionerService.hasAcCompressHeating();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * @param hi_lo_list   填充的温度列表
     * @param tempUnitType 温度单位类型, 为1时使用32~18, 否则使用90~65
     *                     Description 生成Hi~Lo之间的温度列表
     */
    public void initTemperatureData(List<String> hi_lo_list, int tempUnitType) {
        // Clears the list first, so the caller's existing entries are replaced rather than
        // appended to.
        hi_lo_list.clear();
        hi_lo_list.add(HI);
        // Unit type 1 gives Hi, 32 down to 18, then Lo, for 17 entries; any other value gives Hi,
        // 90 down to 65, then Lo, for 28 entries.
        if (tempUnitType == 1) {
            // The bound i > 17 makes 18 the last number added; likewise i > 64 below stops at 65.
            for (int i = 32; i > 17; i--) {
                hi_lo_list.add(String.valueOf(i));
            }
        } else {
            for (int i = 90; i > 64; i--) {
                hi_lo_list.add(String.valueOf(i));
            }
        }
        hi_lo_list.add(LO);
    }

    /**
     * Description 空调是否在线
     */
    public boolean isAcOnline() {
        try {
            return mAirConditionerService.isAcOnline();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * @Description 是否是双开出风口
     */
    public boolean isDoubleOpenOutletEnable() {
        try {
            return mAirConditionerService.isDoubleOpenOutletEnable();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * @Description 是否是纯电车
     */
    public boolean isEnergyTypeEV() {
        try {
            return mAirConditionerService.isEnergyTypeEV();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * @Description 是否是混动车
     */
    public boolean isEnergyTypeHEV() {
        try {
            return mAirConditionerService.isEnergyTypeHEV();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Description 是否是多温区
     */
    public boolean isMultiArea() {
        try {
            return mAirConditionerService.isMultiArea();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Description 后空调是否在线
     */
    public boolean isRearAcOnline() {
        try {
            return mAirConditionerService.isRearAcOnline();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void registerCallback(Callback callback) {
        mCallbacks.add(callback);
    }

    /**
     * @param data 要设置的属性值
     *             Description 设置空调属性值
     */
    public void setBydAutoAcValue(PropertyValue data) {
        try {
            LogUtils.i(TAG, "setBydAutoAcValue");
            // A RemoteException is printed and logged but not rethrown, so the caller cannot tell
            // that the write failed.
            mAirConditionerService.setBydAutoAcValue(data);
        } catch (RemoteException e) {
            e.printStackTrace();
            LogUtils.i(TAG, "setBydAutoAcValue RemoteException");
        }
    }

    /**
     * Description 设置风向
     */
    public void setWindDirection(int[] directions) {
        LogUtils.i(TAG, "setWindDirection:" + Arrays.toString(directions));
        try {
            // Only the first three elements are sent, so the array needs at least three; extra
            // elements are ignored, and a shorter array throws ArrayIndexOutOfBoundsException
            // before any service call.
            mAirConditionerService.setWindAngleSignal(directions[0], directions[1], directions[2]);
        } catch (RemoteException e) {
            LogUtils.e(TAG, "setWindDirection RemoteException");
        }
    }

    public void unregisterCallback(Callback callback) {
        mCallbacks.remove(callback);
    }

    @Override
    public void updateBinder(IBinder binder) {
        // Each call swaps the proxy and registers the same listener stub with the new service;
        // nothing here removes it from a previous one.
        mAirConditionerService = IAcAirConditioner.Stub.asInterface(binder);
        try {
            mAirConditionerService.registerListener(mPropertyListener);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
