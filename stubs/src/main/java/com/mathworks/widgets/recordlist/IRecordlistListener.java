// Stand-in for the platform's record-list table widget (com.mathworks.widgets.recordlist), written from its callers.
package com.mathworks.widgets.recordlist;

/** A listener on a record list's model, as a list's owner implements it. */
public interface IRecordlistListener extends RecordlistListener
{
}
