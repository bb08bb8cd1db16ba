/*
 * Drives a sampled recorder with (value, time, previous) calls and checks which values reach a
 * list-backed recorder whose destroy adds -1. The cases cover ticks before the first one, skipped
 * ticks, a change that is not positive, and copies made by duplicate.
 */
package cinnamon.metric;

import com.calvotor.cinnamon.metric.Recorder;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class SampledRecorderTest {
  final List<Long> recorded = new ArrayList<>();
  final Recorder recorder = new Recorder() {
    public void record(long value) { recorded.add(value); }
    public void destroy() { recorded.add(-1L); }
  };

  @Test
  void recordsOnEachTickBackfillsMissedTicksAndDuplicates() {
    // By the comments below, the first tick is at 10 and the next ones follow every 10.
    SampledRecorder sampled = new SampledRecorder(recorder, 10, 10, 2);
    sampled.record(1, 5, 0);   // before the first tick
    sampled.record(2, 10, 1);  // tick 10
    sampled.record(3, 15, 2);  // no tick
    sampled.record(8, 50, 3);  // ticks 20 to 50: 4 ticks, change 5
    sampled.record(7, 70, 8);  // ticks 60 and 70, change not positive
    // Ticks 20 to 50 count (50 - 20) / 10 + 1 = 4, yet three values arrive: 5 twice, the change 8
    // - 3, then 8. Ticks 60 and 70, with change 7 - 8 = -1, add only 7.
    assertEquals(Arrays.asList(2L, 5L, 5L, 8L, 7L), recorded);

    recorded.clear();
    // Both copies continue from tick 80 like sampled. faster ticks every 5, so time 85 covers
    // ticks 80 and 85 and yields 3 twice.
    SampledRecorder same = sampled.duplicate();
    SampledRecorder faster = sampled.duplicate(5);
    sampled.record(1, 85, 0);  // tick 80
    same.record(2, 85, 0);     // tick 80
    faster.record(3, 85, 0);   // ticks 80 and 85, change 3
    // Only sampled is destroyed, so -1 appears once.
    sampled.destroy();
    assertEquals(Arrays.asList(1L, 2L, 3L, 3L, -1L), recorded);
  }
}
