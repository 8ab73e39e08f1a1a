package app.api.model;

import java.util.List;
import java.util.Map;

import app.api.BibleMetadata;

public class Language {
  @L.c_2("aliases") private List<String> aliases;
  @L.c_2("countries") private List<String> countries;
  @L.c_2("default_bible_id") private int defaultBibleId;
  @L.c_2("display_names") private Map<String, String> displayNames;
  @L.c_2("id") private String id;
  @L.c_2("language") private String language;
  @L.c_2("script") private String script;
  @L.c_2("script_name") private String scriptName;
  @L.c_2("scripts") private List<String> scripts;
  @L.c_2("speaking_population") private long speakingPopulation;
  @L.c_2("text_direction") private String textDirection;
  @L.c_2("variants") private List<String> variants;
  @L.c_2("writing_population") private long writingPopulation;

  public List<String> getAliases() {
    return aliases;
  }

  public List<String> getCountries() {
    return countries;
  }

  public int getDefaultBibleId() {
    return defaultBibleId;
  }

  public Map<String, String> getDisplayNames() {
    return displayNames;
  }

  /**
   * BibleMetadata resolves the display and native names from displayNames and id, and either of
   * those may be null.
   */
  public String getDisplayName() {
    return BibleMetadata.getEnglishName(getDisplayNames(), getId());
  }

  public String getId() {
    return id;
  }

  public String getLanguage() {
    return language;
  }

  public String getNativeName() {
    return BibleMetadata.getLocalizedName(getDisplayNames(), getId());
  }

  /**
   * Passes the requested language on to BibleMetadata along with the same map and id.
   */
  public String getNameIn(String language) {
    return BibleMetadata.resolveLocalizedName(getDisplayNames(), getId(), language);
  }

  public String getScript() {
    return script;
  }

  public String getScriptName() {
    return scriptName;
  }

  public List<String> getScripts() {
    return scripts;
  }

  public long getSpeakingPopulation() {
    return speakingPopulation;
  }

  public String getTextDirection() {
    return textDirection;
  }

  public List<String> getVariants() {
    return variants;
  }

  public long getWritingPopulation() {
    return writingPopulation;
  }

  /**
   * The int defaults to 0, so 0 or any negative id counts as no default Bible.
   */
  public boolean hasDefaultBibleId() {
    return defaultBibleId > 0;
  }

  /**
   * Case-insensitive match on "rtl"; null or any other value returns false.
   */
  public boolean isRightToLeft() {
    return textDirection != null && textDirection.equalsIgnoreCase("rtl");
  }
}
