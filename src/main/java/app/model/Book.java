package app.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A book of a collection and its chapters.
 */
public class Book {
    private final String id;
    private final String name;
    private final String shortName;
    private final String abbreviation;
    private final List<BookPosition> positions = new ArrayList<>();

    public Book(String id, String name, String shortName, String abbreviation) {
        this.id = id;
        this.name = name;
        this.shortName = shortName;
        this.abbreviation = abbreviation;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getShortName() {
        return shortName;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    public List<BookPosition> getPositions() {
        return positions;
    }
}
