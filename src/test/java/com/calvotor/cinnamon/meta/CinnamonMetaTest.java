/*
 * Checks the identity chain that CinnamonMeta builds from settings: host at the top, application
 * under it, and the meta's own identity at the bottom. It also checks the versions descriptor and
 * the fallback to runtime defaults when host or application is not set.
 */
package com.calvotor.cinnamon.meta;

import com.calvotor.cinnamon.info.RuntimeInformation;
import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class CinnamonMetaTest {
  static Config settings(String text) {
    // Falls back to the library's reference settings so that their defaults fill whatever the text
    // leaves out.
    return ConfigFactory.parseString(text).withFallback(ConfigFactory.defaultReference());
  }

  @Test
  void buildsTheIdentityChainFromSettings() {
    // HOCON accepts commas between fields, so this one line sets both host and application.
    CinnamonMeta meta = CinnamonMeta.fromConfig(settings("cinnamon.host = h, cinnamon.application = app"));
    Identity cinnamon = meta.getCinnamonIdentity();
    Identity application = cinnamon.getParent();
    Identity host = application.getParent();
    assertSame(meta.getApplicationIdentity(), application);
    assertSame(meta.getHostIdentity(), host);
    assertEquals("app", application.getName());
    assertEquals("h", host.getName());
    assertEquals("host", host.getCategory());
    // Host and application are unique. The bottom identity is not unique but is destroyable, and
    // it has no name.
    assertTrue(host.isUnique() && application.isUnique() && !cinnamon.isUnique() && cinnamon.isDestroyable());
    assertNull(cinnamon.getName());
    assertEquals("versions", meta.getVersionsDescriptor().getKey());
    assertTrue(meta.getVersionsDescriptor().isEnabled());

    // Without host or application set, the names come from RuntimeInformation: the local host
    // name, or "localhost" if it cannot be resolved, and the first word of the JVM's start
    // command.
    CinnamonMeta defaults = CinnamonMeta.fromConfig(settings(""));
    assertEquals(RuntimeInformation.getDefaultHostName(), defaults.getHostIdentity().getName());
    assertEquals(RuntimeInformation.getDefaultApplicationName(), defaults.getApplicationIdentity().getName());
  }
}
