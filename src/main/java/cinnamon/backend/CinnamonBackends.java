/*
 * Assembles the configured telemetry backends and producers into one registry and hands out event
 * and metric factories that fan out over every backend. The constructor checks the instrumentation
 * switch, instantiates backends from configuration, flattens the event and metric backends each
 * one creates, and only then builds producers, passing them this registry. The starter supplier
 * builds an instance, installs it in GlobalBackends and then starts the backends. The static
 * shutdown stops producers before backends and clears the global slot only while it still holds
 * this instance. The factory methods return a NONE factory when there is nothing to combine,
 * otherwise a filtering wrapper.
 */
package cinnamon.backend;

import cinnamon.config.Configuration;
import cinnamon.datastructure.Pair;
import cinnamon.event.MultiEventFactory;
import cinnamon.event.RateAndFilterEventFactoryProvider;
import cinnamon.metric.EnabledFilteringMetricFactory;
import cinnamon.metric.MultiMetricFactory;

import com.calvotor.cinnamon.backend.Backend;
import com.calvotor.cinnamon.backend.Backends;
import com.calvotor.cinnamon.backend.GlobalBackends;
import com.calvotor.cinnamon.event.EventBackend;
import com.calvotor.cinnamon.event.EventFactory;
import com.calvotor.cinnamon.logging.LoggingProvider;
import com.calvotor.cinnamon.meta.CinnamonMeta;
import com.calvotor.cinnamon.meta.Identity;
import com.calvotor.cinnamon.metric.MetricBackend;
import com.calvotor.cinnamon.metric.MetricFactory;
import com.calvotor.cinnamon.producer.Producer;
import com.typesafe.config.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

/**
 * Full implementation of {@link Backends}.
 */
public final class CinnamonBackends implements Backends {

  /**
   * Config path of the on/off switch; a missing path counts as enabled.
   */
  private final static String INSTRUMENTATION = "cinnamon.instrumentation";

  private final List<Backend> backends;
  private final List<EventBackend> eventBackends;
  private final List<MetricBackend> metricBackends;
  private final List<Producer> producers;

  private final CinnamonMeta cinnamonMeta;
  private final Config config;
  private final LoggingProvider loggingProvider;
  /**
   * Wraps every event factory that eventsFor returns; it is built from the same config.
   */
  private final RateAndFilterEventFactoryProvider eventFactoryProvider;

  /**
   * Nothing is built until get() is called. The instance is installed globally before start()
   * runs, so it is already visible through GlobalBackends while backends start. If the constructor
   * throws DisabledException, nothing is installed.
   */
  public static Supplier<CinnamonBackends> starter(CinnamonMeta cinnamonMeta, Config config, LoggingProvider loggingProvider) {
    return () -> {
      CinnamonBackends backends = new CinnamonBackends(cinnamonMeta, config, loggingProvider);
      GlobalBackends.set(backends);
      return backends.start();
    };
  }

  /**
   * The global registration is removed in finally, so it is cleared even when a producer or
   * backend throws while stopping.
   */
  public static void shutdown(CinnamonBackends backends) {
    try {
      backends.shutdown();
    } finally {
      // only removes if this is the installed instance
      if (GlobalBackends.get() == backends) {
        GlobalBackends.remove();
      }
    }
  }

  public CinnamonBackends(CinnamonMeta cinnamonMeta, Config config, LoggingProvider loggingProvider) {
    this.cinnamonMeta = cinnamonMeta;
    this.config = config;
    this.loggingProvider = loggingProvider;

    // Example: with the path absent the result is true; with cinnamon.instrumentation=off
    // getBoolean returns false and the exception is thrown before any backend is created.
    boolean enabled = !config.hasPath(INSTRUMENTATION) || config.getBoolean(INSTRUMENTATION);
    if (!enabled)
      throw new DisabledException("Calvotor Telemetry is disabled by configuration. It can be enabled with '-Dcinnamon.instrumentation=on'.");

    // A single backend may contribute any number of event and metric backends, including none.
    List<Backend> createdBackends = createBackends(cinnamonMeta, config, loggingProvider);
    List<EventBackend> eventBackends = new ArrayList<>();
    List<MetricBackend> metricBackends = new ArrayList<>();
    for (Backend b : createdBackends) {
      eventBackends.addAll(b.createEventBackends());
      metricBackends.addAll(b.createMetricBackends());
    }

    this.backends = Collections.unmodifiableList(createdBackends);
    this.eventBackends = Collections.unmodifiableList(eventBackends);
    this.metricBackends = Collections.unmodifiableList(metricBackends);
    this.eventFactoryProvider = new RateAndFilterEventFactoryProvider(config, this.loggingProvider);
    // Producers are created last because this is passed to them; by then every list field above is
    // assigned, so accessors they call already return populated lists.
    this.producers = Collections.unmodifiableList(createProducers(this, config, loggingProvider));
  }


  @Override
  public List<Backend> getBackends() {
    return backends;
  }

  @Override
  public Config getConfig() {
    return config;
  }

  @Override
  public CinnamonMeta getCinnamonMeta() {
    return cinnamonMeta;
  }

