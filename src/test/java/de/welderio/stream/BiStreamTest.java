/*
 * Tests BiStream by building small tuple streams, running one operation and comparing the result
 * with a fixed expectation. Most checks render the result through pairs, so the outcome becomes an
 * ordered list of "first=second" strings. Intermediate operations are lazy, so tests on errors and
 * peeks trigger them with a terminal call such as toMap. Checked exceptions from lambdas are
 * expected wrapped in a RuntimeException with the original as cause, and unchecked ones unchanged.
 */
package de.welderio.stream;

import de.welderio.function.Tuple2;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Spliterator;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class BiStreamTest {

  /** A BiStream over ("a", 1), ("b", 2), ("c", 3), in that order. */
  private static BiStream<String, Integer> abc() {
    // Each call returns a new stream, so no assertion reuses a stream that another terminal
    // operation has already consumed.
    return new BiStream<>(Stream.of(new Tuple2<>("a", 1), new Tuple2<>("b", 2), new Tuple2<>("c", 3)));
  }

  private static BiStream<String, Integer> empty() {
    // Serves the empty-input cases of the match and find tests.
    return new BiStream<>(Stream.empty());
  }

  /** Each tuple of the stream as "first=second", in encounter order. */
  private static List<String> pairs(BiStream<?, ?> stream) {
    return stream.map((a, b) -> a + "=" + b).collect(Collectors.toList());
  }

  @Test
  void streamMapAndConstructorHoldTheTuples() {
    // Map.of has no iteration order, so the result is compared as a map rather than as a list.
    assertEquals(Map.of("x", 1, "y", 2), BiStream.streamMap(Map.of("x", 1, "y", 2)).toMap());
    assertEquals(List.of("a=1", "b=2", "c=3"), pairs(abc()));
  }

  @Test
  void filtersKeepMatchingTuples() {
    // Only ("b", 2) fails the predicate: !true || false is false, while "a" and "c" pass on the
    // first operand.
    assertEquals(List.of("a=1", "c=3"), pairs(abc().filter((s, i) -> !s.equals("b") || i != 2)));
    assertEquals(List.of("b=2"), pairs(abc().filter1("b"::equals)));
    assertEquals(List.of("b=2", "c=3"), pairs(abc().filter2(i -> i > 1)));
  }

  @Test
  void mapsToStreams() {
    assertEquals(List.of("a1", "b2", "c3"), abc().map((s, i) -> s + i).collect(Collectors.toList()));
    // Doubling 1, 2 and 3 gives 2 + 4 + 6 = 12.
    assertEquals(12, abc().mapToInt((s, i) -> i * 2).sum());
    assertEquals(6L, abc().mapToLong((s, i) -> (long) i).sum());
    // 0.5 + 1.0 + 1.5 is exact in double arithmetic, so comparing with 3.0 needs no tolerance.
    assertEquals(3.0, abc().mapToDouble((s, i) -> i / 2.0).sum());
  }

  @Test
  void mapsOnePositionOrBoth() {
    assertEquals(List.of("A=1", "B=2", "C=3"), pairs(abc().map1(String::toUpperCase)));
    assertEquals(List.of("a=10", "b=20", "c=30"), pairs(abc().map2(i -> i * 10)));
    assertEquals(List.of("A=10", "B=20", "C=30"), pairs(abc().map(String::toUpperCase, i -> i * 10)));
  }

  @Test
  void checkedExceptionsSurfaceWrappedAndUncheckedOnesUnchanged() {
    IOException unreadable = new IOException("unreadable");
    BiStream<Object, Integer> failing = abc().map1(s -> {
      throw unreadable;
    });
    // The IOException surfaces only at toMap, as the cause of a RuntimeException and as the very
    // same instance.
    assertSame(unreadable, assertThrows(RuntimeException.class, failing::toMap).getCause());

    IllegalStateException boom = new IllegalStateException("boom");
    BiStream<String, Integer> peeking = abc().peek((s, i) -> {
      throw boom;
    });
    // An unchecked exception is not wrapped, so the thrown object is the original itself.
    assertSame(boom, assertThrows(IllegalStateException.class, peeking::toMap));
  }

  @Test
  void distinctDropsTuplesEqualInBothPositions() {
    BiStream<String, Integer> stream = new BiStream<>(Stream.of(
        new Tuple2<>("a", 1), new Tuple2<>("a", 1), new Tuple2<>("a", 2), new Tuple2<>("b", 1)));
    // Only the second ("a", 1) is dropped; ("a", 2) and ("b", 1) each differ in one position and
    // are kept.
    assertEquals(List.of("a=1", "a=2", "b=1"), pairs(stream.distinct()));
  }

  @Test
  void sortedOrdersByFirstThenSecondPosition() {
    BiStream<String, Integer> stream = new BiStream<>(Stream.of(
        new Tuple2<>("b", 1), new Tuple2<>("a", 2), new Tuple2<>("b", 0), new Tuple2<>("a", 1)));
    // Sorting by first position gives the a's before the b's; within each letter the second
    // position decides, so 1 before 2 and 0 before 1.
    assertEquals(List.of("a=1", "a=2", "b=0", "b=1"), pairs(stream.sorted()));
    // The comparator subtracts x's second position from y's, giving descending order by second
    // position: 3, 2, 1.
    assertEquals(List.of("c=3", "b=2", "a=1"), pairs(abc().sorted((x, y) -> y._2 - x._2)));
  }

  @Test
  void sortedThrowsAtTheTerminalOperationOnIncomparablePositions() {
    BiStream<Object, Integer> sorted = new BiStream<>(Stream.of(
        new Tuple2<>(new Object(), 1), new Tuple2<>(new Object(), 2))).sorted();
    // Object is not Comparable, so the cast inside compareTo fails, and only when toMap runs the
    // sort.
    assertThrows(ClassCastException.class, sorted::toMap);
  }

  @Test
  void peeksSeeTheElementsOnceATerminalOperationRuns() {
    List<String> seen = new ArrayList<>();
    BiStream<String, Integer> stream = abc().peek((s, i) -> seen.add(s + i)).peek1(seen::add).peek2(i -> seen.add("#" + i));
    // No peek has run yet, because no terminal operation has pulled any element.
    assertTrue(seen.isEmpty());
    stream.toMap();
    // Each tuple passes all three peeks before the next tuple starts, so the entries interleave
    // per tuple.
    assertEquals(List.of("a1", "a", "#1", "b2", "b", "#2", "c3", "c", "#3"), seen);
  }

  @Test
  void limitSkipAndCount() {
    assertEquals(List.of("a=1", "b=2"), pairs(abc().limit(2)));
    assertEquals(List.of("c=3"), pairs(abc().skip(2)));
    assertEquals(2, abc().filter2(i -> i > 1).count());
  }

  @Test
  void forEachAndIteratorsHandOverEveryTuple() {
    List<String> seen = new ArrayList<>();
    abc().forEach((s, i) -> seen.add(s + i));
    // forEachOrdered keeps encounter order even on a parallel stream, which keeps the expected
    // list fixed.
    abc().parallel().forEachOrdered((s, i) -> seen.add(s + i));
    abc().iterator().forEachRemaining(t -> seen.add(t._1 + t._2));
    abc().spliterator().forEachRemaining(t -> seen.add(t._1 + t._2));
    assertEquals(List.of("a1", "b2", "c3", "a1", "b2", "c3", "a1", "b2", "c3", "a1", "b2", "c3"), seen);
  }

  @Test
  void toMapKeepsTheLaterValueAndNullValues() {
    BiStream<String, Integer> stream = new BiStream<>(Stream.of(
        new Tuple2<>("a", 1), new Tuple2<>("b", null), new Tuple2<>("a", 3)));
    Map<String, Integer> map = stream.toMap();
    // With the duplicate key "a", the later value 3 replaces 1.
    assertEquals(3, map.get("a"));
    assertTrue(map.containsKey("b"));
    // containsKey and the null lookup together show that "b" is present with a null value rather
    // than absent.
    assertNull(map.get("b"));

    // Partitions are merged by the combiner, which must let the later partition win.
    Map<Integer, Integer> parallel = IntStream.range(0, 10_000).mapToObj(i -> new Tuple2<>(i % 10, i)).parallel()
        .collect(BiStream.toMapCollector());
    // For each key k from 0 to 9 the last i with i % 10 == k is 9990 + k, so the expected map is
    // built from 9990 to 9999.
    assertEquals(IntStream.range(9_990, 10_000).boxed().collect(Collectors.toMap(i -> i % 10, i -> i)), parallel);
  }

  @Test
  void matchesAnswerBothOutcomesAndTheEmptyCase() {
    assertTrue(abc().anyMatch((s, i) -> s.equals("b") && i == 2));
    assertFalse(abc().anyMatch((s, i) -> s.equals("b") && i == 3));
    assertTrue(abc().anyMatch1("c"::equals));
    assertFalse(abc().anyMatch1("d"::equals));
    assertTrue(abc().anyMatch2(i -> i == 3));
    assertFalse(abc().anyMatch2(i -> i == 4));
    assertTrue(abc().allMatch((s, i) -> s.length() == 1 && i > 0));
    assertFalse(abc().allMatch((s, i) -> i < 3));
    assertTrue(abc().allMatch1(s -> s.length() == 1));
    assertFalse(abc().allMatch1("a"::equals));
    assertTrue(abc().allMatch2(i -> i > 0));
    assertFalse(abc().allMatch2(i -> i > 1));
    assertTrue(abc().noneMatch((s, i) -> i > 3));
    assertFalse(abc().noneMatch((s, i) -> s.equals("c") && i == 3));
    assertTrue(abc().noneMatch1("d"::equals));
    assertFalse(abc().noneMatch1("a"::equals));
    assertTrue(abc().noneMatch2(i -> i > 3));
    assertFalse(abc().noneMatch2(i -> i == 1));

    // An empty stream has no match for anyMatch, while allMatch and noneMatch hold vacuously.
    assertFalse(empty().anyMatch((s, i) -> true));
    assertTrue(empty().allMatch((s, i) -> false));
    assertTrue(empty().noneMatch((s, i) -> true));
  }

  @Test
  void findsAnElementOrEmpty() {
    assertEquals(new Tuple2<>("a", 1), abc().findFirst().orElseThrow());
    // findAny may return any element, so only membership of its first position is checked.
    assertTrue(Set.of("a", "b", "c").contains(abc().findAny().orElseThrow()._1));
    assertTrue(empty().findFirst().isEmpty());
    assertTrue(empty().findAny().isEmpty());
  }

  @Test
  void parallelAndSequentialSetTheMode() {
    assertFalse(abc().isParallel());
    assertTrue(abc().parallel().isParallel());
    // The last mode call decides, so sequential after parallel yields a sequential stream.
    assertFalse(abc().parallel().sequential().isParallel());
  }

  @Test
  void unorderedDropsTheEncounterOrderButKeepsTheElements() {
    assertTrue(abc().spliterator().hasCharacteristics(Spliterator.ORDERED));
    assertFalse(abc().unordered().spliterator().hasCharacteristics(Spliterator.ORDERED));
    // Without an encounter order only the set of tuples is fixed, so the result is compared as a
    // set.
    assertEquals(Set.of("a=1", "b=2", "c=3"), Set.copyOf(pairs(abc().unordered())));
  }
}
