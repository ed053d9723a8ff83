/*
 * Defines a cross-process Binder contract for reading and setting air-conditioning values, plus
 * the two halves that carry it over Parcels. A client calls Stub.asInterface on an IBinder. If the
 * service lives in the same process, the client gets the service object back and calls it
 * directly. Otherwise it gets a Proxy that writes the interface token and arguments into a Parcel,
 * sends a numbered transaction and reads the reply. On the service side, Stub.onTransact checks
 * the token, reads the arguments in the same order, calls the method a subclass implements, and
 * writes the result after a no-exception header. The two sides share only DESCRIPTOR and the
 * transaction numbers 1 to 30, which must match for every call.
 */
package com.fenvevia.ac;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Each method declares RemoteException because, when reached through Proxy, it is a blocking call
 * into another process that can fail or die mid-call. When the service is in the same process,
 * asInterface returns the object itself and these are ordinary Java calls.
 */
public interface IAcAirConditioner extends IInterface {
    /**
     * Every Proxy call writes this as the interface token, and Stub.onTransact checks it with
     * enforceInterface, which throws SecurityException on a mismatch. The INTERFACE_TRANSACTION
     * case in onTransact returns it as well.
     */
    public static final String DESCRIPTOR = "com.fenvevia.ac.IAcAirConditioner";
    /**
     * Across processes temp travels as a typed object, so null is allowed and arrives as null.
     * isDriver follows it as a boolean. The String result comes back through writeString and
     * readString, which also carry null.
     */
    public String changeTemp(PropertyValue temp, boolean isDriver) throws RemoteException;

    public int fetchAirConditionType() throws RemoteException;

    public int getAcType() throws RemoteException;

    public int getAnionStatus() throws RemoteException;

    public boolean getAnionVisible() throws RemoteException;

    public int getAreaType() throws RemoteException;

    /**
     * The Proxy writes id before area and the Stub reads them in that order. A call with id 5 and
     * area 2 arrives as _id 5 and _area 2. A null result is sent as a null typed object and the
     * caller receives null.
     */
    public PropertyValue getBydAutoAcValue(int id, int area) throws RemoteException;

    public int getDriveWindSignal(int signalId) throws RemoteException;

    /**
     * The reply is written with writeIntArray and rebuilt with createIntArray. A null array from
     * the service reaches the caller as null, and an empty array stays an empty array rather than
     * becoming null.
     */
    public int[] getDriveWindSignals(int signalId) throws RemoteException;

    public int getFaultNumber() throws RemoteException;

    public int getFrontAcTypeConfig() throws RemoteException;

    public boolean getMaxHotVisible() throws RemoteException;

    public int getMinWindLevel() throws RemoteException;

    public boolean getRearLockVisible() throws RemoteException;

    public int getStepBrakeTipState() throws RemoteException;

    /**
     * Both temperature conversions cross the boundary as a plain string or int with no checks in
     * between, so any range or format rule lives only in the implementation.
     */
    public int getTempIntValue(String temperature) throws RemoteException;

    public String getTempStringValue(int temperature) throws RemoteException;

    public int getTempUnitType() throws RemoteException;

    public int getWadingPatternStatus() throws RemoteException;

    public boolean hasAcCompressHeating() throws RemoteException;

    public boolean isAcOnline() throws RemoteException;

    public boolean isDoubleOpenOutletEnable() throws RemoteException;

    public boolean isEnergyTypeEV() throws RemoteException;

    public boolean isEnergyTypeHEV() throws RemoteException;

    public boolean isMultiArea() throws RemoteException;

    public boolean isRearAcOnline() throws RemoteException;

    /**
     * The listener crosses as a strong binder. In the service process it is turned back into an
     * IPropertyListener with IPropertyListener.Stub.asInterface before the implementation sees it.
     */
    public void registerListener(IPropertyListener iPropertyListener) throws RemoteException;

    public void setBydAutoAcValue(PropertyValue propertyValue) throws RemoteException;

    public void setDriveWindSignal(int signalId, int value, int windStyle, int front) throws RemoteException;

    /**
     * Works like setDriveWindSignal but without windStyle. Arguments are sent by position, so
     * swapping two of these ints compiles and transmits without any error.
     */
    public void setWindAngleSignal(int signalId, int value, int front) throws RemoteException;

