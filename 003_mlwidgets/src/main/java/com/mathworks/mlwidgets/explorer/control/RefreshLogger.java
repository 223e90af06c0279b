/*
 * Writes timestamped lines about refresh activity to a file chosen by startLogging; each log
 * method returns at once while no writer is set. All methods synchronize on the logger, and
 * logStatus reads RefreshDaemon's listings to show whether each one uses OS notifications.
 */
package com.mathworks.mlwidgets.explorer.control;

import com.mathworks.mlwidgets.explorer.model.DocumentListing;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * LIFECYCLE: This class is initialized when the RefreshDaemon is initialized. It will remain available and will always log when not null.
 */
final class RefreshLogger
{
    private PrintWriter fWriter;

    synchronized void startLogging(String filename)
    {
        // Any earlier writer is closed first; FileWriter truncates an existing file of that name.
        stopLogging();
        try {
            fWriter = new PrintWriter(new FileWriter(filename));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    synchronized void stopLogging()
    {
        if (fWriter != null) {
            fWriter.close();
        }
    }

    synchronized void logStatus()
    {
        if (fWriter == null) {
            return;
        }

        printLine("=== Currently Open Contexts ===");
        for (DocumentListing listing : RefreshDaemon.getListings()) {
            File contextFile = DocumentUtils.getFile(listing.getLocation());
            String status = RefreshDaemon.isPassivelyMonitored(listing) ?
                    "Using OS notifications" : "Not using OS notifications";
            printLine(contextFile + ": " + status);
        }
        printLine("=====");
    }

    synchronized void logPassiveRefresh(DocumentListing listing)
    {
        if (fWriter == null) {
            return;
        }

        File contextFile = DocumentUtils.getFile(listing.getLocation());
        printLine("Scanning " + contextFile + " due to change notification from the OS...");
    }

    synchronized void logActiveRefresh(DocumentListing listing)
    {
        if (fWriter == null) {
            return;
        }

        File contextFile = DocumentUtils.getFile(listing.getLocation());
        printLine("Proactively scanning for changes in " + contextFile + " because notifications are not working here...");
    }

    synchronized void printLine(String line)
    {
        if (fWriter == null) {
            return;
        }

        // Timestamps use a 12-hour clock with an AM/PM marker.
        DateFormat format = new SimpleDateFormat("[MM/dd/yyyy hh:mm:ss a] ");
        fWriter.println(format.format(Calendar.getInstance().getTime()) + line);
        // Flushing after each line keeps the file current even if stopLogging is never called.
        fWriter.flush();
    }

}
