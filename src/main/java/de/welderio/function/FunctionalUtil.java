package de.welderio.function;

import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Holds functional interfaces whose single abstract method may throw a checked {@link Exception}, which the types of
 * {@code java.util.function} don't allow. Each extends its {@code java.util.function} counterpart, so it can be
 * used wherever that is expected, for example inside the lambdas of a {@link java.util.stream.Stream}.
 * <p>
 * A checked exception thrown by the lambda is rethrown wrapped in a {@link RuntimeException} with the original as
 * its cause. An unchecked exception passes through unchanged.
 * </p>
 */
public final class FunctionalUtil {

  private FunctionalUtil() {
  }

  /**
   * Wraps a checked exception into an unchecked one, and returns an unchecked one as it is.
   * @param exception the exception thrown by a lambda
   * @return the exception to throw in place of the passed one
   */
  private static RuntimeException unchecked(Exception exception) {
    return exception instanceof RuntimeException ? (RuntimeException) exception : new RuntimeException(exception);
  }

  /**
   * A {@link Function} that may throw a checked exception.
   * @param <T> the type of the input to the function
   * @param <R> the type of the result of the function
   */
  @FunctionalInterface
  public interface ThrowingFunction<T, R> extends Function<T, R> {

    /**
     * Applies this function to the passed argument.
     * @param t the function argument
     * @return the function result
     * @throws Exception if the function fails
     */
    R applyThrowing(T t) throws Exception;

    /**
     * Applies this function to the passed argument, rethrowing a checked exception as an unchecked one.
     * @param t the function argument
     * @return the function result
     */
    @Override
    default R apply(T t) {
      try {
        return applyThrowing(t);
      } catch (Exception e) {
        throw unchecked(e);
      }
    }
  }

  /**
   * A {@link BiFunction} that may throw a checked exception.
   * @param <T> the type of the first input to the function
   * @param <U> the type of the second input to the function
   * @param <R> the type of the result of the function
   */
  @FunctionalInterface
  public interface ThrowingBiFunction<T, U, R> extends BiFunction<T, U, R> {

    /**
     * Applies this function to the passed arguments.
     * @param t the first function argument
     * @param u the second function argument
     * @return the function result
     * @throws Exception if the function fails
     */
    R applyThrowing(T t, U u) throws Exception;

    /**
     * Applies this function to the passed arguments, rethrowing a checked exception as an unchecked one.
     * @param t the first function argument
     * @param u the second function argument
     * @return the function result
     */
    @Override
    default R apply(T t, U u) {
      try {
        return applyThrowing(t, u);
      } catch (Exception e) {
        throw unchecked(e);
      }
    }
  }

  /**
   * A {@link Consumer} that may throw a checked exception.
   * @param <T> the type of the input to the operation
   */
  @FunctionalInterface
  public interface ThrowingConsumer<T> extends Consumer<T> {

    /**
     * Performs this operation on the passed argument.
     * @param t the input argument
     * @throws Exception if the operation fails
     */
    void acceptThrowing(T t) throws Exception;

    /**
     * Performs this operation on the passed argument, rethrowing a checked exception as an unchecked one.
     * @param t the input argument
     */
    @Override
    default void accept(T t) {
      try {
        acceptThrowing(t);
      } catch (Exception e) {
        throw unchecked(e);
      }
    }
  }

  /**
   * A {@link BiConsumer} that may throw a checked exception.
   * @param <T> the type of the first input to the operation
   * @param <U> the type of the second input to the operation
   */
  @FunctionalInterface
  public interface ThrowingBiConsumer<T, U> extends BiConsumer<T, U> {

    /**
     * Performs this operation on the passed arguments.
     * @param t the first input argument
     * @param u the second input argument
     * @throws Exception if the operation fails
     */
    void acceptThrowing(T t, U u) throws Exception;

    /**
     * Performs this operation on the passed arguments, rethrowing a checked exception as an unchecked one.
     * @param t the first input argument
     * @param u the second input argument
     */
    @Override
    default void accept(T t, U u) {
      try {
        acceptThrowing(t, u);
      } catch (Exception e) {
        throw unchecked(e);
      }
    }
  }
}
