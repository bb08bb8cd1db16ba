/*
 * Describes what events and metrics are recorded for: a category and key, an optional name, an
 * optional parent that forms a chain, and unique and destroyable flags. Instances come only from
 * Builder, whose setters return the builder for chaining. build copies the builder's current
 * fields, so one builder can produce several identities.
 */
package com.calvotor.cinnamon.meta;

/**
 * Immutable identity of what events and metrics are recorded for.
 */
public final class Identity {
  /**
   * For backends that use no identity.
   */
  public static final Identity NONE = createFor("", "").build();

  private final String category;
  private final String key;
  private final String name;
  private final Identity parent;
  private final boolean unique;
  private final boolean destroyable;

  /**
   * Copies the builder's fields, so builder calls made after build() do not change an identity
   * already built.
   */
  private Identity(final Builder builder) {
    category = builder.category;
    key = builder.key;
    name = builder.name;
    parent = builder.parent;
    unique = builder.unique;
    destroyable = builder.destroyable;
  }

  /**
   * Name and parent start as null and both flags as false. Identity.NONE keeps them that way,
   * which is why its name prints as null.
   */
  public static Builder createFor(String category, String key) {
    return new Builder(category, key);
  }

  public String getCategory() {
    return category;
  }

  public String getKey() {
    return key;
  }

  public String getName() {
    return name;
  }

  /**
   * Null at the top of a chain; CinnamonMetaTest expects host above application, and application
   * above the meta's own identity.
   */
  public Identity getParent() {
    return parent;
  }

  public boolean isUnique() {
    return unique;
  }

  public boolean isDestroyable() {
    return destroyable;
  }

  public static class Builder {
    private final String category;
    private final String key;
    private String name;
    private Identity parent;
    private boolean unique;
    private boolean destroyable;

    private Builder(String category, String key) {
      this.category = category;
      this.key = key;
    }

    public Builder withName(String name) {
      this.name = name;
      return this;
    }

    public Builder withParent(Identity parent) {
      this.parent = parent;
      return this;
    }

    /**
     * Flags can only be switched on; no builder call clears them.
     */
    public Builder setUnique() {
      unique = true;
      return this;
    }

    public Builder setDestroyable() {
      destroyable = true;
      return this;
    }

    public Identity build() {
      return new Identity(this);
    }
  }
}
