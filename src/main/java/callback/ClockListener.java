/*
 * A contract only: either the full list with a timeCheck flag, or one changed clock with its
 * index.
 */
package callback;

import com.alvirex.miotclock.model.DeviceModel;

import java.util.List;

/** Told of the clocks ClockBleManager knows: the whole list, or one clock that changed. */
public interface ClockListener {
    void onDeviceListChanged(List<DeviceModel> devices, boolean timeCheck);

    void onDeviceUpdated(int index, DeviceModel device);
}
