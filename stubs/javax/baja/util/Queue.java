// Stand-in for the host runtime: a thread-safe first-in first-out queue.
package javax.baja.util;

import java.util.LinkedList;

public class Queue
{
  public synchronized void enqueue(Object o) { list.addLast(o); }
  public synchronized Object dequeue() { return list.isEmpty() ? null : list.removeFirst(); }
  public synchronized boolean isEmpty() { return list.isEmpty(); }
  public synchronized int size() { return list.size(); }
  public synchronized void clear() { list.clear(); }

  private final LinkedList<Object> list = new LinkedList<>();
}
