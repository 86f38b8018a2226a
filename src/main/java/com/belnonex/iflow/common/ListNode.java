package com.belnonex.iflow.common;

import java.io.Serializable;

/**
 * A node of the linked lists in this package: one value and the links to its neighbours.
 */
public class ListNode implements Serializable
{
  public Object value;
  public ListNode next;
  public ListNode prev;

  public ListNode(Object value)
  {
    this.value = value;
  }
}
