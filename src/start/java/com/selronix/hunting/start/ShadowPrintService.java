package com.selronix.hunting.start;

import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's part: the platform's print service, which takes each print job by its name.
 */
@Implements(PrintManager.class)
public class ShadowPrintService {
    /**
     * Static, so names build up across tests until Start.drain empties the list.
     */
    public static final List<String> jobs = new ArrayList<>();

    @Implementation
    protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
        jobs.add(printJobName);
        // No PrintJob exists here, so the caller always gets null.
        return null;
    }
}
