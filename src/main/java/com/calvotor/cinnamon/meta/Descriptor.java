/*
 * Describes one metric or event type as an immutable value built through the nested Builder.
 * fromConfig maps configuration keys onto builder calls, and builder() turns an existing
 * descriptor back into a prefilled builder so an edited copy can be built. equals, hashCode and
 * toString each cover all ten fields. The constructor wraps the builder's collections in
 * unmodifiable views rather than copying them, so later additions to those same collections
 * through that builder show up in a descriptor it already built.
 */
package com.calvotor.cinnamon.meta;

import cinnamon.config.Configuration;

import com.calvotor.cinnamon.logging.DefaultStandardOutLoggingProvider;
import com.calvotor.cinnamon.logging.LogLevel;
import com.typesafe.config.Config;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Immutable description of a type of metric or event.
 * Every {@link Descriptor} has a key and a name.
 */
public final class Descriptor {
  private final String key;
  private final String name;
  private final String groupName;
  private final Set<String> categories;
  private final UnitType unitType;
  private final String unitSuffix;
  private final String unitPluralSuffix;
  private final Map<String, String> tags;
  private final Set<String> hints;
  private final boolean enabled;

  /**
   * Used only by fromConfig, to report a missing path at ERROR level.
   */
  private static final DefaultStandardOutLoggingProvider log = new DefaultStandardOutLoggingProvider(LogLevel.ERROR);

  private Descriptor(final Builder builder) {
    key = builder.key;
    name = builder.name;
    groupName = builder.groupName;
    categories = Collections.unmodifiableSet(builder.categories);
    unitType = builder.unitType;
    unitSuffix = builder.unitSuffix;
    unitPluralSuffix = builder.unitPluralSuffix;
    tags = Collections.unmodifiableMap(builder.tags);
    hints = Collections.unmodifiableSet(builder.hints);
    enabled = builder.enabled;
  }

  /**
   * Null and empty both count as absent here, while getKey returns null or an empty string as
   * stored.
   */
  public boolean hasKey() {
    return key != null && !key.isEmpty();
  }

  public String getKey() {
    return key;
  }

  public boolean hasName() {
    return name != null && !name.isEmpty();
  }

  public String getName() {
    return name;
  }

  public boolean hasGroupName() {
    return groupName != null && !groupName.isEmpty();
  }

  public String getGroupName() {
    return groupName;
  }

  public Set<String> getCategories() {
    return categories;
  }

  public UnitType getUnitType() {
    return unitType;
  }

  public String getUnitSuffix() {
    return unitSuffix;
  }

  public String getUnitPluralSuffix() {
    return unitPluralSuffix;
  }

  public Map<String, String> getTags() {
    return tags;
  }

