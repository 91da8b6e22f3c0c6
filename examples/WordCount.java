import de.welderio.stream.BiStream;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts the words given as arguments and prints each word with its count, in sorted order.
 */
public class WordCount {

  public static void main(String[] args) {
    Map<String, Integer> counts = new HashMap<>();
    for (String word : args) {
      counts.merge(word, 1, Integer::sum);
    }
    // A HashMap has no order, so the tuples are sorted before they are printed in encounter order.
    BiStream.streamMap(counts).sorted().forEachOrdered((word, count) -> System.out.println(word + " " + count));
  }
}
