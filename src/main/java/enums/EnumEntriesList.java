/*
 * Gives a read-only list view over an enum constant array that relies on each constant's ordinal
 * matching its array position. Membership and index lookups therefore need only a single identity
 * check of entries[ordinal], with no scan. The Object overloads return false or -1 for anything
 * that is not an Enum, then delegate to the typed versions.
 */
package enums;

import java.io.Serializable;

import kotlin.collections.AbstractList;
import kotlin.collections.ArraysKt;
import kotlin.enums.EnumEntries;
import kotlin.jvm.internal.Intrinsics;

final class EnumEntriesList extends AbstractList implements EnumEntries, Serializable {
    private final Enum[] entries;

    public EnumEntriesList(Enum[] entries) {
        Intrinsics.checkNotNullParameter(entries, "entries");
        this.entries = entries;
    }

    // Element count of the list
    @Override
    public int getSize() {
        return this.entries.length;
    }

    public final boolean contains(Object obj) {
        if (!(obj instanceof Enum)) {
            return false;
        }
        return containsElement((Enum) obj);
    }

    public boolean containsElement(Enum element) {
        Intrinsics.checkNotNullParameter(element, "element");
        // A constant from another enum, or an ordinal past the end, fails the identity check; e.g.
        // ordinal 7 on a 3-element array yields null and false.
        return ArraysKt.getOrNull(this.entries, element.ordinal()) == element;
    }

    public Enum get(int index) {
        // Any index outside 0 to size - 1 is rejected before the array is read.
        AbstractList.Companion.checkElementIndex$kotlin_stdlib(index, this.entries.length);
        return this.entries[index];
    }

    public int indexOfElement(Enum element) {
        Intrinsics.checkNotNullParameter(element, "element");
        int ordinal = element.ordinal();
        if (ArraysKt.getOrNull(this.entries, ordinal) != element) {
            return -1;
        }
        return ordinal;
    }

    public int lastIndexOfElement(Enum element) {
        Intrinsics.checkNotNullParameter(element, "element");
        // The constants are distinct, so the first index is also the last.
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
