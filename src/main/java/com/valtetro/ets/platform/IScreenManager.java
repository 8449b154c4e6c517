package com.valtetro.ets.platform;

import android.graphics.Bitmap;
import android.os.RemoteException;

/**
 * The device's screen-capture system service, as ScreenManager calls it.
 */
public interface IScreenManager {
    Bitmap screenShot() throws RemoteException;
}
