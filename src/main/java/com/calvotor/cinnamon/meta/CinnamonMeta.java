/*
 * Builds the process metadata from configuration: three identities chained host, then application,
 * then cinnamon, plus a versions descriptor. fromConfig reads each identity's category and key
 * from cinnamon.meta.identity and takes the host and application names from cinnamon.host and
 * cinnamon.application, with RuntimeInformation suppliers given as defaults. Each identity is
 * built after its parent because it needs the parent instance.
 */
package com.calvotor.cinnamon.meta;

import cinnamon.config.Configuration;

import com.calvotor.cinnamon.info.RuntimeInformation;
import com.typesafe.config.Config;

public final class CinnamonMeta {
  private final Identity hostIdentity;
  private final Identity applicationIdentity;
  private final Identity cinnamonIdentity;
  private final Descriptor versionsDescriptor;

  public CinnamonMeta(Identity hostIdentity, Identity applicationIdentity, Identity cinnamonIdentity, Descriptor versionsDescriptor) {
    this.hostIdentity = hostIdentity;
    this.applicationIdentity = applicationIdentity;
    this.cinnamonIdentity = cinnamonIdentity;
    this.versionsDescriptor = versionsDescriptor;
  }

  public Identity getHostIdentity() {
    return hostIdentity;
  }

  public Identity getApplicationIdentity() {
    return applicationIdentity;
  }

  public Identity getCinnamonIdentity() {
    return cinnamonIdentity;
  }

  public Descriptor getVersionsDescriptor() {
    return versionsDescriptor;
  }

  public static CinnamonMeta fromConfig(Config config) {
    Config identityConfig = Configuration.getConfig(config, "cinnamon.meta.identity");

    String hostCategory = Configuration.getString(identityConfig, "host.category");
    String hostKey = Configuration.getString(identityConfig, "host.key");
    String hostName = Configuration.getString(config, "cinnamon.host", RuntimeInformation::getDefaultHostName);

    // The host identity is the root: it has no parent and is marked unique and destroyable.
    Identity hostIdentity = Identity
        .createFor(hostCategory, hostKey)
        .withName(hostName)
        .setUnique()
        .setDestroyable()
        .build();

    String applicationCategory = Configuration.getString(identityConfig, "application.category");
    String applicationKey = Configuration.getString(identityConfig, "application.key");
    String applicationName = Configuration.getString(config, "cinnamon.application", RuntimeInformation::getDefaultApplicationName);

    // The application identity hangs under the host identity, so the host must be built first.
    Identity applicationIdentity = Identity
        .createFor(applicationCategory, applicationKey)
        .withName(applicationName)
        .withParent(hostIdentity)
        .setUnique()
        .setDestroyable()
        .build();

    // Unlike the other two, this identity gets no name and is not marked unique.
    Identity cinnamonIdentity = Identity
        .createFor(
            Configuration.getString(identityConfig, "cinnamon.category"),
            Configuration.getString(identityConfig, "cinnamon.key")
        )
        .withParent(applicationIdentity)
        .setDestroyable()
        .build();

    // Read from its own section, cinnamon.meta.descriptor.versions, not from the identity section.
    Descriptor versionsDescriptor = Descriptor.fromConfig(config, "cinnamon.meta.descriptor.versions");

    return new CinnamonMeta(
        hostIdentity,
        applicationIdentity,
        cinnamonIdentity,
        versionsDescriptor
    );
  }
}