  @Override
  public LoggingProvider getLoggingProvider() {
    return loggingProvider;
  }

  @Override
  public EventFactory eventsFor(Identity identity) {
    // Zero event backends give the unwrapped NONE factory; one is wrapped directly; more are
    // merged. Example: three event backends give three factories inside one MultiEventFactory,
    // then one rate-and-filter wrap.
    switch (eventBackends.size()) {
    case 0: // none
      return EventFactory.NONE;
    case 1: // single, do not wrap in multi
      return eventFactoryProvider.wrap(eventBackends.get(0).eventsFor(identity));
    default: // multiple
      List<EventFactory> factories = new ArrayList<>(eventBackends.size());
      for (EventBackend backend : eventBackends) {
        factories.add(backend.eventsFor(identity));
      }
      return eventFactoryProvider.wrap(new MultiEventFactory(factories));
    }
  }

  @Override
  public EventFactory eventsFor(List<Identity> identities) {
    // The product is zero if either list is empty, so an empty identity list returns NONE even
    // when backends exist. Example: 2 backends and 3 identities give capacity 6; if one backend
    // ignores identities the list ends with 3 + 1 = 4 factories. There is no single-factory
    // shortcut here.
    int size = eventBackends.size() * identities.size();

    switch (size) {
    case 0: // none
      return EventFactory.NONE;
    default: // multiple
      List<EventFactory> factories = new ArrayList<>(size);
      for (EventBackend backend : eventBackends) {
        if (backend.usesIdentity()) {
          // one factory per identity for backends that use identities
          for (Identity identity : identities)
            factories.add(backend.eventsFor(identity));
        } else {
          // A backend that ignores identities gets exactly one factory, for Identity.NONE, however
          // many identities were passed.
          factories.add(backend.eventsFor(Identity.NONE));
        }
      }
      return eventFactoryProvider.wrap(new MultiEventFactory(factories));
    }
  }

  @Override
  public MetricFactory metricsFor(Identity identity) {
    // Same size cases as the event version, but results are wrapped in
    // EnabledFilteringMetricFactory instead of the rate-and-filter provider.
    switch (metricBackends.size()) {
    case 0: // none
      return MetricFactory.NONE;
    case 1: // single, do not wrap in multi
      return new EnabledFilteringMetricFactory(metricBackends.get(0).metricsFor(identity));
    default: // multiple
      List<MetricFactory> factories = new ArrayList<>(metricBackends.size());
      for (MetricBackend backend: metricBackends) {
        factories.add(backend.metricsFor(identity));
      }
      return new EnabledFilteringMetricFactory(new MultiMetricFactory(factories));
    }
  }

  @Override
  public MetricFactory metricsFor(List<Identity> identities) {
    // Unlike the event version there is no usesIdentity check: every metric backend gets one
    // factory per identity. Example: 2 backends and 3 identities give 6 factories.
    int size = metricBackends.size() * identities.size();

    switch (size) {
    case 0: // none
      return MetricFactory.NONE;
    default: // multiple
      List<MetricFactory> factories = new ArrayList<>(size);
      for (MetricBackend backend: metricBackends) {
        for (Identity identity : identities)
          factories.add(backend.metricsFor(identity));
      }
      return new EnabledFilteringMetricFactory(new MultiMetricFactory(factories));
    }
  }

  /**
   * Only backends are started here; producers are created in the constructor and are not started
   * by this method. Returning this lets the starter return the started instance.
   */
  public CinnamonBackends start() {
    for (Backend backend : backends)
      backend.start();
    return this;
  }

  /**
   * Producers received this registry, so they are stopped first, then the backends.
   */
  private void shutdown() {
    for (Producer producer : producers)
      producer.stop();
    for (Backend backend : backends)
      backend.shutdown();
  }

  /**
   * Instantiates the classes listed under cinnamon.backends by their backend-class key. The lambda
   * ignores its argument, so every entry is offered the same CinnamonMeta, Config and
   * LoggingProvider values, keyed by type.
   */
  private List<Backend> createBackends(CinnamonMeta cinnamonMeta, Config config, LoggingProvider loggingProvider) {
    return Configuration.createInstancesFromKey(
        "Backend",
        config, "cinnamon", "backends", "backend-class",
        getClass().getClassLoader(),
        loggingProvider.get(getClass()),
        ignore -> Arrays.asList(
            Pair.of(CinnamonMeta.class, cinnamonMeta),
            Pair.of(Config.class, config),
            Pair.of(LoggingProvider.class, loggingProvider)
        )
    );
  }

  /**
   * Same mechanism for cinnamon.producers, offering only this registry as the Backends value.
   */
  private List<Producer> createProducers(CinnamonBackends backends, Config config, LoggingProvider loggingProvider) {
    return Configuration.createInstancesFromKey(
        "Producer",
        config, "cinnamon", "producers", "producer-class",
        getClass().getClassLoader(),
        loggingProvider.get(getClass()),
        ignore -> Arrays.asList(
            Pair.of(Backends.class, backends)
        )
    );
  }
}
