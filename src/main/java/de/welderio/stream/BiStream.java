package de.welderio.stream;

import de.welderio.function.FunctionalUtil;
import de.welderio.function.Tuple2;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.Spliterator;
import java.util.function.BiConsumer;
import java.util.function.BiPredicate;
import java.util.function.Predicate;
import java.util.function.ToDoubleBiFunction;
import java.util.function.ToIntBiFunction;
import java.util.function.ToLongBiFunction;
import java.util.stream.Collector;
import java.util.stream.DoubleStream;
import java.util.stream.IntStream;
import java.util.stream.LongStream;
import java.util.stream.Stream;

/**
 * A BiStream is a Stream-like wrapper that operates on {@link Tuple2} instances of the two generic types contained
 * within {@link Tuple2}. This allows for convenient enumeration of Maps inside Streams, as well as easy {@link
 * Map} creation from {@link Stream}s. A Maps entries can be streamed into a BiStream using {@link #streamMap(Map)}.
 * <p>
 * BiFunctions and BiConsumers can be used to transform and act upon incoming elements
 * </p>
 * <h3>Filtering Methods</h3>
 * <p>
 * Elements can be filtered by criteria involving both positions using {@link #filter(BiPredicate)}, or by criteria
 * involving only one position using {@link #filter1(Predicate)} and {@link #filter2(Predicate)}.
 * </p>
 * @param <T1> The type of the elements of the first position
 * @param <T2> The type of the elements of the second position
 */
@SuppressWarnings("unused")
public class BiStream<T1, T2> {

  /**
   * The backend this stream pushes its data unto
   */
  private final Stream<Tuple2<T1, T2>> backend;

  /**
   * Instantiates a new BiStream with the passed {@link Stream} backend. It is used internally to wrap the results
   * of operations on the backend. The other way to create a BiStream is to use {@link #streamMap(Map)}.
   * @param backend the backend this stream pushes its data unto
   */
  public BiStream(Stream<Tuple2<T1, T2>> backend) {
    // The backend is stored as passed, without a null check. Every operation consumes it, so a
    // BiStream, like a Stream, supports only one operation: a second call on the same instance
    // fails with IllegalStateException. Every lambda in this class reads the tuple's fields, so a
    // null element in the backend throws NullPointerException when it is reached.
    this.backend = backend;
  }

  /**
   * Transforms a {@code Map<T1, T2>} into a {@link BiStream} of its elements. This is the preferred way to create
   * a {@link BiStream} from a Map.
   * @param map the {@link Map} to stream
   * @param <T1> the type of the elements of the first position
   * @param <T2> the type of the elements of the second position
   * @return a {@link BiStream} wrapping a converted form of the passed {@link Map}
   */
  public static <T1, T2> BiStream<T1, T2> streamMap(Map<T1, T2> map) {
    // The order of the result follows the map's entrySet, which has no defined order for a
    // HashMap. The entry set is read lazily, so the map must not be changed structurally until a
    // terminal operation on the result has finished.
    return new BiStream<>(map.entrySet().stream().map(Tuple2::new));
  }

  /**
   * Creates a {@link Collector} that behaves very similar to
   * {@link java.util.stream.Collectors#toMap(java.util.function.Function, java.util.function.Function)}. It collects
   * Tuples, using the first position as key and the second position as value. Entries with equal keys are
   * overwritten.
   * @param <T1> the type of the first positions
   * @param <T2> the type of the second positions
   * @return a {@link Collector} that forwards Tuples as entries into a {@link HashMap}
   */
  public static <T1, T2> Collector<Tuple2<T1, T2>, ?, Map<T1, T2>> toMapCollector() {
    // HashMap accepts null keys and values and keeps the last value put for a key, so this
    // collector never throws on duplicate keys or null values, unlike Collectors.toMap. In a
    // parallel run each partition fills its own map and the combiner copies the right map into the
    // left one, so a key seen in both keeps the value from later in encounter order.
    // IDENTITY_FINISH returns that merged HashMap itself.
    return Collector.of(HashMap::new, (map, tuple) -> map.put(tuple._1, tuple._2), (left, right) -> {left.putAll(right); return left;}, Collector.Characteristics.IDENTITY_FINISH);
  }

