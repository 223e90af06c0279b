package com.mathworks.mde.liveeditor;

import com.mathworks.util.ImplementorsCacheFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Companion to the {@link LiveEditorToolstripContributor} interface.
 */
public class LiveEditorToolstripUtils {

	/**
	 * Returns all known live editor toolstrip contributors.
	 */
	public static List<LiveEditorToolstripContributor> getLiveEditorToolstripContributors() {
		// Copied into a new list so that the filtering and sorting below can change it in place
		// without touching the cache's collection.
		return new ArrayList<LiveEditorToolstripContributor>(
			ImplementorsCacheFactory.getInstance().getImplementors(
				LiveEditorToolstripContributor.class));
	}

	/**
	 * Removes contributors that return {@code false} from their isApplicable() method.
	 */
	public static void removeNonApplicable(List<LiveEditorToolstripContributor> contributors,
		LiveEditorRepresentative liveEditorRep) {
			
		// The iterator's remove is used because removing from the list directly during a for-each
		// would throw ConcurrentModificationException.
		Iterator<LiveEditorToolstripContributor> it = contributors.iterator();
		while (it.hasNext()) {
			LiveEditorToolstripContributor contributor = it.next();
			if (!contributor.isApplicable(liveEditorRep)) {
				it.remove();
			}
		}
	}

	/**
	 * Sorts a list of contributors based on their getPriority() method. Highest priority
	 * is at the beginning of the list.
	 */
	public static void sortContributorsByPriority(List<LiveEditorToolstripContributor> contributors) {
		Collections.sort(contributors, new Comparator<LiveEditorToolstripContributor>() {
			public int compare(LiveEditorToolstripContributor contribA, LiveEditorToolstripContributor contribB) {
				// Negating the comparison gives descending order. Collections.sort is stable, so
				// contributors with equal priority keep their discovery order.
				return -1 * Integer.valueOf(contribA.getPriority()).compareTo(contribB.getPriority());
			}
		});
	}

	/**
	 * Returns all known live editor toolstrip contributors, filtered by their
	 * isApplicable() method, and sorted by their getPriority() method,
	 * with the highest priority at the beginning of the list.
	 */
	public static List<LiveEditorToolstripContributor> getSortedApplicableLiveEditorToolstripContributors(
			LiveEditorRepresentative liveEditorRep ) {
			
		List<LiveEditorToolstripContributor> contributors = getLiveEditorToolstripContributors();
		// Filtering runs before sorting so that only applicable contributors are compared.
		removeNonApplicable(contributors, liveEditorRep);
		sortContributorsByPriority(contributors);
		return contributors;
	}

}
