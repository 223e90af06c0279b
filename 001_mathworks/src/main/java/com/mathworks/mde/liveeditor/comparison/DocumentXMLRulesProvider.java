/*
 * Gives the XML comparison engine its setup for these documents. Each getComparisonArguments call
 * builds a new list holding the configuration file URI, a class path entry for the jar and six DOM
 * node customizer factories. The line-id and MLX customizer factories receive the same
 * DocumentInfoManager held by this provider, so whatever they keep in it is shared between them
 * and across calls on one instance.
 */
package com.mathworks.mde.liveeditor.comparison;

import com.mathworks.comparisons.util.MatlabRoot;
import com.mathworks.mde.liveeditor.comparison.customization.codeexamplecustomization.MatlabCodeExampleCustomizerFactory;
import com.mathworks.mde.liveeditor.comparison.customization.codeexamplecustomization.PlainCodeExampleCustomizerFactory;
import com.mathworks.mde.liveeditor.comparison.customization.lineidcustomization.LineIdCustomizerFactory;
import com.mathworks.mde.liveeditor.comparison.customization.listcustomization.ListCustomizerFactory;
import com.mathworks.mde.liveeditor.comparison.customization.tableofcontentscustomization.TableOfContentsCustomizerFactory;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments.ComparisonArgument;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments.ConfigurationComparisonArgument;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments.DomNodeCustomizerFactoryArgument;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments.PathComparisonArgument;
import com.mathworks.toolbox.rptgenxmlcomp.plugin.ComparisonRulesProvider;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class DocumentXMLRulesProvider implements ComparisonRulesProvider {
    /**
     * Built once at class load from the MATLAB root with the platform separator; for example, root
     * /opt/m on Unix gives /opt/m/java/jar/mde.jar.
     */
    private static final String MLXCOMP_JAR_LOCATION = MatlabRoot.get() + File.separator
                                                       + "java" + File.separator + "jar" + File.separator + "mde.jar"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    private static final String CONFIG_FILE_NAME = "DocumentXMLConfiguration.xml"; //$NON-NLS-1$
    private final DocumentInfoManager documentInfoManager = new DocumentInfoManager();

    @Override
    public Collection<ComparisonArgument<?>> getComparisonArguments() {
        Collection<ComparisonArgument<?>> args = new ArrayList<ComparisonArgument<?>>();

        args.add(new ConfigurationComparisonArgument(getConfigFile(CONFIG_FILE_NAME)));
        // The single jar path is copied into a mutable ArrayList instead of being passed as the
        // fixed-size list that Arrays.asList returns.
        args.add(new PathComparisonArgument(new ArrayList<String>(Arrays.asList(MLXCOMP_JAR_LOCATION))));

        args.add(new DomNodeCustomizerFactoryArgument(new LineIdCustomizerFactory(documentInfoManager)));
        args.add(new DomNodeCustomizerFactoryArgument(new ListCustomizerFactory()));
        args.add(new DomNodeCustomizerFactoryArgument(new PlainCodeExampleCustomizerFactory()));
        args.add(new DomNodeCustomizerFactoryArgument(new MatlabCodeExampleCustomizerFactory()));
        args.add(new DomNodeCustomizerFactoryArgument(new TableOfContentsCustomizerFactory()));
        args.add(new DomNodeCustomizerFactoryArgument(new MLXDomNodeCustomizerFactory(documentInfoManager)));

        return args;
    }

    /**
     * Looks the file up relative to this class's package, in its resources subfolder; if the
     * resource is absent, getResource returns null and the toString call throws
     * NullPointerException.
     */
    public static URI getConfigFile(final String configFileName) {
        return URI.create(DocumentXMLRulesProvider.class.getResource("resources/" + configFileName).toString()); //$NON-NLS-1$
    }
}
