/*
 * List with head and tail sentinel nodes bounding the elements; makeEmpty drops all elements by
 * relinking the sentinels, and DoublyLinkedListItr performs all edits.
 */
package com.belnonex.iflow.common;

import java.io.Serializable;

public class DoublyLinkedList implements Serializable
{
  ListNode head;
  ListNode tail = new ListNode(null);

  public DoublyLinkedList()
  {
    head = new ListNode(null);
    head.next = tail;
    tail.prev = head;
  }

  public boolean isEmpty()
  {
    return (head.next == tail || tail.prev == head);
  }

  public void makeEmpty()
  {
    head.next = tail;
    tail.prev = head;
  }

}
