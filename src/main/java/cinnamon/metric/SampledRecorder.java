/*
 * Passes count values to a recorder only when a periodic sampler reports ticks, and when several
 * ticks passed since the last call it first records the count difference once per missed tick, up
 * to a cap. Duplicates share the recorder but get their own copy of the sampler.
 */
package cinnamon.metric;

import cinnamon.sampling.PeriodicSampler;

import com.calvotor.cinnamon.metric.Recorder;

public final class SampledRecorder {
  private final Recorder recorder;
  private final PeriodicSampler sampler;
  /**
   * Maximum number of missed ticks to fill in; zero or less disables backfill.
   */
  private final long backfill;

  public SampledRecorder(Recorder recorder, PeriodicSampler periodicSampler, long backfill) {
    this.recorder = recorder;
    sampler = periodicSampler;
    this.backfill = backfill;
  }

  public SampledRecorder(Recorder recorder, long period, long offset, long backfill) {
    this(recorder, PeriodicSampler.create(period, offset), backfill);
  }

  /**
   * Example: ticks=4, backfill=2, valueCount=10, prevValueCount=7 records 3 twice (min(3, 2)),
   * then 10 once. With ticks=0 nothing is recorded, and a difference of zero or less skips
   * backfill.
   */
  public void record(long valueCount, long currentTime, long prevValueCount) {
    final long ticks = sampler.sampleAndGetTicks(currentTime);
    if (backfill > 0L && ticks > 1L) {
      final long valueCountDiff = valueCount - prevValueCount;
      if (valueCountDiff > 0L) {
        // if we missed ticks backfill, up to a maximum amount
        long backfillCount = Math.min(ticks - 1L, backfill);
        while (backfillCount > 0L) {
          recorder.record(valueCountDiff);
          --backfillCount;
        }
      }
    }

    if (ticks > 0)
      recorder.record(valueCount);
  }

  /**
   * The new instance shares the same recorder object, so destroy() on either destroys it for both.
   */
  public SampledRecorder duplicate() {
    return new SampledRecorder(recorder, sampler.duplicate(), backfill);
  }

  public SampledRecorder duplicate(long period) {
    return new SampledRecorder(recorder, sampler.duplicate(period), backfill);
  }

  public void destroy() {
    recorder.destroy();
  }
}
