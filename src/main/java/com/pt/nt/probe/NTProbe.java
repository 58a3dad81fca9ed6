/*
 * Abstract base for probes that validate a task against a report. Its static block runs once at
 * class initialization and, on any OS whose name starts with neither Mac nor Linux, loads
 * NTAllProbe.dll from lib under the working directory.
 */
package com.pt.nt.probe;

import com.hongganju.communication.data.peerTask.nt.NTTaskBase;
import com.hongganju.communication.data.reportData.nt.NTReportDataBase;

import java.io.File;

public abstract class NTProbe {

    public abstract boolean validTask(NTTaskBase task, NTReportDataBase report);

    static {
        if (!System.getProperty("os.name").startsWith("Mac")
                && !System.getProperty("os.name").startsWith("Linux")) {
            try {
                String file = System.getProperty("user.dir") + File.separator
                        + "lib" + File.separator + "NTAllProbe.dll";
                System.load(file);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
