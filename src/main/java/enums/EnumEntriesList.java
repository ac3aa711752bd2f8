package enums;

import a6.c_2;
import a6.g_2;

import java.io.Serializable;

import m6.l_2;

/**
 * Lookups assume each constant sits at the index equal to its ordinal.
 */
final class EnumEntriesList extends c_2 implements EnumEntries, Serializable {
    private final Enum[] entries;

    public EnumEntriesList(Enum[] entries) {
        l_2.e(entries, "entries");
        this.entries = entries;
    }

    // Element count of the list
    @Override
    public int b() {
        return this.entries.length;
    }

    public final boolean contains(Object obj) {
        if (!(obj instanceof Enum)) {
            return false;
        }
        return containsElement((Enum) obj);
    }

    public boolean containsElement(Enum element) {
        l_2.e(element, "element");
        // Only the slot at the element's ordinal is checked, by identity, so a constant of another
        // enum type never matches.
        return g_2.k(this.entries, element.ordinal()) == element;
    }

    public Enum get(int i) {
        c_2.m.a(i, this.entries.length);
        return this.entries[i];
    }

    public int indexOfElement(Enum element) {
        l_2.e(element, "element");
        int ordinal = element.ordinal();
        if (g_2.k(this.entries, ordinal) != element) {
            return -1;
        }
        return ordinal;
    }

    public int lastIndexOfElement(Enum element) {
        l_2.e(element, "element");
        // Only the ordinal slot can ever match, so first and last index are the same.
        return indexOf(element);
    }

    public final int indexOf(Object obj) {
        if (!(obj instanceof Enum)) {
            return -1;
        }
        return indexOfElement((Enum) obj);
    }

    public final int lastIndexOf(Object obj) {
        if (!(obj instanceof Enum)) {
            return -1;
        }
        return lastIndexOfElement((Enum) obj);
    }
}
