// Stand-in for the comparison framework's toolstrip utilities (com.mathworks.comparisons.report.toolstrip), written from its callers.
package com.mathworks.comparisons.report.toolstrip;

import com.mathworks.mwswing.SimpleDOMUtils;
import com.mathworks.toolstrip.factory.TSTabConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.zip.DataFormatException;

public class ComparisonToolstripUtils {
    private ComparisonToolstripUtils() { }

    /** The tab layout described by a resource beside the class (or in its "resources" folder). */
    public static TSTabConfiguration readTabConfiguration(Class<?> owner, String resource) {
        InputStream in = owner.getResourceAsStream(resource);
        if (in == null) {
            in = owner.getResourceAsStream("resources/" + resource);
        }
        if (in == null) {
            throw new IllegalArgumentException("No tab description " + resource + " beside " + owner.getName());
        }
        try (InputStream stream = in) {
            return new TSTabConfiguration(SimpleDOMUtils.read(stream));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (DataFormatException e) {
            throw new IllegalArgumentException("Unreadable tab description " + resource, e);
        }
    }

    /** The first layout with the sections of the second added (tools of a section of the same name are added to it). */
    public static TSTabConfiguration mergeTSTabConfigurations(TSTabConfiguration base, TSTabConfiguration extra) {
        for (TSTabConfiguration.Section section : extra.getSections()) {
            TSTabConfiguration.Section existing = base.getSection(section.getName());
            if (existing == null) {
                base.addSection(section);
            } else {
                for (TSTabConfiguration.Tool tool : section.getTools()) {
                    existing.addTool(tool);
                }
            }
        }
        return base;
    }
}
