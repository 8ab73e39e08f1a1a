/*
 * Gson-mapped language record with aliases, countries, scripts, variants, populations, text
 * direction and a map of display names. The name lookups pass that map and the language id to
 * BibleMetadata, which picks the English, native or requested-language entry.
 */
package app.api.model;

import java.util.List;
import java.util.Map;

import com.google.gson.annotations.SerializedName;

import app.api.BibleMetadata;

public class Language {
  @SerializedName("aliases") private List<String> aliases;
  @SerializedName("countries") private List<String> countries;
  @SerializedName("default_bible_id") private int defaultBibleId;
  @SerializedName("display_names") private Map<String, String> displayNames;
  @SerializedName("id") private String id;
  @SerializedName("language") private String language;
  @SerializedName("script") private String script;
  @SerializedName("script_name") private String scriptName;
  @SerializedName("scripts") private List<String> scripts;
  @SerializedName("speaking_population") private long speakingPopulation;
  @SerializedName("text_direction") private String textDirection;
  @SerializedName("variants") private List<String> variants;
  @SerializedName("writing_population") private long writingPopulation;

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
   * Each name getter hands displayNames and id to BibleMetadata, so results follow its handling of
   * a missing or null map; this one asks for the English name.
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
   * language names the target language for BibleMetadata.resolveLocalizedName; this class adds no
   * fallback of its own.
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
   * A missing default_bible_id leaves 0, so only positive ids count; a negative id also counts as
   * none.
   */
  public boolean hasDefaultBibleId() {
    return defaultBibleId > 0;
  }

  /**
   * Case-insensitive match on "rtl"; a null or any other direction reads as left-to-right.
   */
  public boolean isRightToLeft() {
    return textDirection != null && textDirection.equalsIgnoreCase("rtl");
  }
}
