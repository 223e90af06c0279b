/*
 * Prints the HTML document shown in a Storm viewport through java.awt.print, with the work
 * scheduled on the Swing event thread. A viewport with child viewports is printed one child per
 * print job; a viewport without children is printed as a single job. For each job, printThePilot
 * first lays out every page on one StormPrinter to count them, then creates a fresh StormPrinter.
 * The Printable callback steps through that fresh printer page by page, and the lastPage field
 * tracks how far it has got. The print service chosen in the first dialog is reused for later
 * frames, and printMethod calls the completion listener when it finishes.
 */
package com.mathworks.mlwidgets.html;

import ice.storm.Pilot;
import ice.storm.StormPrinter;
import ice.storm.Viewport;

import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.util.Enumeration;

import javax.print.PrintService;
import javax.swing.SwingUtilities;

class HTMLPrinterJob implements Printable
{
    private Viewport fView;
    private String fTitle;
    private StormPrinter fStormPrinter;
    /**
     * Content is drawn at three-quarter size, so the layout page size is the imageable area
     * divided by this factor. For example, an imageable width of 468 points becomes a layout width
     * of 624.
     */
    private float printScale = .75f;
    /**
     * Index of the last page the current StormPrinter has laid out; -1 means it has laid out none
     * yet.
     */
    private int lastPage = -1;
    private Viewport fMainViewport;
    private ActionListener fPrintingCompletedListener;
    private PrintService fPrintService;

public HTMLPrinterJob(Viewport view, String title, Viewport mainViewport) {
    super();
    fView = view;
    fTitle = title;
    fMainViewport = mainViewport;
}

/**
 * Returns immediately. The listener is kept in a field and called from the event thread once
 * printing ends, so a second call made before then replaces the first listener.
 */
public void print(ActionListener l) 
   {
   fPrintingCompletedListener = l;
    
   // run the printing later on the event dispatch thread
   javax.swing.SwingUtilities.invokeLater(new HTMLPrintClass(fView, fTitle));
   }

   private class HTMLPrintClass implements Runnable
   {
      private Viewport fPrintView;
      private String fPrintTitle;
      
      private HTMLPrintClass(Viewport view, String title)
      {
         fPrintView = view;
         fPrintTitle = title;
      }
     
      public void run()
      {
         printMethod(fPrintView, fPrintTitle);
      }
      
      private void printMethod(Viewport view, String title)
      {
            
         // Each child viewport is printed as its own job. Only the first child (count 0) shows the
         // print dialog, and the loop stops at the first child that is not printed, for example
         // when that dialog is cancelled.
         Enumeration e = view.getChildren();
         if (e != null)
         {
            int count = 0;
            while (e.hasMoreElements())
            {
               Viewport newViewport = (Viewport) e.nextElement();
                  
               Pilot newPilot = newViewport.getPilot();
               if (!printThePilot(newPilot, title, count == 0)) {
                  // if a frame was not printed, stop looping through the frames
                  break;
               }
               count++;
            }
         }
         else
         {
            // No children; single document
            Pilot pilot = view.getPilot();
                
            // if pilot is null fall back to the main viewport
            if (pilot == null) {
               // If the main viewport itself has no pilot, this check stops the recursion after
               // one step.
               if (view != fMainViewport) {
                  printMethod(fMainViewport, title);
               }
            } else {
               printThePilot(pilot, title, true);
            }
            
         }
         // This is reached whether printing succeeded, was cancelled or failed. When the fallback
         // above ran, the nested printMethod call has already invoked the listener once.
         if (fPrintingCompletedListener != null) 
            {
            fPrintingCompletedListener.actionPerformed(new ActionEvent(this, 0, "Completed"));
            }
         }
   }

private boolean printThePilot(Pilot pilot, String title, boolean titlePage)
   {
   if (pilot == null)
      {
      return false;
      }
   boolean printedDocument = false;
   PrinterJob printJob = PrinterJob.getPrinterJob();
   PageFormat pageFormat = printJob.defaultPage();
   printJob.setPrintable(this);
   printJob.setJobName(title);
   // count the pages by running through the layout
   int pageCount = 0;
   // This first printer is used only to count pages and is fully advanced afterwards. That is why
   // a second printer is created before the real print.
   fStormPrinter = pilot.createPrinter();
   fStormPrinter.setPageSize((int)(pageFormat.getImageableWidth() / printScale),
      (int)(pageFormat.getImageableHeight() / printScale));
      
   while (fStormPrinter.layoutNextPage())
      {
      pageCount++;
      }
   Pageable pageable = new MyPageable(this, pageFormat, pageCount);
   printJob.setPageable(pageable);
   // The dialog is shown only for the first job. Later frames print without asking, and a
   // cancelled dialog returns false.
   if (!titlePage || printJob.printDialog())
      {
      try
         {
         fStormPrinter = pilot.createPrinter();
         fStormPrinter.setPageSize((int)(pageFormat.getImageableWidth() / printScale),
                        (int)(pageFormat.getImageableHeight() / printScale));
         // The page cursor is reset to match the fresh printer, so the callback starts laying out
         // from page 0.
         lastPage = -1;
         // The first job records the service the user picked, so that later frames go to the same
         // printer.
         if (titlePage) {
            fPrintService = printJob.getPrintService();
         } else if (fPrintService != null) {
            printJob.setPrintService(fPrintService);
         }
         printJob.print();
         printedDocument = true;
         }
      catch (Exception e)
         {
         System.out.println("Error printing: " + e);
         printedDocument = false;
         }
      }
   return printedDocument;
   }

//
// Pageable that reports the page count and hands out the same format and
// printable for every page.
//
private class MyPageable implements Pageable {
    
    /**
     * Every page index gets the same format and the same outer Printable; that Printable selects
     * the page by its index.
     */
    private Printable fPrintable;
    private PageFormat fPageFormat;
    private int fNumPages;
    
    public MyPageable(Printable p, PageFormat pageFormat, int numPages) {
        fPrintable = p;
        fPageFormat = pageFormat;
        fNumPages = numPages;
    }

    public int getNumberOfPages() {
        return fNumPages;
    }

    public PageFormat getPageFormat(int pageIndex) {
        return fPageFormat;
    }

    public Printable getPrintable(int pageIndex) {
        return fPrintable;
    }
}

/**
 * Lays out pages up to the requested index and prints that page.
 */
public int print(
    java.awt.Graphics graphics,
    java.awt.print.PageFormat pageFormat,
    int pageIndex) {
    // The origin moves to the imageable corner and the scale is applied before Storm draws. Pages
    // are laid out in order, so a request for page 2 with lastPage at -1 lays out pages 0, 1 and
    // 2, leaving lastPage at 2.
    Graphics2D g = (Graphics2D) graphics;
    g.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
    g.scale(printScale, printScale);
    while (lastPage < pageIndex) {
        fStormPrinter.layoutNextPage();
        lastPage++;
    }
    // This branch runs only when pageIndex is below lastPage. It lays out one more page, and if
    // none remains it resets lastPage to -1 and returns NO_SUCH_PAGE.
    if (lastPage != pageIndex) {
        if (fStormPrinter.layoutNextPage()) {
            lastPage = pageIndex;
        } else {
            lastPage = -1;
            return Printable.NO_SUCH_PAGE;
        }
    }
    fStormPrinter.printPage(graphics);
    return Printable.PAGE_EXISTS;
}

}
