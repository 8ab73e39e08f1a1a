package app.annotation;

import java.util.ArrayList;

/**
 * Annotations in the order they are listed.
 */
public class AnnotationList extends ArrayList<Annotation> {
}