    /**
     * Fallback implementation whose getters return 0, false or null and whose setters and
     * registerListener do nothing. None of its methods throw RemoteException.
     */
    public static class Default implements IAcAirConditioner {
        public String changeTemp(PropertyValue temp, boolean isDriver) {
            return null;
        }

        /**
         * Returns 0, so a caller holding a Default cannot tell this apart from a real reply of 0.
         */
        public int getDriveWindSignal(int signalId) {
            return 0;
        }

        public void setDriveWindSignal(int signalId, int value, int windStyle, int front) {
        }

        /**
         * Returns null, so code that may hold a Default must handle a null array, just as it must
         * when a real service sends null.
         */
        public int[] getDriveWindSignals(int signalId) {
            return null;
        }

        public void setWindAngleSignal(int signalId, int value, int front) {
        }

        public int getAreaType() {
            return 0;
        }

        public PropertyValue getBydAutoAcValue(int id, int area) {
            return null;
        }

        public void setBydAutoAcValue(PropertyValue propertyValue) {
        }

        public int fetchAirConditionType() {
            return 0;
        }

        /**
         * Keeps no reference to the listener, so nothing can be called back through this object.
         */
        public void registerListener(IPropertyListener listener) {
        }

        public int getTempUnitType() {
            return 0;
        }

        public String getTempStringValue(int temperature) {
            return null;
        }

        public int getTempIntValue(String temperature) {
            return 0;
        }

        public int getAnionStatus() {
            return 0;
        }

        public boolean getAnionVisible() {
            return false;
        }

        public boolean getRearLockVisible() {
            return false;
        }

        public boolean getMaxHotVisible() {
            return false;
        }

        public int getMinWindLevel() {
            return 0;
        }

        public boolean hasAcCompressHeating() {
            return false;
        }

        public boolean isEnergyTypeEV() {
            return false;
        }

        public int getFaultNumber() {
            return 0;
        }

        public int getWadingPatternStatus() {
            return 0;
        }

        public boolean isDoubleOpenOutletEnable() {
            return false;
        }

        public boolean isAcOnline() {
            return false;
        }

        public boolean isRearAcOnline() {
            return false;
        }

        public int getStepBrakeTipState() {
            return 0;
        }

        public boolean isMultiArea() {
            return false;
        }

        public boolean isEnergyTypeHEV() {
            return false;
        }

        public int getAcType() {
            return 0;
        }

        public int getFrontAcTypeConfig() {
            return 0;
        }

        /**
         * Returns null rather than a binder, so a Default has no Binder identity and cannot be
         * reached from another process.
         */
        public IBinder asBinder() {
            return null;
        }
    }

    /**
     * Service-side base. A subclass implements the interface methods, and calls arriving from
     * another process enter through onTransact, which unpacks the arguments and invokes those
     * methods.
     */
    public static abstract class Stub extends Binder implements IAcAirConditioner {
        /**
         * Each code names one method on the wire, and Proxy sends the same numbers as literals.
         * Renumbering a constant without changing the matching literal makes calls land in a
         * different case that reads the wrong arguments. The codes run 1 to 30 with no gaps or
         * repeats, all inside FIRST_CALL_TRANSACTION to LAST_CALL_TRANSACTION.
         */
        static final int TRANSACTION_changeTemp = 9;
        static final int TRANSACTION_fetchAirConditionType = 4;
        static final int TRANSACTION_getAcType = 29;
        static final int TRANSACTION_getAnionStatus = 14;
        static final int TRANSACTION_getAnionVisible = 15;
        static final int TRANSACTION_getAreaType = 1;
        static final int TRANSACTION_getBydAutoAcValue = 2;
        static final int TRANSACTION_getDriveWindSignal = 10;
        static final int TRANSACTION_getDriveWindSignals = 12;
        static final int TRANSACTION_getFaultNumber = 21;
        static final int TRANSACTION_getFrontAcTypeConfig = 30;
        static final int TRANSACTION_getMaxHotVisible = 16;
        static final int TRANSACTION_getMinWindLevel = 18;
        static final int TRANSACTION_getRearLockVisible = 17;
        static final int TRANSACTION_getStepBrakeTipState = 26;
        static final int TRANSACTION_getTempIntValue = 7;
        static final int TRANSACTION_getTempStringValue = 8;
        static final int TRANSACTION_getTempUnitType = 6;
        static final int TRANSACTION_getWadingPatternStatus = 22;
        static final int TRANSACTION_hasAcCompressHeating = 19;
        static final int TRANSACTION_isAcOnline = 24;
        static final int TRANSACTION_isDoubleOpenOutletEnable = 23;
        static final int TRANSACTION_isEnergyTypeEV = 20;
        static final int TRANSACTION_isEnergyTypeHEV = 28;
        static final int TRANSACTION_isMultiArea = 27;
        static final int TRANSACTION_isRearAcOnline = 25;
        static final int TRANSACTION_registerListener = 5;
        static final int TRANSACTION_setBydAutoAcValue = 3;
        static final int TRANSACTION_setDriveWindSignal = 11;
        static final int TRANSACTION_setWindAngleSignal = 13;

