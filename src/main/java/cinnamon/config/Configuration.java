/*
 * Reads optional values from a Config. When the config is null or the path is absent, the getters
 * return null, an empty list or map, false, or a supplied default instead of throwing.
 * createInstancesFromKey builds configured objects by reflection, one per listed name. It matches
 * each class's public constructors against the argument types offered for that name, and it logs
 * and skips an entry that fails so that the rest still load.
 */
package cinnamon.config;

import cinnamon.datastructure.Pair;

import com.calvotor.cinnamon.logging.Logger;
import com.typesafe.config.Config;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Helpers over {@link Config}. Each accepts a null config and a missing path.
 */
public final class Configuration {

  private Configuration() {
  }

  private static boolean has(Config config, String path) {
    return config != null && config.hasPath(path);
  }

  public static Config getConfig(Config config, String path) {
    return has(config, path) ? config.getConfig(path) : null;
  }

  public static String getString(Config config, String path) {
    return has(config, path) ? config.getString(path) : null;
  }

  /**
   * The supplier runs only when the value is absent, so a costly default is computed only then.
   */
  public static String getString(Config config, String path, Supplier<String> defaultValue) {
    return has(config, path) ? config.getString(path) : defaultValue.get();
  }

  public static List<String> getStringList(Config config, String path) {
    // Collections.emptyList() is immutable, so callers must not add to the result of a missing
    // path.
    return has(config, path) ? config.getStringList(path) : Collections.<String>emptyList();
  }

  public static Set<String> getStringListDistinct(Config config, String path) {
    // A duplicate keeps its first position: [x, y, x] gives {x, y}.
    return new LinkedHashSet<>(getStringList(config, path));
  }

  public static Map<String, String> getStringMap(Config config, String path) {
    Map<String, String> map = new LinkedHashMap<>();
    // Each value is stored as String.valueOf of its unwrapped form: 1 gives "1", a null value
    // gives "null", and a nested object gives its map text.
    if (has(config, path))
      config.getObject(path).forEach((key, value) -> map.put(key, String.valueOf(value.unwrapped())));
    return map;
  }

  public static boolean getBoolean(Config config, String path) {
    return has(config, path) && config.getBoolean(path);
  }

  /**
   * Creates an instance for each name listed at prefix.key, in list order, from the class named at
   * prefix.name.classKey. The public constructor taking the most arguments, all of whose types
   * argumentsFor(name) offers, is called. An entry that cannot be created is logged and left out.
   */
  @SuppressWarnings("unchecked")
  public static <T> List<T> createInstancesFromKey(String what, Config config, String prefix, String key, String classKey,
                                                   ClassLoader classLoader, Logger logger,
                                                   Function<String, List<Pair<Class<?>, Object>>> argumentsFor) {
    List<T> instances = new ArrayList<>();
    for (String name : getStringList(config, prefix + "." + key)) {
      try {
        // Keys are exact classes, so a later argument of the same class replaces an earlier one. A
        // parameter typed as an interface matches only if that interface itself is a key.
        Map<Class<?>, Object> offered = new HashMap<>();
        for (Pair<Class<?>, Object> argument : argumentsFor.apply(name))
          offered.put(argument.getFirst(), argument.getSecond());

        String className = getString(config, prefix + "." + name + "." + classKey);
        if (className == null)
          throw new IllegalArgumentException("no " + classKey + " at " + prefix + "." + name);

        Constructor<?> best = null;
        for (Constructor<?> constructor : Class.forName(className, true, classLoader).getConstructors()) {
          // A constructor qualifies when every one of its parameter types is offered, so a
          // no-argument constructor always qualifies. The one with the most parameters wins, and
          // the first found wins a tie. For example, with Config and Logger offered, (Config)
          // loses to (Config, Logger).
          if (offered.keySet().containsAll(Arrays.asList(constructor.getParameterTypes()))
              && (best == null || constructor.getParameterCount() > best.getParameterCount()))
            best = constructor;
        }
        if (best == null)
          throw new IllegalArgumentException("no public constructor of " + className + " takes only " + offered.keySet());

        Object[] arguments = new Object[best.getParameterCount()];
        for (int i = 0; i < arguments.length; i++)
          arguments[i] = offered.get(best.getParameterTypes()[i]);
        instances.add((T) best.newInstance(arguments));
      } catch (Exception | LinkageError e) {
        // Unwraps the constructor's own exception so the log names it instead of the reflective
        // wrapper.
        Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
        logger.error(what + " '" + name + "' could not be created and is left out: " + cause);
      }
    }
    return instances;
  }
}