  /**
   * Filters elements of the BiStreams backend using the passed {@link BiPredicate}.
   * This is useful to check for criteria involving both the first and the second positions of the Tuples of a BiStream.
   * To only check for a single position, use {@link #filter1(Predicate)} or {@link #filter2(Predicate)}.
   * @param predicate the {@link BiPredicate} used to check if an element should become a part of the resulting
   *                  BiStream
   * @return a BiStream including only the elements matching the passed {@link BiPredicate} as per {@link
   * Stream#filter(Predicate)}
   * @see #filter1(Predicate)
   * @see #filter2(Predicate)
   */
  public BiStream<T1, T2> filter(BiPredicate<? super T1, ? super T2> predicate) {
    return new BiStream<>(backend.filter(tuple2 -> predicate.test(tuple2._1, tuple2._2)));
  }

  /**
   * Filters only the first positions of a Tuple based on a criteria given by the passed {@link Predicate#test(Object)}
   * @param predicate the {@link Predicate} used to check if an element should become a part of the resulting BiStream
   * @return a BiStream including only the elements matching the passed {@link Predicate} as per {@link
   * Stream#filter(Predicate)}
   * @see #filter(BiPredicate)
   * @see #filter2(Predicate)
   */
  public BiStream<T1, T2> filter1(Predicate<? super T1> predicate) {
    return new BiStream<>(backend.filter(tuple2 -> predicate.test(tuple2._1)));
  }

  /**
   * Filters only the second positions of a Tuple based on a criteria given by the passed {@link Predicate#test(Object)}
   * @param predicate the {@link Predicate} used to check if an element should become a part of the resulting BiStream
   * @return a BiStream including only the elements matching the passed {@link Predicate} as per {@link
   * Stream#filter(Predicate)}
   * @see #filter(BiPredicate)
   * @see #filter1(Predicate)
   */
  public BiStream<T1, T2> filter2(Predicate<? super T2> predicate) {
    return new BiStream<>(backend.filter(tuple2 -> predicate.test(tuple2._2)));
  }

  /**
   * Reduces this BiStream to a regular stream using the passed {@link FunctionalUtil.ThrowingBiFunction}.
   * @param mapper the {@link FunctionalUtil.ThrowingBiFunction} used to apply the output type from the input types
   * @param <R> the type of the elements in the resulting stream
   * @return a Stream containing the mapped elements of this BiStream based on the passed function.
   */
  public <R> Stream<R> map(FunctionalUtil.ThrowingBiFunction<? super T1, ? super T2, ? extends R> mapper) {
    // The result is a plain Stream, so later steps leave the BiStream API. The tuple is unpacked
    // into the two arguments of mapper.
    return backend.map(tuple2 -> mapper.apply(tuple2._1, tuple2._2));
  }

  /**
   * Transforms the first positions of the elements of this BiStream using the passed function.
   * @param mapper the function used to transform the first position's elements
   * @param <T3> the output type for the function
   * @return a BiStream with elements where the first positions have been transformed by the passed function
   * @see #map2(FunctionalUtil.ThrowingFunction)
   * @see #map(FunctionalUtil.ThrowingFunction, FunctionalUtil.ThrowingFunction)
   */
  public <T3> BiStream<T3, T2> map1(FunctionalUtil.ThrowingFunction<? super T1, ? extends T3> mapper) {
    // The new tuple comes from Tuple2.map1, so what happens to the second position is up to
    // Tuple2.
    return new BiStream<>(backend.map(tuple2 -> tuple2.map1(mapper)));
  }

