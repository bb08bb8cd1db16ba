/*
 * Loads the settings and starts the backends they name, printing warnings and errors to standard
 * out. It fires the example.started event for the application identity, then records each argument
 * through a sampled recorder. Last, it destroys the recorder and shuts the backends down.
 */
package example;

import cinnamon.backend.CinnamonBackends;
import cinnamon.metric.SampledRecorder;

import com.calvotor.cinnamon.logging.DefaultStandardOutLoggingProvider;
import com.calvotor.cinnamon.logging.LogLevel;
import com.calvotor.cinnamon.meta.CinnamonMeta;
import com.calvotor.cinnamon.meta.Descriptor;
import com.calvotor.cinnamon.meta.Identity;
import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;

/**
 * The caller's side: starts the backends that its settings name, fires one event and records each
 * number given as an argument, one sampling period apart.
 */
public final class ConsoleExample {

  public static void main(String[] args) {
    // ConfigFactory.load reads the application settings from the class path, with the library's
    // reference settings as fallback.
    Config config = ConfigFactory.load();
    CinnamonMeta meta = CinnamonMeta.fromConfig(config);
    // get() starts the backends. If instrumentation is off, the tests expect DisabledException
    // here, and then nothing below runs.
    CinnamonBackends backends = CinnamonBackends.starter(meta, config, new DefaultStandardOutLoggingProvider(LogLevel.WARN)).get();

    Identity application = meta.getApplicationIdentity();
    backends.eventsFor(application).createEvent(Descriptor.fromConfig(config, "example.started")).fire();

    SampledRecorder recorder = new SampledRecorder(
        backends.metricsFor(application).createRecorder(Descriptor.fromConfig(config, "example.value")), 1L, 0L, 0L);
    // previous starts at 0, so the first argument is paired with 0. The loop index serves as the
    // time.
    long previous = 0L;
    for (int time = 0; time < args.length; time++) {
      // A non-numeric argument throws NumberFormatException out of main before destroy and
      // shutdown run.
      long value = Long.parseLong(args[time]);
      recorder.record(value, time, previous);
      previous = value;
    }
    // The recorder is destroyed while its backends are still running, before shutdown.
    recorder.destroy();

    CinnamonBackends.shutdown(backends);
  }
}
