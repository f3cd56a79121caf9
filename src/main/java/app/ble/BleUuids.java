/*
 * Holds the service, write and notify characteristic UUID strings that BleController parses into
 * UUID objects.
 */
package app.ble;

public class BleUuids {
    /**
     * Service UUID
     */
    String serviceUuid = "0424E5B2-D7C0-464F-908E-671997F3188F";

    /**
     * 写 UUID
     */
    String writeCharUuid = "0424E5B2-D7C1-464F-908E-671997F3188F";

    /**
     * 通知 UUID
     */
    String notifyCharUuid = "0424E5B2-D7C2-464F-908E-671997F3188F";
}