  /**
   * Transforms the first and second positions of the elements of this BiStream using the passed functions.
   * @param mapper1 the function used to transform the first position's elements
   * @param mapper2 the function used to transform the second position's elements
   * @param <T3> the output type for the first function
   * @param <T4> the output type for the second function
   * @return a BiStream with elements where the both positions have been transformed by the passed functions
   * @see #map2(FunctionalUtil.ThrowingFunction)
   * @see #map1(FunctionalUtil.ThrowingFunction)
   */
  public <T3, T4> BiStream<T3, T4> map(
      FunctionalUtil.ThrowingFunction<? super T1, ? extends T3> mapper1,
      FunctionalUtil.ThrowingFunction<? super T2, ? extends T4> mapper2) {
    // Java evaluates constructor arguments left to right, so for each element mapper1 runs before
    // mapper2. If mapper1 throws, mapper2 is never called for that element.
    return new BiStream<>(backend.map(tuple2 -> new Tuple2<>(mapper1.apply(tuple2._1), mapper2.apply(tuple2._2))));
  }

  /**
   * Transforms the second positions of the elements of this BiStream using the passed function.
   * @param mapper the function used to transform the second position's elements
   * @param <T3> the output type for the function
   * @return a BiStream with elements where the second positions have been transformed by the passed function
   * @see #map1(FunctionalUtil.ThrowingFunction)
   * @see #map(FunctionalUtil.ThrowingFunction, FunctionalUtil.ThrowingFunction)
   */
  public <T3> BiStream<T1, T3> map2(FunctionalUtil.ThrowingFunction<? super T2, ? extends T3> mapper) {
    // The new tuple comes from Tuple2.map2, so what happens to the first position is up to Tuple2.
    return new BiStream<>(backend.map(tuple2 -> tuple2.map2(mapper)));
  }

  /**
   * Applies the {@link ToIntBiFunction} to all elements of this BiStream
   * @param mapper the function used to transform the BiStream
   * @return an IntStream {@link Stream#mapToInt(java.util.function.ToIntFunction)} of this BiStream
   */
  public IntStream mapToInt(ToIntBiFunction<? super T1, ? super T2> mapper) {
    // The primitive stream avoids boxing the mapped value. Like map, it ends the BiStream chain.
    return backend.mapToInt(tuple2 -> mapper.applyAsInt(tuple2._1, tuple2._2));
  }

  /**
   * Applies the {@link ToLongBiFunction} to all elements of this BiStream
   * @param mapper the function used to transform the BiStream
   * @return an LongStream {@link Stream#mapToLong(java.util.function.ToLongFunction)} of this BiStream
   */
  public LongStream mapToLong(ToLongBiFunction<? super T1, ? super T2> mapper) {
    return backend.mapToLong(tuple2 -> mapper.applyAsLong(tuple2._1, tuple2._2));
  }

  /**
   * Applies the {@link ToDoubleBiFunction} to all elements of this BiStream
   * @param mapper the function used to transform the BiStream
   * @return an DoubleStream {@link Stream#mapToDouble(java.util.function.ToDoubleFunction)} of this BiStream
   */
  public DoubleStream mapToDouble(ToDoubleBiFunction<? super T1, ? super T2> mapper) {
    return backend.mapToDouble(tuple2 -> mapper.applyAsDouble(tuple2._1, tuple2._2));
  }

  /**
   * Returns a stream with all the distinct elements of the backing stream
   * @return a stream with all the distinct elements of the backing stream.
   * @see Stream#distinct()
   */
  public BiStream<T1, T2> distinct() {
    // Duplicates are detected with Tuple2's equals and hashCode, not by comparing the positions
    // one by one here.
    return new BiStream<>(backend.distinct());
  }

  /**
   * Returns a {@link BiStream} sorted according to the natural order of its tuples
   * @return a {@link BiStream} sorted according to the natural order of its tuples
   * @throws ClassCastException if the tuples are not {@link java.lang.Comparable Comparable}
   * @see Stream#sorted()
   */
  public BiStream<T1, T2> sorted() {
    // Tuple2 must implement Comparable for this to work. The ClassCastException surfaces when a
    // terminal operation runs, not when this method is called.
    return new BiStream<>(backend.sorted());
  }

