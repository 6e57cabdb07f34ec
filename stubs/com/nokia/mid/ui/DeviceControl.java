// Stand-in for the device vibration API, so the program runs on a desktop emulator.
// The real class is supplied by the phone; this one only reports the call on System.out.
package com.nokia.mid.ui;

public class DeviceControl {
    public static void startVibra(int freq, long duration) {
        if (freq < 0 || freq > 100 || duration < 0) {
            throw new IllegalArgumentException("freq=" + freq + " duration=" + duration);
        }
        System.out.println("DeviceControl.startVibra freq=" + freq + " duration=" + duration);
    }
}
