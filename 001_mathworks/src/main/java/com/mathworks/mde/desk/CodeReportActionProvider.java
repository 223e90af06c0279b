/*
 * Supplies a fixed list of Swing actions that run MATLAB report commands. Each action takes its
 * label from the explorer resources. When fired, it sends a command string to MATLAB through one
 * shared Matlab instance and ignores the result.
 */
package com.mathworks.mde.desk;

import com.mathworks.common.icons.ReportIcon;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.mwswing.MJAbstractAction;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.List;

import javax.swing.Action;

/**
 * Provides the list of code report actions.
 */
public class CodeReportActionProvider
{
    /**
     * Built once when the class loads; getActions wraps this array, so the returned list has a
     * fixed size.
     */
    private static Action[] sActions = new Action[] {
        new MLintReportAction("context.submenu.reports.mlint", ReportIcon.MLINT),
    };
    private static Matlab sMatlab = new Matlab();

    private CodeReportActionProvider()
    {
    }

    public static List<Action> getActions()
    {
        return Arrays.asList(sActions);
    }

    private static class ReportAction extends MJAbstractAction
    {
        private final String iType;

        ReportAction(String key, ReportIcon icon, String type)
        {
            super(ExplorerResources.getString(key), icon.getIcon());

            iType = type;
        }

        public void actionPerformed(ActionEvent e)
        {
            // The type goes inside single quotes, so a type x becomes runreport('x'); the observer
            // does nothing on completion.
            sMatlab.eval("runreport('" + iType + "')", new CompletionObserver()
            {
                public void completed(int i, Object o) {}
            });
        }
    }

    private static class MLintReportAction extends ReportAction
    {
        MLintReportAction(String key, ReportIcon icon)
        {
            super(key, icon, "");
        }

        public void actionPerformed(ActionEvent e)
        {
            // Overrides the parent, so the empty type is never passed to runreport; this action
            // always evaluates codeAnalyzer instead.
            sMatlab.eval("codeAnalyzer", new CompletionObserver()
            {
                public void completed(int i, Object o) {}
            });
        }
    }
}