        /**
         * Registering this object under DESCRIPTOR is what lets queryLocalInterface in asInterface
         * find it, so callers in the same process skip Parcel marshalling.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Turns a binder into the interface. Null gives null. A binder backed by a local object
         * registered under DESCRIPTOR gives that object. Any other binder is wrapped in a Proxy.
         */
        public static IAcAirConditioner asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // The instanceof test covers a local object registered under this descriptor that does
            // not implement this interface; such a binder is wrapped as if it were remote.
            if (iin == null || !(iin instanceof IAcAirConditioner)) {
                // Each call with a remote binder creates a new Proxy, and every such Proxy sends
                // through the same underlying binder.
                return new Proxy(obj);
            }
            // On the same-process path, calls run the implementation directly on the caller's
            // thread with no Parcel copy. A PropertyValue passed in is the caller's own instance,
            // so changes the service makes to it are visible to the caller.
            return (IAcAirConditioner) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Each case reads arguments from data in exactly the order the matching Proxy method wrote
         * them, then calls the implementation. It then writes writeNoException followed by any
         * result, which is the layout Proxy reads with readException and the matching read.
         * Returning true marks the code as handled.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only application call codes carry the interface token. System codes such as
            // INTERFACE_TRANSACTION are sent without one, so checking them would misread the
            // parcel.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                // Code 1 comes from Proxy.getAreaType, which wrote only the token. Nothing more is
                // read, and the reply is the no-exception header plus one int.
                case TRANSACTION_getAreaType:
                    int _areaType = getAreaType();
                    reply.writeNoException();
                    reply.writeInt(_areaType);
                    return true;
                case TRANSACTION_getBydAutoAcValue:
                    int _id = data.readInt();
                    int _area = data.readInt();
                    // Throws if bytes remain after the two ints, so a parcel built for a longer
                    // argument list is rejected instead of partly read.
                    data.enforceNoDataAvail();
                    PropertyValue _result4 = getBydAutoAcValue(_id, _area);
                    reply.writeNoException();
                    // PARCELABLE_WRITE_RETURN_VALUE tells the PropertyValue it is being written as
                    // a return value. A null result is written as a null marker that Proxy turns
                    // back into null.
                    reply.writeTypedObject(_result4, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                case TRANSACTION_setBydAutoAcValue:
                    // readTypedObject first reads a presence marker, so a null argument from the
                    // Proxy arrives here as null and is handed to the implementation unchanged.
                    PropertyValue _value = (PropertyValue) data.readTypedObject(PropertyValue.CREATOR);
                    data.enforceNoDataAvail();
                    setBydAutoAcValue(_value);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_fetchAirConditionType:
                    int _result5 = fetchAirConditionType();
                    reply.writeNoException();
                    reply.writeInt(_result5);
                    return true;
                case TRANSACTION_registerListener:
                    // The caller's listener arrives as a binder and is converted back to the
                    // interface before registerListener sees it.
                    IPropertyListener _listener = IPropertyListener.Stub.asInterface(data.readStrongBinder());
                    data.enforceNoDataAvail();
                    registerListener(_listener);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getTempUnitType:
                    int _result6 = getTempUnitType();
                    reply.writeNoException();
                    reply.writeInt(_result6);
                    return true;
                case TRANSACTION_getTempIntValue:
                    // The string may be null, because writeString and readString carry null. The
                    // int result goes back after the no-exception header.
                    String _tempText = data.readString();
                    data.enforceNoDataAvail();
                    int _result7 = getTempIntValue(_tempText);
                    reply.writeNoException();
                    reply.writeInt(_result7);
                    return true;
                case TRANSACTION_getTempStringValue:
                    int _temperature = data.readInt();
                    data.enforceNoDataAvail();
                    String _result8 = getTempStringValue(_temperature);
                    reply.writeNoException();
                    reply.writeString(_result8);
                    return true;
                case TRANSACTION_changeTemp:
                    // The PropertyValue comes first and the boolean second, matching
                    // Proxy.changeTemp. Reading the boolean first would consume the object's
                    // presence marker instead.
                    PropertyValue _arg0 = (PropertyValue) data.readTypedObject(PropertyValue.CREATOR);
                    boolean _isDriver = data.readBoolean();
                    data.enforceNoDataAvail();
                    String _result9 = changeTemp(_arg0, _isDriver);
                    reply.writeNoException();
                    reply.writeString(_result9);
                    return true;
                case TRANSACTION_getDriveWindSignal:
                    int _signalId = data.readInt();
                    data.enforceNoDataAvail();
                    int _result10 = getDriveWindSignal(_signalId);
                    reply.writeNoException();
                    reply.writeInt(_result10);
                    return true;
                case TRANSACTION_setDriveWindSignal:
                    // Four ints in the order signalId, value, windStyle, front. A call of (3, 1,
                    // 0, 1) reads as _driveSignalId 3, _driveValue 1, _windStyle 0 and _driveFront
                    // 1.
                    int _driveSignalId = data.readInt();
                    int _driveValue = data.readInt();
                    int _windStyle = data.readInt();
                    int _driveFront = data.readInt();
                    data.enforceNoDataAvail();
                    setDriveWindSignal(_driveSignalId, _driveValue, _windStyle, _driveFront);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getDriveWindSignals:
                    int _signalsId = data.readInt();
                    data.enforceNoDataAvail();
                    int[] _result11 = getDriveWindSignals(_signalsId);
                    reply.writeNoException();
                    // writeIntArray writes the length first, or -1 for null, and Proxy's
                    // createIntArray turns -1 back into a null array.
                    reply.writeIntArray(_result11);
                    return true;
                case TRANSACTION_setWindAngleSignal:
                    // Follows the same positional rule as setDriveWindSignal with three ints and
                    // no wind style: signalId, value, front.
                    int _angleSignalId = data.readInt();
                    int _angleValue = data.readInt();
                    int _angleFront = data.readInt();
                    data.enforceNoDataAvail();
                    setWindAngleSignal(_angleSignalId, _angleValue, _angleFront);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getAnionStatus:
                    int _result12 = getAnionStatus();
                    reply.writeNoException();
                    reply.writeInt(_result12);
                    return true;
                case TRANSACTION_getAnionVisible:
                    // Boolean results go out with writeBoolean and are read back with readBoolean
                    // in the matching Proxy method.
                    boolean _result13 = getAnionVisible();
                    reply.writeNoException();
                    reply.writeBoolean(_result13);
                    return true;
                case TRANSACTION_getMaxHotVisible:
                    boolean _result14 = getMaxHotVisible();
                    reply.writeNoException();
                    reply.writeBoolean(_result14);
                    return true;
                case TRANSACTION_getRearLockVisible:
                    boolean _result15 = getRearLockVisible();
                    reply.writeNoException();
                    reply.writeBoolean(_result15);
                    return true;
                case TRANSACTION_getMinWindLevel:
                    int _result16 = getMinWindLevel();
                    reply.writeNoException();
                    reply.writeInt(_result16);
                    return true;
                case TRANSACTION_hasAcCompressHeating:
                    boolean _result17 = hasAcCompressHeating();
                    reply.writeNoException();
                    reply.writeBoolean(_result17);
                    return true;
                case TRANSACTION_isEnergyTypeEV:
                    boolean _result18 = isEnergyTypeEV();
                    reply.writeNoException();
                    reply.writeBoolean(_result18);
                    return true;
                case TRANSACTION_getFaultNumber:
                    int _result19 = getFaultNumber();
                    reply.writeNoException();
                    reply.writeInt(_result19);
                    return true;
                case TRANSACTION_getWadingPatternStatus:
                    int _result20 = getWadingPatternStatus();
                    reply.writeNoException();
                    reply.writeInt(_result20);
                    return true;
                case TRANSACTION_isDoubleOpenOutletEnable:
                    boolean _result21 = isDoubleOpenOutletEnable();
                    reply.writeNoException();
                    reply.writeBoolean(_result21);
                    return true;
                case TRANSACTION_isAcOnline:
                    boolean _result22 = isAcOnline();
                    reply.writeNoException();
                    reply.writeBoolean(_result22);
                    return true;
                case TRANSACTION_isRearAcOnline:
                    boolean _result23 = isRearAcOnline();
                    reply.writeNoException();
                    reply.writeBoolean(_result23);
                    return true;
                case TRANSACTION_getStepBrakeTipState:
                    int _result24 = getStepBrakeTipState();
                    reply.writeNoException();
                    reply.writeInt(_result24);
                    return true;
                case TRANSACTION_isMultiArea:
                    boolean _result25 = isMultiArea();
                    reply.writeNoException();
                    reply.writeBoolean(_result25);
                    return true;
                case TRANSACTION_isEnergyTypeHEV:
                    boolean _result26 = isEnergyTypeHEV();
                    reply.writeNoException();
                    reply.writeBoolean(_result26);
                    return true;
                case TRANSACTION_getAcType:
                    int _result27 = getAcType();
                    reply.writeNoException();
                    reply.writeInt(_result27);
                    return true;
                case TRANSACTION_getFrontAcTypeConfig:
                    int _result28 = getFrontAcTypeConfig();
                    reply.writeNoException();
                    reply.writeInt(_result28);
                    return true;
                // Answers a descriptor query without calling any implementation method. This code
                // lies outside the call range, so no token was enforced above.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                // Any other code goes to Binder.onTransact, which handles the standard system
                // codes and reports unknown ones as not handled. This includes an unused number
                // inside the call range, which has already passed its token check.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client half. Every method obtains two pooled Parcels, writes DESCRIPTOR and then its
         * arguments, and makes a blocking transact with flags 0. It then rethrows any exception
         * the service wrote, reads the result, and recycles both Parcels in finally.
         */
        public static class Proxy implements IAcAirConditioner {
            /**
             * The remote binder every call goes through. asBinder returns it, so passing a Proxy
             * to another process forwards the original binder rather than a wrapper.
             */
            private IBinder mRemote;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Returns the constant without contacting the remote side, so it does not confirm that
             * mRemote actually serves this descriptor.
             */
            public String getInterfaceDescriptor() {
                return IAcAirConditioner.DESCRIPTOR;
            }

            public String changeTemp(PropertyValue temp, boolean isDriver) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IAcAirConditioner.DESCRIPTOR);
                    // Flags 0 means a plain write. A null temp is written as a null marker, which
                    // the Stub reads back as null.
                    _data.writeTypedObject(temp, 0);
                    _data.writeBoolean(isDriver);
                    // 9 is TRANSACTION_changeTemp. Flags 0 makes the call synchronous: this thread
                    // blocks until the service has written the reply, and a dead remote process
                    // surfaces here as a RemoteException.
                    this.mRemote.transact(9, _data, _reply, 0);
                    // Reads the header the Stub wrote with writeNoException. If an exception was
                    // written into the reply instead, it is rethrown here before any result is
                    // read.
                    _reply.readException();
                    // The result is read before the finally block runs, so recycling the Parcels
                    // afterwards cannot affect the returned value.
                    return _reply.readString();
                } finally {
                    // Runs on every path, including when transact or readException throws, so both
                    // Parcels go back to the pool. Neither may be used after this.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public int getDriveWindSignal(int signalId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IAcAirConditioner.DESCRIPTOR);
                    _data.writeInt(signalId);
                    // 10 is TRANSACTION_getDriveWindSignal. The single int argument matches the
                    // single readInt in that Stub case.
                    this.mRemote.transact(10, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * The four ints must stay in this order: signalId, value, windStyle, front. The Stub
             * reads them positionally. Swapping two writes raises no error and silently delivers
             * the values to the wrong parameters.
             */
            public void setDriveWindSignal(int signalId, int value, int windStyle, int front) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IAcAirConditioner.DESCRIPTOR);
                    _data.writeInt(signalId);
                    _data.writeInt(value);
                    _data.writeInt(windStyle);
                    _data.writeInt(front);
                    // 11 is TRANSACTION_setDriveWindSignal. Nothing is read after readException,
                    // because for void methods the Stub writes only the no-exception header.
                    this.mRemote.transact(11, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public int[] getDriveWindSignals(int signalId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IAcAirConditioner.DESCRIPTOR);
                    _data.writeInt(signalId);
                    // 12 is TRANSACTION_getDriveWindSignals, a different transaction from 10 used
                    // by the single-value getDriveWindSignal.
                    this.mRemote.transact(12, _data, _reply, 0);
                    _reply.readException();
                    // createIntArray reads the length that writeIntArray wrote. -1 yields null,
                    // and any other value allocates and fills an array of that size.
                    return _reply.createIntArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void setWindAngleSignal(int signalId, int value, int front) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IAcAirConditioner.DESCRIPTOR);
                    _data.writeInt(signalId);
                    _data.writeInt(value);
                    _data.writeInt(front);
                    // 13 is TRANSACTION_setWindAngleSignal. The three ints must stay in the order
                    // signalId, value, front that the Stub reads.
                    this.mRemote.transact(13, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public int getAreaType() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IAcAirConditioner.DESCRIPTOR);
                    // Code 1 with only the token in data. The reply holds the header and one int.
                    this.mRemote.transact(1, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public PropertyValue getBydAutoAcValue(int id, int area) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IAcAirConditioner.DESCRIPTOR);
                    _data.writeInt(id);
                    _data.writeInt(area);
                    // For id 5 and area 2 the data parcel holds the token, 5 and 2 in that order.
                    // The Stub case for code 2 reads them as _id and _area.
                    this.mRemote.transact(2, _data, _reply, 0);
                    _reply.readException();
                    // The presence marker is checked first, so a null from the service returns
                    // null here. Otherwise PropertyValue.CREATOR builds a new object from the
                    // reply.
                    return (PropertyValue) _reply.readTypedObject(PropertyValue.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void setBydAutoAcValue(PropertyValue temp) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IAcAirConditioner.DESCRIPTOR);
                    // Code 3 sends one typed object. A null temp is written as a null marker and
                    // reaches setBydAutoAcValue on the service as null.
                    _data.writeTypedObject(temp, 0);
                    this.mRemote.transact(3, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public int fetchAirConditionType() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IAcAirConditioner.DESCRIPTOR);
                    // 4 is TRANSACTION_fetchAirConditionType. getAcType uses 29 and
                    // getFrontAcTypeConfig uses 30, and each is its own transaction answered by
                    // its own implementation method.
                    this.mRemote.transact(4, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void registerListener(IPropertyListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IAcAirConditioner.DESCRIPTOR);
                    // writeStrongInterface writes the listener's binder, or a null binder when
                    // listener is null, so the service can call back into this process through it.
                    _data.writeStrongInterface(listener);
                    this.mRemote.transact(5, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public int getTempUnitType() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IAcAirConditioner.DESCRIPTOR);
                    // 6 is TRANSACTION_getTempUnitType. The int returned is whatever the
                    // implementation wrote, with no range check on either side.
                    this.mRemote.transact(6, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public String getTempStringValue(int temperature) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IAcAirConditioner.DESCRIPTOR);
                    _data.writeInt(temperature);
                    // getTempStringValue uses code 8 and getTempIntValue below uses 7, matching
                    // the Stub constants even though the methods appear here in the other order.
                    this.mRemote.transact(8, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public int getTempIntValue(String temperature) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IAcAirConditioner.DESCRIPTOR);
                    _data.writeString(temperature);
                    // 7 is TRANSACTION_getTempIntValue. The string argument, null included, is
                    // read back by readString in that case.
                    this.mRemote.transact(7, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public int getAnionStatus() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IAcAirConditioner.DESCRIPTOR);
                    this.mRemote.transact(14, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public boolean getAnionVisible() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                // _result starts false and is set only when readBoolean returns true, so the
                // method returns exactly the boolean the Stub wrote. If transact or readException
                // throws, nothing is returned.
                boolean _result = false;
                try {
                    _data.writeInterfaceToken(IAcAirConditioner.DESCRIPTOR);
                    this.mRemote.transact(15, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readBoolean()) {
                        _result = true;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public boolean getRearLockVisible() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result = false;
                try {
                    _data.writeInterfaceToken(IAcAirConditioner.DESCRIPTOR);
                    this.mRemote.transact(17, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readBoolean()) {
                        _result = true;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public boolean getMaxHotVisible() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result = false;
                try {
                    _data.writeInterfaceToken(IAcAirConditioner.DESCRIPTOR);
                    // 16 is TRANSACTION_getMaxHotVisible, although this method follows
                    // getRearLockVisible, which uses 17.
                    this.mRemote.transact(16, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readBoolean()) {
                        _result = true;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public int getMinWindLevel() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IAcAirConditioner.DESCRIPTOR);
                    this.mRemote.transact(18, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public boolean hasAcCompressHeating() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result = false;
                try {
                    _data.writeInterfaceToken(IAcAirConditioner.DESCRIPTOR);
                    this.mRemote.transact(19, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readBoolean()) {
                        _result = true;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public boolean isEnergyTypeEV() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result = false;
                try {
                    _data.writeInterfaceToken(IAcAirConditioner.DESCRIPTOR);
                    // 20 is TRANSACTION_isEnergyTypeEV, and 28 further down is
                    // TRANSACTION_isEnergyTypeHEV. They are separate calls, each answered
                    // independently by the service.
                    this.mRemote.transact(20, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readBoolean()) {
                        _result = true;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public int getFaultNumber() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IAcAirConditioner.DESCRIPTOR);
                    this.mRemote.transact(21, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public int getWadingPatternStatus() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IAcAirConditioner.DESCRIPTOR);
                    this.mRemote.transact(22, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public boolean isDoubleOpenOutletEnable() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result = false;
                try {
                    _data.writeInterfaceToken(IAcAirConditioner.DESCRIPTOR);
                    this.mRemote.transact(23, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readBoolean()) {
                        _result = true;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public boolean isAcOnline() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result = false;
                try {
                    _data.writeInterfaceToken(IAcAirConditioner.DESCRIPTOR);
                    // isAcOnline uses 24 and isRearAcOnline uses 25. Each is its own round trip,
                    // so the two answers can reflect different moments on the service.
                    this.mRemote.transact(24, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readBoolean()) {
                        _result = true;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public boolean isRearAcOnline() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result = false;
                try {
                    _data.writeInterfaceToken(IAcAirConditioner.DESCRIPTOR);
                    this.mRemote.transact(25, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readBoolean()) {
                        _result = true;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public int getStepBrakeTipState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IAcAirConditioner.DESCRIPTOR);
                    this.mRemote.transact(26, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public boolean isMultiArea() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result = false;
                try {
                    _data.writeInterfaceToken(IAcAirConditioner.DESCRIPTOR);
                    // 27 is TRANSACTION_isMultiArea. Like the other boolean getters, it sends only
                    // the token.
                    this.mRemote.transact(27, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readBoolean()) {
                        _result = true;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public boolean isEnergyTypeHEV() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result = false;
                try {
                    _data.writeInterfaceToken(IAcAirConditioner.DESCRIPTOR);
                    this.mRemote.transact(28, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readBoolean()) {
                        _result = true;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public int getAcType() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IAcAirConditioner.DESCRIPTOR);
                    // 29 and 30 are the two highest codes in use. A new method needs a number no
                    // existing constant or literal already uses, plus a matching case in the Stub
                    // switch.
                    this.mRemote.transact(29, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public int getFrontAcTypeConfig() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IAcAirConditioner.DESCRIPTOR);
                    // 30 is TRANSACTION_getFrontAcTypeConfig, the last code the Stub switch
                    // handles.
                    this.mRemote.transact(30, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
