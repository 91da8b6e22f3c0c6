package de.welderio.function;

import java.util.Map;
import java.util.Objects;

/**
 * A Tuple2 holds two values, the first and the second position, of the two generic types. It is the element type of
 * {@link de.welderio.stream.BiStream}. Tuples are equal when both positions are equal, and are ordered by their first
 * positions, then by their second ones.
 * @param <T1> The type of the first position
 * @param <T2> The type of the second position
 */
public class Tuple2<T1, T2> implements Comparable<Tuple2<T1, T2>> {

  /**
   * The value of the first position
   */
  public final T1 _1;

  /**
   * The value of the second position
   */
  public final T2 _2;

  /**
   * Instantiates a new Tuple2 holding the two passed values.
   * @param _1 the value of the first position
   * @param _2 the value of the second position
   */
  public Tuple2(T1 _1, T2 _2) {
    this._1 = _1;
    this._2 = _2;
  }

  /**
   * Instantiates a new Tuple2 from a {@link Map.Entry}, with its key as the first and its value as the second position.
   * @param entry the {@link Map.Entry} to take the positions from
   */
  public Tuple2(Map.Entry<T1, T2> entry) {
    this(entry.getKey(), entry.getValue());
  }

  /**
   * Transforms the first position using the passed function, keeping the second position as it is.
   * @param mapper the function used to transform the first position
   * @param <T3> the output type for the function
   * @return a new Tuple2 with the transformed first position and this tuple's second position
   */
  public <T3> Tuple2<T3, T2> map1(FunctionalUtil.ThrowingFunction<? super T1, ? extends T3> mapper) {
    return new Tuple2<>(mapper.apply(_1), _2);
  }

  /**
   * Transforms the second position using the passed function, keeping the first position as it is.
   * @param mapper the function used to transform the second position
   * @param <T3> the output type for the function
   * @return a new Tuple2 with this tuple's first position and the transformed second position
   */
  public <T3> Tuple2<T1, T3> map2(FunctionalUtil.ThrowingFunction<? super T2, ? extends T3> mapper) {
    return new Tuple2<>(_1, mapper.apply(_2));
  }

  /**
   * Compares the first positions in their natural order, and the second ones only when the first are equal.
   * @param other the tuple to compare this tuple to
   * @return a negative number, zero or a positive number as this tuple is less than, equal to or greater than the
   * passed one
   * @throws ClassCastException if a compared position is not {@link Comparable}
   */
  @Override
  @SuppressWarnings("unchecked")
  public int compareTo(Tuple2<T1, T2> other) {
    int result = ((Comparable<Object>) _1).compareTo(other._1);
    return result != 0 ? result : ((Comparable<Object>) _2).compareTo(other._2);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof Tuple2)) {
      return false;
    }
    Tuple2<?, ?> other = (Tuple2<?, ?>) o;
    return Objects.equals(_1, other._1) && Objects.equals(_2, other._2);
  }

  @Override
  public int hashCode() {
    return Objects.hash(_1, _2);
  }
}
