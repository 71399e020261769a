/*
 * Offers three sort orders for colleague items. Each enum constant wraps one comparator, which
 * compare delegates to and getComparator exposes.
 */
package se.valtatix.android.otg.features.colleague;

import java.util.Comparator;

import se.valtatix.android.otg.shared.data.Comparators;

public class ColleagueComparators {
    public enum SortMode {
        /**
         * Passes last names as the first pair and first names as the second pair to the shared
         * compareValues helper.
         */
        LASTNAME(new Comparator<ColleagueItem>() {
            @Override
            public int compare(ColleagueItem a, ColleagueItem b) {
                return Comparators.compareValues(a.getLastName(), a.getFirstName(), b.getLastName(), b.getFirstName());
            }
        }),
        /**
         * Like LASTNAME, with the pairs swapped so first names are passed first.
         */
        FIRSTNAME(new Comparator<ColleagueItem>() {
            @Override
            public int compare(ColleagueItem a, ColleagueItem b) {
                return Comparators.compareValues(a.getFirstName(), a.getLastName(), b.getFirstName(), b.getLastName());
            }
        }),
        EXTENSION(new Comparator<ColleagueItem>() {
            @Override
            public int compare(ColleagueItem a, ColleagueItem b) {
                // An item without a number sorts before a numbered one, and two missing numbers
                // tie. For example, a null number against a present one gives -1.
                if (a.getNumber() == null && b.getNumber() != null) {
                    return -1;
                } else if (a.getNumber() != null && b.getNumber() == null) {
                    return 1;
                } else if (a.getNumber() == null && b.getNumber() == null) {
                    return 0;
                }
                // With both numbers present, the inner number values decide through their own
                // compareTo.
                return a.getNumber().getNumber().compareTo(b.getNumber().getNumber());
            }
        });

        private final Comparator<ColleagueItem> mComparator;

        SortMode(Comparator<ColleagueItem> comparator) {
            mComparator = comparator;
        }

        public int compare(ColleagueItem a, ColleagueItem b) {
            return mComparator.compare(a, b);
        }

        public Comparator<ColleagueItem> getComparator() {
            return mComparator;
        }
    }
}
