/*
 * Keeps the references of one rendered page in a list whose positions are the numbers carried by
 * its "R-<n>" links, so a tapped link maps back to its reference.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The references a rendered page links to, by the index its "R-<n>" links carry.
 */
public class References {
    private final List<PlaylistHolder> references = new ArrayList<>();

    /** Adds the reference and returns its index. */
    public int add(PlaylistHolder reference) {
        references.add(reference);
        // Indexes follow insertion order from 0; adding the same reference twice gives two
        // indexes.
        return references.size() - 1;
    }

    /** The reference of link "R-<index>", or null when there is none. */
    public PlaylistHolder getReference(int index) {
        // Negative or too large indexes give null instead of throwing.
        return index >= 0 && index < references.size() ? references.get(index) : null;
    }
}