  /**
   * returns a {@link BiStream} where the stream is sorted by the passed {@link Comparator}
   * @param comparator the {@link Comparator} that stream elements will be passed into
   * @return a {@link BiStream} where the stream is sorted by the passed {@link Comparator}
   * @see Stream#sorted(Comparator)
   */
  public BiStream<T1, T2> sorted(Comparator<? super Tuple2<T1, T2>> comparator) {
    // Stream.sorted is stable for ordered streams, so tuples that compare equal keep their
    // encounter order.
    return new BiStream<>(backend.sorted(comparator));
  }

  /**
   * Calls the passed action with the elements currently in this BiStream
   * @param action the action to call with the elements
   * @return a new {@link BiStream} for chaining operations
   */
  public BiStream<T1, T2> peek(FunctionalUtil.ThrowingBiConsumer<? super T1, ? super T2> action) {
    // Like Stream.peek, this is lazy. The action runs only when a terminal operation pulls
    // elements. It may not run at all for elements a short-circuiting operation never reaches, or
    // when count() can compute the size without traversing.
    return new BiStream<>(backend.peek(tuple2 -> action.accept(tuple2._1, tuple2._2)));
  }

  /**
   * Calls the passed action with the first elements currently in this BiStream
   * @param action the action to call with the first position elements
   * @return a new {@link BiStream} for chaining operations
   */
  public BiStream<T1, T2> peek1(FunctionalUtil.ThrowingConsumer<? super T1> action) {
    return new BiStream<>(backend.peek(tuple2 -> action.accept(tuple2._1)));
  }

  /**
   * Calls the passed action with the second elements currently in this BiStream
   * @param action the action to call with the second position elements
   * @return a new {@link BiStream} for chaining operations
   */
  public BiStream<T1, T2> peek2(FunctionalUtil.ThrowingConsumer<? super T2> action) {
    return new BiStream<>(backend.peek(tuple2 -> action.accept(tuple2._2)));
  }

  /**
   * Returns a BiStream with the first {@code maxSize} elements of the backing stream in the same order.
   * @param maxSize the maximum size of the Stream
   * @return a BiStream with the first {@code maxSize} elements of the backing stream
   * @see Stream#limit(long)
   */
  public BiStream<T1, T2> limit(long maxSize) {
    // A negative maxSize makes Stream.limit throw IllegalArgumentException.
    return new BiStream<>(backend.limit(maxSize));
  }

  /**
   * Skips the passed number of elements and returns a stream starting at that index
   * @param n the number of elements to skip
   * @return a stream skipping the first {@code n} elements of the backing stream.
   * @see Stream#skip(long)
   */
  public BiStream<T1, T2> skip(long n) {
    // A negative n throws IllegalArgumentException. Skipping more elements than there are yields
    // an empty stream.
    return new BiStream<>(backend.skip(n));
  }

  /**
   * Terminates this BiStream and defers to the passed {@link BiConsumer} to consume the elements of this BiStream.
   * @param action the {@link BiConsumer} which handles the elements of this BiStream
   */
  public void forEach(BiConsumer<? super T1, ? super T2> action) {
    // On a parallel backend, the action may run on several threads at once and in any order.
    backend.forEach(t -> action.accept(t._1, t._2));
  }

  /**
   * Terminates this BiStream and defers to the passed {@link BiConsumer} to consume the elements of this BiStream.
   * Ordering is determined by the backing streams encounter order.
   * @param action the {@link BiConsumer} which handles the elements of this BiStream
   */
  public void forEachOrdered(BiConsumer<? super T1, ? super T2> action) {
    // This keeps encounter order even on a parallel backend, at the cost of parallel throughput.
    // Streams created by streamMap over a HashMap have no defined order to keep.
    backend.forEachOrdered(t -> action.accept(t._1, t._2));
  }

  /**
   * Terminates this BiStream and converts it to a {@link Map}
   * @return the resulting {@link Map}
   */
  public Map<T1, T2> toMap() {
    // Unlike Collectors.toMap, this does not reject duplicate keys or null values. A later tuple
    // with an equal first position replaces the earlier value.
    return backend.collect(BiStream.toMapCollector());
  }

