/*
 * Reports the version of the locally running software as a fixed integer.
 */
package com.pt.client.version;

/**
 * 类描述：本地运行软件的版本 <br>
 */
public class LocalVersion {
    public static int getVersion() {
        return 1014;
    }
}
