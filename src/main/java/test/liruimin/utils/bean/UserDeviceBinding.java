/*
 * Holder for one logged-in device, with a getter and setter per field.
 */
package test.liruimin.utils.bean;

/**
 * A device the account has logged in on.
 */
public class UserDeviceBinding {

    private String deviceName;
    /**
     * An int code whose meanings are not defined in this class.
     */
    private int platform;
    /**
     * A long, so it can carry an epoch timestamp; no unit is fixed here.
     */
    private long lastLoginTime;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }
}