  /**
   * Terminates the backing Stream and returns its element count.
   * @return the amount of element of this BiStream
   * @see Stream#count()
   */
  public long count() {
    // Since Java 9, count() may skip executing the pipeline when the size is known, so peek
    // actions upstream might not run.
    return backend.count();
  }

  /**
   * Terminates the backing Stream and returns whether any of the tuples match the passed {@link BiPredicate}
   * To test on the contents of a tuple, see also {@link #anyMatch1(Predicate)} or {@link #anyMatch2(Predicate)}
   * @param predicate the {@link BiPredicate} to apply to the tuples
   * @return whether ANY of the tuples match the passed {@link BiPredicate}
   * @see Stream#anyMatch(Predicate)
   */
  public boolean anyMatch(BiPredicate<? super T1, ? super T2> predicate) {
    // This short-circuits on the first match and returns false on an empty stream.
    return backend.anyMatch(tuple2 -> predicate.test(tuple2._1, tuple2._2));
  }

  /**
   * Terminates the backing Stream and returns whether any of the tuples' first elements match the passed
   * {@link Predicate}
   * @param predicate the {@link Predicate} to apply to the first elements of the tuples
   * @return whether ANY of the tuples first elements match the passed {@link Predicate}
   * @see Stream#anyMatch(Predicate)
   */
  public boolean anyMatch1(Predicate<? super T1> predicate) {
    return backend.anyMatch(tuple2 -> predicate.test(tuple2._1));
  }

  /**
   * Terminates the backing Stream and returns whether any of the tuples' second elements match the passed
   * {@link Predicate}
   * @param predicate the {@link Predicate} to apply to the second elements of the tuples
   * @return whether ANY of the tuples second elements match the passed {@link Predicate}
   * @see Stream#anyMatch(Predicate)
   */
  public boolean anyMatch2(Predicate<? super T2> predicate) {
    return backend.anyMatch(tuple2 -> predicate.test(tuple2._2));
  }

  /**
   * Terminates the backing Stream and returns whether all of the tuples match the passed {@link BiPredicate}
   * @param predicate the {@link BiPredicate} to apply to the tuples
   * @return whether ALL of the tuples match the passed {@link BiPredicate}
   * @see Stream#allMatch(Predicate)
   */
  public boolean allMatch(BiPredicate<? super T1, ? super T2> predicate) {
    // This stops at the first tuple that fails. An empty stream yields true without calling the
    // predicate.
    return backend.allMatch(tuple2 -> predicate.test(tuple2._1, tuple2._2));
  }

  /**
   * Terminates the backing Stream and returns whether all of the tuples' first elements match the passed
   * {@link Predicate}
   * @param predicate the {@link Predicate} to apply to the first elements of the tuples
   * @return whether ALL of the tuples first elements match the passed {@link Predicate}
   * @see Stream#allMatch(Predicate)
   */
  public boolean allMatch1(Predicate<? super T1> predicate) {
    return backend.allMatch(tuple2 -> predicate.test(tuple2._1));
  }

  /**
   * Terminates the backing Stream and returns whether all of the tuples' second elements match the passed
   * {@link Predicate}
   * @param predicate the {@link Predicate} to apply to the second elements of the tuples
   * @return whether ALL of the tuples second elements match the passed {@link Predicate}
   * @see Stream#allMatch(Predicate)
   */
  public boolean allMatch2(Predicate<? super T2> predicate) {
    return backend.allMatch(tuple2 -> predicate.test(tuple2._2));
  }

  /**
   * Terminates the backing Stream and returns whether none of the tuples match the passed {@link BiPredicate}
   * @param predicate the {@link BiPredicate} to apply to the tuples
   * @return whether NONE the tuples match the passed {@link BiPredicate}
   * @see Stream#noneMatch(Predicate)
   */
  public boolean noneMatch(BiPredicate<? super T1, ? super T2> predicate) {
    // This stops at the first match and returns true on an empty stream.
    return backend.noneMatch(tuple2 -> predicate.test(tuple2._1, tuple2._2));
  }

