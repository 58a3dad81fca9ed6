/*
 * Package-private callback that receives upgrade progress as a total, a current count and a
 * percentage.
 */
package com.pt.client.version;

interface UpgraderProgresser {
    public void onProgress(int total, int current, int percent);
}
