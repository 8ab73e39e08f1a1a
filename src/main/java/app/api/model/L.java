package app.api.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Holder of the models' JSON annotations.
 */
public final class L {
  private L() {
  }

  /**
   * The JSON name of a model field; ApiClient's Gson reads fields by it.
   */
  @Retention(RetentionPolicy.RUNTIME)
  @Target(ElementType.FIELD)
  public @interface c_2 {
    String value();
  }
}