  /**
   * Terminates the backing Stream and returns whether none of the tuples' first elements match the passed
   * {@link Predicate}
   * @param predicate the {@link Predicate} to apply to the first elements of the tuples
   * @return whether NONE the tuples first elements match the passed {@link Predicate}
   * @see Stream#noneMatch(Predicate)
   */
  public boolean noneMatch1(Predicate<? super T1> predicate) {
    return backend.noneMatch(tuple2 -> predicate.test(tuple2._1));
  }

  /**
   * Terminates the backing Stream and returns whether none of the tuples' second elements match the passed
   * {@link Predicate}
   * @param predicate the {@link Predicate} to apply to the second elements of the tuples
   * @return whether NONE the tuples second elements match the passed {@link Predicate}
   * @see Stream#noneMatch(Predicate)
   */
  public boolean noneMatch2(Predicate<? super T2> predicate) {
    return backend.noneMatch(tuple2 -> predicate.test(tuple2._2));
  }

  /**
   * Returns an Optional of the first element or empty if the backing stream is empty
   * @return an Optional of the first element or empty if the backing stream is empty
   * @see Stream#findFirst()
   * @see Optional#empty()
   */
  public Optional<Tuple2<T1, T2>> findFirst() {
    // Stream.findFirst throws NullPointerException if the selected tuple is null. On an empty
    // stream it returns an empty Optional.
    return backend.findFirst();
  }

  /**
   * Returns an Optional of some element in this BiStream or empty if this stream is empty
   * @return an Optional of some element in this BiStream or empty if this stream is empty
   * @see Stream#findAny()
   * @see Optional#empty()
   */
  public Optional<Tuple2<T1, T2>> findAny() {
    // The chosen element may differ between runs, especially on a parallel backend. A null tuple
    // causes NullPointerException, as with findFirst.
    return backend.findAny();
  }

  /**
   * @return an Iterator iterating on this Elements of this stream
   * @see Stream#iterator()
   */
  public Iterator<Tuple2<T1, T2>> iterator() {
    // This is a terminal operation. After it, the backend cannot be used by any other method of
    // this BiStream.
    return backend.iterator();
  }

  /**
   * @return a Spliterator over the Elements of this stream
   * @see Stream#spliterator()
   */
  public Spliterator<Tuple2<T1, T2>> spliterator() {
    // This also consumes the backend, in the same way as iterator().
    return backend.spliterator();
  }

  /**
   * Returns whether this BiStream is parallel or not.
   * @return whether this BiStream isParallel or not
   * @see #parallel()
   * @see #sequential()
   * @see Stream#isParallel()
   */
  public boolean isParallel() {
    return backend.isParallel();
  }

  /**
   * Turns this Bistream into a non-parallel BiStream.
   * @return this BiStream, wrapped behind a new, sequential backend
   * @see #isParallel()
   * @see #parallel()
   * @see Stream#sequential()
   */
  public BiStream<T1, T2> sequential() {
    // Stream.sequential and Stream.parallel set the mode of the whole pipeline. The last call made
    // before the terminal operation decides how every stage runs, not only the stages added after
    // it.
    return new BiStream<>(backend.sequential());
  }

  /**
   * Turns this Bistream into a parallel BiStream.
   * @return this BiStream, wrapped behind a new, parallel backend
   * @see #isParallel()
   * @see #sequential()
   * @see Stream#parallel()
   */
  public BiStream<T1, T2> parallel() {
    // Only the last mode call counts for the whole pipeline, so a later sequential() call undoes
    // this one.
    return new BiStream<>(backend.parallel());
  }

  /**
   * Turns this Bistream into an unordered BiStream.
   * @return this BiStream, wrapped behind a new, unordered backend
   * @see Stream#unordered()
   */
  public BiStream<T1, T2> unordered() {
    return new BiStream<>(backend.unordered());
  }
}
