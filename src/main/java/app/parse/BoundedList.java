/*
 * Holds jsoup ParseError entries with a separate cap; hasRoom reports whether the size is below
 * it, and add never checks it.
 */
package app.parse;

import java.util.ArrayList;

import org.jsoup.parser.ParseError;

public class BoundedList extends ArrayList<ParseError> {
  public final int capacity;

  public BoundedList(int initialCapacity, int maxCapacity) {
    super(initialCapacity);
    this.capacity = maxCapacity;
  }

  public boolean hasRoom() {
    return size() < capacity;
  }
}