  public Set<String> getHints() {
    return hints;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public enum UnitType {
    CUSTOM, NANOSECONDS, NONE;

    /**
     * Matching ignores case; null or any other text, such as "ms", maps to NONE.
     */
    public static UnitType fromString(final String unitType) {
      if (unitType == null) return NONE;

      switch (unitType.toLowerCase()) {
      case "custom":
        return CUSTOM;
      case "nanoseconds":
        return NANOSECONDS;
      default:
        return NONE;
      }
    }
  }

  /**
   * A missing path is logged, and building still goes ahead with the same getter calls. Categories
   * pass through a HashSet and hints are read distinct, so duplicates in either collapse; enabled
   * is always set from the config value, replacing the builder default.
   */
  public static Descriptor fromConfig(final Config config, final String path) {
    final Config descriptorConfig = Configuration.getConfig(config, path);

    if (descriptorConfig == null)
      log.get(Descriptor.class).error("Could not find any matching path in the configuration file for: " + path);

    return new Descriptor.Builder()
        .withKey(Configuration.getString(descriptorConfig, "key"))
        .withName(Configuration.getString(descriptorConfig, "name"))
        .withGroupName(Configuration.getString(descriptorConfig, "group-name"))
        .withCategories(Configuration.getStringList(descriptorConfig, "categories"))
        .withUnitType(UnitType.fromString(Configuration.getString(descriptorConfig, "unit-type")))
        .withUnitSuffix(Configuration.getString(descriptorConfig, "unit-suffix"))
        .withUnitPluralSuffix(Configuration.getString(descriptorConfig, "unit-plural-suffix"))
        .withTags(Configuration.getStringMap(descriptorConfig, "tags"))
        .withHints(Configuration.getStringListDistinct(descriptorConfig, "hints"))
        .setEnabled(Configuration.getBoolean(descriptorConfig, "enabled"))
        .build();
  }

  /**
   * The collections are added into the new builder's own sets and map, so editing the returned
   * builder leaves this descriptor unchanged.
   */
  public Builder builder() {
    return new Builder()
        .withKey(key)
        .withName(name)
        .withGroupName(groupName)
        .withCategories(categories)
        .withUnitType(unitType)
        .withUnitSuffix(unitSuffix)
        .withUnitPluralSuffix(unitPluralSuffix)
        .withTags(tags)
        .withHints(hints)
        .setEnabled(enabled);
  }

  public static class Builder {
    private String key;
    private String name;
    private String groupName;
    /**
     * Categories use a HashSet, so their order is not kept; tags and hints use linked collections
     * that keep insertion order.
     */
    private Set<String> categories = new HashSet<>();
    /**
     * Defaults: unit type NONE, no suffixes, enabled true; key, name and group name stay null
     * until set.
     */
    private UnitType unitType = UnitType.NONE;
    private String unitSuffix = null;
    private String unitPluralSuffix = null;
    private LinkedHashMap<String, String> tags = new LinkedHashMap<>();
    private LinkedHashSet<String> hints = new LinkedHashSet<>();
    private boolean enabled = true;

    public Builder withKey(String key) {
      this.key = key;
      return this;
    }

    public Builder withName(String name) {
      this.name = name;
      return this;
    }

    public Builder withGroupName(String groupName) {
      this.groupName = groupName;
      return this;
    }

    public Builder withCategories(String... categories) {
      Collections.addAll(this.categories, categories);
      return this;
    }

    public Builder withCategories(List<String> categories) {
      this.categories.addAll(categories);
      return this;
    }

    public Builder withCategories(Set<String> categories) {
      this.categories.addAll(categories);
      return this;
    }

    public Builder withUnitType(UnitType unitType) {
      this.unitType = unitType;
      return this;
    }

    /**
     * A null or empty suffix is ignored and the previous value stays. Example:
     * withUnitSuffix("ms") then withUnitSuffix("") leaves "ms", so this method cannot clear a
     * suffix back to null.
     */
    public Builder withUnitSuffix(String unitSuffix) {
      if (unitSuffix != null && !unitSuffix.isEmpty())
        this.unitSuffix = unitSuffix;
      return this;
    }

    public Builder withUnitPluralSuffix(String unitPluralSuffix) {
      if (unitPluralSuffix != null && !unitPluralSuffix.isEmpty())
        this.unitPluralSuffix = unitPluralSuffix;
      return this;
    }

    /**
     * Putting an existing key replaces its value but keeps its original position in the order.
     */
    public Builder withTag(String tagKey, String tagValue) {
      tags.put(tagKey, tagValue);
      return this;
    }

    /**
     * Merges into the current tags; on equal keys the values from extraTags win.
     */
    public Builder withTags(Map<String, String> extraTags) {
      tags.putAll(extraTags);
      return this;
    }

    /**
     * Drops all earlier tags and copies the argument, so later changes to the passed map do not
     * reach the builder.
     */
    public Builder replaceAllTags(Map<String, String> tags) {
      this.tags = new LinkedHashMap<>(tags);
      return this;
    }

    /**
     * Repeated hints are ignored, and each keeps the position of its first insertion.
     */
    public Builder withHints(String... hints) {
      Collections.addAll(this.hints, hints);
      return this;
    }

    public Builder withHints(Set<String> hints) {
      this.hints.addAll(hints);
      return this;
    }

    public Builder setEnabled(boolean enabled) {
      this.enabled = enabled;
      return this;
    }

    public Descriptor build() {
      return new Descriptor(this);
    }
  }

  /**
   * Sets and maps compare without regard to order. Example: two descriptors whose tags are {a=1,
   * b=2} and {b=2, a=1} are equal, though their toString output differs.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    Descriptor that = (Descriptor) o;

    if (!Objects.equals(key, that.key)) return false;
    if (!Objects.equals(name, that.name)) return false;
    if (!Objects.equals(groupName, that.groupName)) return false;
    if (!Objects.equals(categories, that.categories)) return false;
    if (!Objects.equals(unitSuffix, that.unitSuffix)) return false;
    if (!Objects.equals(unitPluralSuffix, that.unitPluralSuffix)) return false;
    if (!Objects.equals(tags, that.tags)) return false;
    if (!Objects.equals(hints, that.hints)) return false;
    if (unitType != that.unitType) return false;
    if (enabled != that.enabled) return false;

    return true;
  }

  @Override
  public int hashCode() {
    // Uses the same ten fields as equals, so equal descriptors get equal hash codes.
    return Objects.hash(key, name, groupName, categories, unitType, unitSuffix, unitPluralSuffix, tags, hints, enabled);
  }

  @Override
  public String toString() {
    return "Descriptor{" +
        "key='" + key + '\'' +
        ", name='" + name + '\'' +
        ", groupName='" + groupName + '\'' +
        ", categories=" + categories +
        ", unitType=" + unitType +
        ", unitSuffix='" + unitSuffix + '\'' +
        ", unitPluralSuffix='" + unitPluralSuffix + '\'' +
        ", tags=" + tags +
        ", hints=" + hints +
        ", enabled=" + enabled +
        '}';
  }
}
