/*
 * Declares an upgrade entry point taking two paths and a progress callback; its body is empty.
 */
package com.pt.client.version;

public class Upgrader {

    public void startUpgrade(String path, String filePath,
            UpgraderProgresser progresser) throws Exception {
    }
}
