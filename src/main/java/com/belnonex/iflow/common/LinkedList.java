package com.belnonex.iflow.common;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * First-in first-out list used by Queue: append adds at the tail, prepend at the head and remove
 * takes the head. Not synchronized; Queue locks around it.
 */
public class LinkedList implements Serializable
{
  private ListNode head;
  private ListNode tail;
  private int count;

  public void append(Object o)
  {
    ListNode n = new ListNode(o);
    if (tail == null) {
      head = n;
    } else {
      tail.next = n;
      n.prev = tail;
    }
    tail = n;
    count++;
  }

  public void prepend(Object o)
  {
    ListNode n = new ListNode(o);
    if (head == null) {
      tail = n;
    } else {
      head.prev = n;
      n.next = head;
    }
    head = n;
    count++;
  }

  /**
   * Removes and returns the first value, or null when the list is empty.
   */
  public Object remove()
  {
    if (head == null)
      return null;
    ListNode n = head;
    head = n.next;
    if (head == null)
      tail = null;
    else
      head.prev = null;
    count--;
    return n.value;
  }

  public int size()
  {
    return count;
  }

  /**
   * The values from head to tail. The enumeration walks the live nodes.
   */
  public Enumeration elements()
  {
    return new Enumeration() {
      private ListNode cur = head;

      public boolean hasMoreElements()
      {
        return cur != null;
      }

      public Object nextElement()
      {
        if (cur == null)
          throw new NoSuchElementException();
        Object v = cur.value;
        cur = cur.next;
        return v;
      }
    };
  }
}
