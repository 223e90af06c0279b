/*
 * Builds lists of product identifiers for the products that are installed and not installed under
 * the MATLAB root, plus the doc products whose documentation is present locally. Both identifier
 * lists are computed once, at class initialization. The uninstalled list holds every known
 * identifier whose name is absent from the installed list. The doc-product list is recomputed on
 * each call by probing the local doc root.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.help.helpui.DocConfig;
import com.mathworks.helpsearch.product.DocProduct;
import com.mathworks.html.FileUrl;
import com.mathworks.jmi.Matlab;
import com.mathworks.product.AbstractProduct;
import com.mathworks.product.Product;
import com.mathworks.product.dao.DaoStrategyType;
import com.mathworks.product.dao.DefaultDaoFactory;
import com.mathworks.product.dao.config.file.AbstractFileDaoConfig;
import com.mathworks.product.util.ProductIdentifier;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Class to return names of installed products for which help is available.
 */
public class InstalledProductUtils {

	private InstalledProductUtils() {
	}

	public static String[] getClassNames() {
		return new String[]{InstalledProductUtils.class.getName()};
	}

	/**
	 * Static initialization order matters: this field must be set before the next one, which reads
	 * it.
	 */
	private static final List<ProductIdentifier> INSTALLED_PRODUCT_IDS = findInstalledProducts();
	private static final List<ProductIdentifier> UNINSTALLED_PRODUCT_IDS = findUninstalledProducts(INSTALLED_PRODUCT_IDS);

	public static List<ProductIdentifier> getInstalledProducts() {
		return Collections.unmodifiableList(INSTALLED_PRODUCT_IDS);
	}

	static List<ProductIdentifier> getUninstalledProducts() {
		return Collections.unmodifiableList(UNINSTALLED_PRODUCT_IDS);
	}

	static List<DocProduct> getInstalledDocProducts() {
		return Collections.unmodifiableList(findInstalledDocProducts());
	}

	private static List<ProductIdentifier> findInstalledProducts() {
		final Collection<Product> installedProds = DefaultDaoFactory.getDao(new DaoConfiguration(Matlab.matlabRoot()))
				.getProductDao().getInstalledProducts();
		// The TreeSet sorts the products and drops any that compare equal before they are mapped
		// to identifiers.
		final SortedSet<Product> prodIds = new TreeSet<>(installedProds);

		List<ProductIdentifier> localizedIds = new LinkedList<>();

		for (Product prodId : prodIds) {
			// Bit numbers with no known identifier give null and are skipped.
			ProductIdentifier prodIdentifier = ProductIdentifier.get(prodId.getBitNumber());
			if (prodIdentifier != null) {
				localizedIds.add(prodIdentifier);
			}
		}

		// fall back to MATLAB when no installed product was identified
		if (localizedIds.isEmpty()) {
			// The installed list is therefore never empty, and in that fallback MATLAB never
			// appears among the uninstalled products.
			localizedIds.add(ProductIdentifier.MATLAB);
		}

		return localizedIds;
	}

	private static List<ProductIdentifier> findUninstalledProducts(Collection<ProductIdentifier> installedProdIds) {
		// Products are matched by name, so an identifier counts as installed when any installed
		// identifier has the same name.
		final Set<String> installedProductNames = new HashSet<>();
		for (ProductIdentifier installedProdId : installedProdIds) {
			installedProductNames.add(installedProdId.getName());
		}
		final List<ProductIdentifier> uninstalledProdNames = new LinkedList<>();
		for (ProductIdentifier prodId : getSortedProductIdentifiers()) {
			if (!installedProductNames.contains(prodId.getName())) {
				uninstalledProdNames.add(prodId);
			}
		}
		return uninstalledProdNames;
	}

	private static List<ProductIdentifier> getSortedProductIdentifiers() {
		// Each identifier is wrapped in a Product so that the TreeSet orders them by the same
		// Product ordering that is used for installed products.
		final ProductIdentifier[] prodIds = ProductIdentifier.values();
		final SortedSet<Product> products = new TreeSet<>();
		for (ProductIdentifier prodId : prodIds) {
			Product prod = new ProdIdentifierProduct(prodId.getBitNum(), prodId.getName());
			products.add(prod);
		}

		final List<ProductIdentifier> prodIdsSorted = new LinkedList<>();

		for (Product prod : products) {
			ProductIdentifier prodId = ProductIdentifier.get(prod.getBitNumber());
			if (prodId != null) {
				prodIdsSorted.add(prodId);
			}
		}

		return prodIdsSorted;
	}

	/**
	 * Minimal Product that carries only a bit number and a name and is used only for sorting;
	 * version, release and date are null.
	 */
	private static class ProdIdentifierProduct extends AbstractProduct {
		private final int iBitNumber;
		private final String iName;

		private ProdIdentifierProduct(final int bitNumber, final String name) {
			super();
			iBitNumber = bitNumber;
			iName = name;
		}

		public Integer getBitNumber() {
			return iBitNumber;
		}

		public String getName() {
			return iName;
		}

		public String getVersion() {
			return null;
		}

		public String getRelease() {
			return null;
		}

		public String getDate() {
			return null;
		}
	}

	/**
	 * File-based DAO configuration rooted at the MATLAB root that selects the WRAPPER strategy.
	 */
	private static class DaoConfiguration extends AbstractFileDaoConfig {
		private DaoConfiguration(final String matlabRoot) {
			super(matlabRoot);
		}

		public DaoStrategyType getType() {
			return DaoStrategyType.WRAPPER;
		}
	}

	private static List<DocProduct> findInstalledDocProducts() {
		// Runs on each getInstalledDocProducts call, so the result reflects the file system at the
		// time of the call.
		return getDocProductsWithDocInstalled(((DocConfig)DocCenterDocConfig.getInstance()).getDocumentationSet().getAllProducts());
	}

	private static List<DocProduct> getDocProductsWithDocInstalled(Collection<DocProduct> products) {
		final List<DocProduct> list = new LinkedList<>();
		if (products != null && !products.isEmpty()) {
			for (DocProduct docProduct : products) {
				if (isDocInstalledForDocProduct(docProduct)) {
					list.add(docProduct);
				}
			}
		}
		return list;
	}

	private static boolean isDocInstalledForDocProduct(final DocProduct docProduct) {
		final DocConfig<FileUrl> localConfig = DocCenterDocConfig.getLocalConfig();
		// The presence of doccenter.properties in the product's local doc folder is the only test
		// for installed documentation.
		final FileUrl fileUrl = (FileUrl) localConfig.getDocRoot().buildDocSetItemUrl(docProduct, "doccenter.properties");
		return fileUrl.getFile().exists();
	}
	
}
