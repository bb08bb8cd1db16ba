/*
 * Starts backends and producers from short settings snippets and checks the order of side effects
 * through one shared log. Every fake backend, producer and logger appends to that log. Fake
 * backend A uses identities and B does not, so the expected lines show which identity each factory
 * got. P fires the versions event from its constructor. The cases cover bad entries, refusal when
 * instrumentation is off, shutdown order, ownership of the global instance, rate limiting,
 * filtering of disabled descriptors, and fan-out across backends and identities.
 */
package cinnamon.backend;

import com.calvotor.cinnamon.backend.Backend;
import com.calvotor.cinnamon.backend.Backends;
import com.calvotor.cinnamon.backend.GlobalBackends;
import com.calvotor.cinnamon.event.Event;
import com.calvotor.cinnamon.event.EventBackend;
import com.calvotor.cinnamon.event.EventFactory;
import com.calvotor.cinnamon.logging.Logger;
import com.calvotor.cinnamon.logging.LoggingProvider;
import com.calvotor.cinnamon.meta.CinnamonMeta;
import com.calvotor.cinnamon.meta.Descriptor;
import com.calvotor.cinnamon.meta.Identity;
import com.calvotor.cinnamon.metric.MetricBackend;
import com.calvotor.cinnamon.metric.MetricFactory;
import com.calvotor.cinnamon.metric.Recorder;
import com.calvotor.cinnamon.producer.Producer;
import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class CinnamonBackendsTest {
  /**
   * Static so that the nested fakes, which the starter creates itself, can reach it. clear()
   * empties it before each test so entries do not leak from one test into the next.
   */
  static final List<String> log = new ArrayList<>();
  /**
   * Settings lines that name a fake by its binary name, with $ before the nested class, as loading
   * a class by name requires. start() places them inside the settings block it builds.
   */
  static final String A = "a.backend-class = \"cinnamon.backend.CinnamonBackendsTest$A\"\n";
  static final String B = "b.backend-class = \"cinnamon.backend.CinnamonBackendsTest$B\"\n";
  static final String P = "p.producer-class = \"cinnamon.backend.CinnamonBackendsTest$P\"\n";
  /**
   * KEY is enabled with key "key". DISABLED is a copy with enabled off, so it must add no lines to
   * the log.
   */
  static final Descriptor KEY = new Descriptor.Builder().withKey("key").build();
  static final Descriptor DISABLED = KEY.builder().setEnabled(false).build();

  /**
   * Sends the starter's errors and warnings into the log as "error ..." and "warn ..." lines, so
   * tests can check them in sequence with the fakes' own lines.
   */
  static final LoggingProvider logging = type -> new Logger() {
    public void error(String message) { log.add("error " + message); }
    public void warn(String message) { log.add("warn " + message); }
  };

  /**
   * Plays all three roles and returns itself as its only event backend and its only metric
   * backend.
   */
  public static class A implements Backend, EventBackend, MetricBackend {
    /**
     * The expected logs never contain "wrong constructor", so the starter must prefer the
     * three-argument constructor when meta, config and logging are all on offer.
     */
    public A(Config config) { log.add("wrong constructor"); }
    /**
     * Logs "new A app" using the application name from the settings. name() uses the runtime
     * simple name, so the subclass logs as B.
     */
    public A(CinnamonMeta meta, Config config, LoggingProvider logging) { log.add("new " + name() + " " + meta.getApplicationIdentity().getName()); }
    String name() { return getClass().getSimpleName(); }
    public List<EventBackend> createEventBackends() { return Collections.singletonList(this); }
    public List<MetricBackend> createMetricBackends() { return Collections.singletonList(this); }
    public void start() { log.add("start " + name()); }
    public void shutdown() { log.add("shutdown " + name()); }
    public boolean usesIdentity() { return true; }
    /**
     * Each fire logs backend, descriptor key and identity name, as in "A fire key app", which
     * shows the identity the starter asked for.
     */
    public EventFactory eventsFor(Identity identity) {
      return descriptor -> () -> log.add(name() + " fire " + descriptor.getKey() + " " + identity.getName());
    }
    /**
     * record logs lines such as "A record app 5" and destroy logs "A destroy", so the order of
     * fan-out shows in the log.
     */
    public MetricFactory metricsFor(Identity identity) {
      return descriptor -> new Recorder() {
        public void record(long value) { log.add(name() + " record " + identity.getName() + " " + value); }
        public void destroy() { log.add(name() + " destroy"); }
      };
    }
  }

  /**
   * Constructors are not inherited, so B's only public constructor is this one-argument form. A's
   * three-argument body reads only meta, so the nulls passed to it are never used.
   */
  public static class B extends A {
    public B(CinnamonMeta meta) { super(meta, null, null); }
    /**
     * For a single identity B still gets that identity ("B fire versions app"). For a list, the
     * test expects one factory for Identity.NONE.
     */
    public boolean usesIdentity() { return false; }
  }

  /**
   * Created from producers = [p] with the Backends. Because it fires the versions event in its
   * constructor, the first test can check that producers are built after all backends exist but
   * before any backend starts.
   */
  public static class P implements Producer {
    public P(Backends backends) {
      CinnamonMeta meta = backends.getCinnamonMeta();
      backends.eventsFor(meta.getApplicationIdentity()).createEvent(meta.getVersionsDescriptor()).fire();
    }
    public void stop() { log.add("stop P"); }
  }

  /**
   * Each call parses fresh settings with application "app" and host "h", falls back to the
   * library's reference settings, and starts through the same starter that the example uses.
   */
  static CinnamonBackends start(String settings) {
    Config config = ConfigFactory.parseString("cinnamon {\napplication = app\nhost = h\n" + settings + "}")
        .withFallback(ConfigFactory.defaultReference());
    return CinnamonBackends.starter(CinnamonMeta.fromConfig(config), config, logging).get();
  }

  static Identity app(Backends backends) {
    return backends.getCinnamonMeta().getApplicationIdentity();
  }

  /**
   * Each started instance installs itself globally, so the slot is emptied here together with the
   * log to keep assertSame and assertNull checks independent of earlier tests.
   */
  @BeforeEach
  void clear() {
    log.clear();
    GlobalBackends.remove();
  }

  @Test
  void startsFromSettingsInOrderAndLeavesOutBadEntries() {
    // missing names a class that does not exist, and wrong names the producer P as a backend. Both
    // are expected to be logged and left out while a and b still start.
    CinnamonBackends backends = start(A + B + "backends = [a, missing, b, wrong]\nmissing.backend-class = no.Such\n"
        + "wrong.backend-class = \"cinnamon.backend.CinnamonBackendsTest$P\"\n"
        + "producers = [p]\n" + P);
    // List.remove(int) takes out index 1, the error for missing, which follows "new A app". The
    // error for wrong then sits at index 2, after "new B app".
    assertTrue(log.remove(1).startsWith("error Backend 'missing'"), log.toString());
    assertTrue(log.remove(2).startsWith("error Backend 'wrong'"), log.toString());
    // Expected order: the backends are created in list order, then P's versions event goes through
    // both of them, then both start.
    assertEquals(Arrays.asList("new A app", "new B app", "A fire versions app", "B fire versions app", "start A", "start B"), log);
    // Starting installs the instance globally; only a and b count as backends.
    assertSame(backends, GlobalBackends.get());
    assertEquals(2, backends.getBackends().size());
  }

  @Test
  void refusesWhenDisabled() {
    // With instrumentation = off, starting is refused before anything is created or installed, so
    // no global is set and not even A's constructor logs.
    assertThrows(DisabledException.class, () -> start(A + "backends = [a]\ninstrumentation = off\n"));
    assertNull(GlobalBackends.get());
    assertTrue(log.isEmpty());
  }

  @Test
  void shutsDownProducersThenBackendsAndRemovesOnlyItsOwnGlobal() {
    CinnamonBackends first = start(A + P + "backends = [a]\nproducers = [p]\n");
    // second has no backends but still replaces first as the global instance.
    CinnamonBackends second = start("");
    log.clear();
    // Producers stop before backends shut down. Shutting down first must leave the global slot
    // alone because it now holds second; shutting down second then empties it.
    CinnamonBackends.shutdown(first);
    assertEquals(Arrays.asList("stop P", "shutdown A"), log);
    assertSame(second, GlobalBackends.get());
    CinnamonBackends.shutdown(second);
    assertNull(GlobalBackends.get());
  }

  @Test
  void eventsForOneIdentityAreRateLimitedAndFiltered() {
    CinnamonBackends none = start("");
    // With no backends, the starter returns EventFactory.NONE itself rather than a wrapper.
    assertSame(EventFactory.NONE, none.eventsFor(app(none)));

    // With a limit of 2 per second, the disabled event fires nothing. The first two fires of KEY
    // reach A, and the third is dropped with one warning, as long as all three land within one
    // second of the event's creation.
    CinnamonBackends one = start(A + "backends = [a]\nevents.rate-limit = 2\n");
    EventFactory events = one.eventsFor(app(one));
    log.clear();
    events.createEvent(DISABLED).fire();
    Event event = events.createEvent(KEY);
    for (int i = 0; i < 3; i++)
      event.fire();
    assertEquals(Arrays.asList("A fire key app", "A fire key app"), log.subList(0, 2));
    // The warning text matches the one that RateAndFilterEventFactoryProvider logs.
    assertTrue(log.get(2).startsWith("warn Event 'key'"), log.toString());
    assertEquals(3, log.size());

    // With two backends and one identity, both get that identity, in list order, B included.
    CinnamonBackends several = start(A + B + "backends = [a, b]\n");
    log.clear();
    several.eventsFor(app(several)).createEvent(KEY).fire();
    assertEquals(Arrays.asList("A fire key app", "B fire key app"), log);
  }

  @Test
  void eventsForSeveralIdentitiesGiveOneFactoryToBackendsWithoutIdentity() {
    CinnamonBackends backends = start(A + B + "backends = [a, b]\n");
    log.clear();
    Identity app = app(backends);
    backends.eventsFor(Arrays.asList(app, app.getParent())).createEvent(KEY).fire();
    // A uses identities, so it fires once per identity: app, then host h. B gets one factory for
    // Identity.NONE, whose unset name prints as null.
    assertEquals(Arrays.asList("A fire key app", "A fire key h", "B fire key null"), log);
  }

  @Test
  void metricsForOneIdentityFanOutAndSkipDisabled() {
    CinnamonBackends backends = start(A + B + "backends = [a, b]\n");
    log.clear();
    MetricFactory metrics = backends.metricsFor(app(backends));
    // The disabled recorder records nothing, while KEY's recorder passes the value and destroy to
    // A and then B.
    metrics.createRecorder(DISABLED).record(1);
    Recorder recorder = metrics.createRecorder(KEY);
    recorder.record(5);
    recorder.destroy();
    assertEquals(Arrays.asList("A record app 5", "B record app 5", "A destroy", "B destroy"), log);
  }

  @Test
  void metricsForSeveralIdentitiesGiveOneFactoryPerBackendAndIdentity() {
    CinnamonBackends backends = start(A + B + "backends = [a, b]\n");
    log.clear();
    Identity app = app(backends);
    // Metrics get one recorder per backend and identity, B included, ordered backend by backend: A
    // app, A h, B app, B h.
    backends.metricsFor(Arrays.asList(app, app.getParent())).createRecorder(KEY).record(7);
    assertEquals(Arrays.asList("A record app 7", "A record h 7", "B record app 7", "B record h 7"), log);
  }
}
