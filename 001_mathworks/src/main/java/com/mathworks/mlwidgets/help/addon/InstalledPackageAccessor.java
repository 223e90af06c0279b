/*
 * Collects the installed support packages that provide documentation, turning each into an
 * InstalledSupportPackage built from the doccenter.properties file in its help root. The
 * installer's package inspector is found by class name through reflection, and each package's
 * legal name and help root are read through reflective method calls. When the test flag is set,
 * bundled test support packages that exist under the current doc root are appended. Any reflective
 * failure gives an empty list. A package whose properties cannot be read or lack a base product
 * short name is skipped, and a message is printed to standard error.
 */
package com.mathworks.mlwidgets.help.addon;

import com.mathworks.help.helpui.DocSetItemProperties;
import com.mathworks.help.helpui.HelpPathUtils;
import com.mathworks.help.helpui.TestSupportPackage;
import com.mathworks.mlwidgets.help.HelpPrefs;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * Obtains installed support packages.
 */
public class InstalledPackageAccessor {
    
    private static final String DOCCENTER_PROPERTIES_FILE_NAME = "doccenter.properties";
    
    private static final String INSTALLED_PACKAGES_METHOD = "getInstalledPackages";
    private static final String LEGAL_NAME_METHOD = "getLegalName";
    private static final String HELP_ROOT_METHOD = "getSupportPackageHelpRoot";
    
    /**
     * Created lazily; the instance holds no package data, so each call to
     * getInstalledSupportPackages scans again.
     */
    private static InstalledPackageAccessor sInstance = null;
    /**
     * Toggled through setShowTestSupportPackages, which drops the cached instance whenever the
     * value changes.
     */
    private static boolean sShowTestSupportPackages = false;
    
    private InstalledPackageAccessor() {
    }
    
    /**
     * Get the InstalledPackageAccessor object.
     */
    static public synchronized InstalledPackageAccessor getInstance() {
        if(sInstance == null) {
            sInstance = new InstalledPackageAccessor();
        }
        
        return sInstance;
    }
    
    /**
     * Invalidate the cache. The next call to getInstance() creates a new accessor.
     */
    static synchronized public void invalidateCache() {
        sInstance = null;
    }

    /**
     * Get the set of installed support packages.
     * @return A Collection of InstalledSupportPackage objects.
     */
    public Collection<InstalledSupportPackage> getInstalledSupportPackages() {
        // The returned view is read-only and is a fresh scan taken at the time of the call.
        return Collections.unmodifiableCollection(findInstalledSupportPackages());
    }
    
    private Collection<InstalledSupportPackage> findInstalledSupportPackages() 
    {
        try {
            // An exception thrown partway through the inspector's list abandons the whole list, so
            // no package is returned in that case.
            return getInstalledPackages();
        } catch (final ClassNotFoundException ex) {
        } catch (final IllegalAccessException ex) {
        } catch (final InstantiationException ex) {
        } catch (final NoSuchMethodException ex) {
        } catch (final InvocationTargetException ex) {
        }
        
        // An empty collection in case of an exception getting the list of support packages.
        return Collections.emptyList();
    }
        
    /**
     * @return the list of installed support packages.
     * @throws ClassNotFoundException
     * @throws IllegalAccessException
     * @throws InstantiationException
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     */
    public Collection<InstalledSupportPackage> getInstalledPackages()
            throws ClassNotFoundException, IllegalAccessException,
            InstantiationException, NoSuchMethodException,
            InvocationTargetException
    {
        // Delegates to the static overload with the default inspector class name, letting the
        // reflective exceptions propagate.
        return getInstalledPackages(new DefaultSupportPackageInspectorProvider());
    }

