package com.mathworks.mlwidgets;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The feedback text goes to the engine as one string expression, whatever quotes and lines it holds. */
public class FeedbackDialogTest {
    // the feedback text goes to the engine as one string expression
    @Test
    public void quotesAreDoubledAndLinesBecomeNewlineCodes() {
        // The expected text is built from the platform separator, so the test holds whatever line
        // ending the system uses.
        String sep = System.lineSeparator();
        // The apostrophe is doubled and the line break becomes char code 10 between quoted pieces:
        // "it's", break, "fine" gives ['it''s' 10 'fine'].
        assertEquals("['it''s' 10 'fine']", FeedbackDialog.adjustedFeedbackForMATLAB("it's" + sep + "fine"));
    }
}
