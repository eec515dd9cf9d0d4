/*
 * Event object carrying an APK file and a boxed Boolean flag, which can be null.
 */
package org.norvotia.xiekexuetang.event;

import java.io.File;

public class InstallAppEvent {

    public Boolean isInstallpermission;
    public File apk;

    public InstallAppEvent(File apk,Boolean isInstallpermission) {
        this.apk = apk;
        this.isInstallpermission = isInstallpermission;
    }
}
