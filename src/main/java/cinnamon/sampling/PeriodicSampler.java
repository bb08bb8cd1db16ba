package cinnamon.sampling;

/**
 * Ticks at offset, offset + period, offset + 2 * period, and so on; each tick is counted once.
 */
public final class PeriodicSampler {
  private final long period;
  private long nextTick;

  private PeriodicSampler(long period, long nextTick) {
    this.period = period;
    this.nextTick = nextTick;
  }

  public static PeriodicSampler create(long period, long offset) {
    return new PeriodicSampler(period, offset);
  }

  /**
   * The ticks at or before currentTime that no earlier call has counted.
   */
  public long sampleAndGetTicks(long currentTime) {
    if (currentTime < nextTick)
      return 0L;
    long ticks = (currentTime - nextTick) / period + 1L;
    nextTick += ticks * period;
    return ticks;
  }

  public PeriodicSampler duplicate() {
    return duplicate(period);
  }

  public PeriodicSampler duplicate(long period) {
    return new PeriodicSampler(period, nextTick);
  }
}