    private static Collection<InstalledSupportPackage> getInstalledPackages(
            SupportPackageInspectorProvider provider)
            throws ClassNotFoundException, IllegalAccessException,
            InstantiationException, NoSuchMethodException,
            InvocationTargetException 
    {
        // Get the InstalledPackageInspector object
        Object packageInspector = Class.forName(provider.getInstalledPackageInspectorClassName()).newInstance();

        // Call the method which returns installed support packages.
        Object installedPackages = packageInspector.getClass().getMethod(INSTALLED_PACKAGES_METHOD).invoke(packageInspector);

        // For each support package...
        Collection<InstalledSupportPackage> packages = new ArrayList<InstalledSupportPackage>();
        // A result that is not an object array adds no inspector packages; the test packages may
        // still be added below.
        if (installedPackages instanceof Object[]) {
            for (Object pkg : (Object[])installedPackages) {
                Object legalName = pkg.getClass().getMethod(LEGAL_NAME_METHOD).invoke(pkg);
                Object packageLocation = pkg.getClass().getMethod(HELP_ROOT_METHOD).invoke(pkg);

                // Packages whose help root is null or empty provide no help and are skipped before
                // any file is read.
                if (packageLocation != null && !(packageLocation.toString().isEmpty())) {
                    InstalledSupportPackage isp = createSupportPackage(packageLocation.toString(), legalName.toString());
                    if (isp != null) {
                        packages.add(isp);
                    }
                }
            }
        }
        
        // Check for and add the test support packages if requested.
        if (sShowTestSupportPackages) {
            // Test package directories are resolved relative to the current doc root preference
            // and are added only when they exist on disk.
            final File currentDocRootFile = new File(HelpPrefs.getDocRoot());
            for (TestSupportPackage aPkg : TestSupportPackage.values()) {
                final File testSupportPackageRootFile = new File(currentDocRootFile, aPkg.getPathFromDocRoot());
                if (testSupportPackageRootFile.exists()) {
                    final InstalledSupportPackage isp = createSupportPackage(HelpPathUtils.getPathStringFromFile(testSupportPackageRootFile), aPkg.getLegalName());
                    if (isp != null) {
                        packages.add(isp);
                    }
                }
            }
        }

        return packages;
    }
    
    private static InstalledSupportPackage createSupportPackage(final String aLocation, final String aLegalName) {
        // The properties file is expected directly inside the package's help location.
        final File docCenterPropertiesFile = new File(new File(aLocation), DOCCENTER_PROPERTIES_FILE_NAME);
        try {
            return createSupportPackageFromFile(docCenterPropertiesFile, aLegalName);
        }
        catch (final IOException ex) {
            System.err.println("Exception creating support package: " + ex.getMessage());
        }
        catch (final IllegalStateException ex) {
            System.err.println("Exception creating support package: " + ex.getMessage());
        }
        // Returning null makes both callers skip the package instead of failing the whole listing.
        return null;
    }
    
    private static InstalledSupportPackage createSupportPackageFromFile(final File aDocCenterPropertiesFile, final String aLegalName)
        throws IOException, IllegalStateException
    {

        final DocSetItemProperties docSetItemProperties = new DocSetItemProperties(aDocCenterPropertiesFile);
        
        // Set the Property.LEGAL_NAME property
        
        docSetItemProperties.setProperty(DocSetItemProperties.Property.LEGAL_NAME, aLegalName);
        final String baseProductShortName = docSetItemProperties.getBaseProductShortName();

        // A missing or empty base product short name throws; createSupportPackage catches it and
        // reports it, and the package is then dropped.
        if(baseProductShortName != null && !baseProductShortName.isEmpty())
        {
            // The directory that holds doccenter.properties is passed on, so the package's doc
            // root is worked out from that location.
            return InstalledSupportPackage.buildSupportPackage(docSetItemProperties, aDocCenterPropertiesFile.getParent());
        }
        else
        {
            throw new IllegalStateException(aDocCenterPropertiesFile.getAbsolutePath() + " does not contain the baseshortname entry.");
        }
    }
    
    /**
     * Default provider of the installer's package inspector class name.
     */
    private static class DefaultSupportPackageInspectorProvider implements SupportPackageInspectorProvider
    {
        public String getInstalledPackageInspectorClassName()
        {
            return "com.mathworks.toolbox.shared.hwconnectinstaller.util.registry.InstalledPackageInspector";
        }

    }

    public static void setShowTestSupportPackages(final boolean aShowTestSupportPackages) {
        // Only a real change of the flag drops the cached instance; setting the same value again
        // does nothing.
        if (aShowTestSupportPackages != sShowTestSupportPackages) {
            sShowTestSupportPackages = aShowTestSupportPackages;
            invalidateCache();
        }
    }
}
