package enums;

import m6.l_2;

public abstract class EnumEntriesFactory {
    /**
     * Returns a list view backed by the given array itself, not a copy.
     */
    public static final EnumEntries enumEntries(Enum[] entries) {
        l_2.e(entries, "entries");
        return new EnumEntriesList(entries);
    }
}
