/*
 * Cursor over a DoublyLinkedList that also performs the list's edits: it inserts values before or
 * after a located value, removes a value, and moves a current node between the head and tail
 * sentinels. Inserts and find move the cursor onto the node they touch, so later calls work
 * relative to it. find matches values by reference, while remove matches with equals.
 */
package com.belnonex.iflow.common;

import com.belnonex.iflow.common.exceptions.IflowException;

import java.io.Serializable;

public class DoublyLinkedListItr implements Serializable
{
  ListNode current;
  DoublyLinkedList theList;

  public DoublyLinkedListItr(DoublyLinkedList anyList)
  {
    theList = anyList;
    // On an empty list the cursor starts at the head sentinel, otherwise on the first element.
    current =anyList.isEmpty()?anyList.head:anyList.head.next;
  }

  public void insertAfter(Object toBeInserted, Object insertAfterThis)
      throws IflowException
  {
    ListNode newNode = new ListNode(toBeInserted);
    if (this.theList.isEmpty())
    {
      this.theList.head.next = newNode;
      this.theList.tail.prev = newNode;
      this.current = newNode;
      this.current.next = this.theList.tail;
      this.current.prev = this.theList.head;
    }
    else
    {
      // If the anchor is not found the cursor stays put and the new node goes after it; a cursor
      // on tail steps back so nothing is linked past the tail.
      this.find(insertAfterThis);
      if (this.current == this.theList.tail)
        this.current = this.current.prev;
      newNode.prev = this.current;
      newNode.next = this.current.next;
      newNode.prev.next = newNode;
      if (newNode.next != null)
        newNode.next.prev = newNode;
      this.current = newNode;
    }

  }

  public void insertBefore(Object toBeInserted, Object insertBeforeThis) throws
      IflowException
  {
    ListNode newNode = new ListNode(toBeInserted);
    if (this.theList.isEmpty())
    {
      this.theList.head.next = newNode;
      this.theList.tail.prev = newNode;
      this.current = newNode;
      this.current.next = this.theList.tail;
      this.current.prev = this.theList.head;
    }
    else
    {
      this.find(insertBeforeThis);
      // Mirror of insertAfter: a cursor on head steps forward so nothing is linked before the
      // head.
      if (this.current == this.theList.head)
        this.current = this.current.next;
      newNode.next = this.current;
      newNode.prev = this.current.prev;
      newNode.prev.next = newNode;
      newNode.next.prev = newNode;
      this.current = newNode;
    }
  }

  public void remove(Object s) throws IflowException
  {
    if (this.theList.isEmpty())
    {
      return;
    }
    else
    {
      boolean found = true;
      ListNode itr = this.theList.head.next;
      // Scans with equals from the first element; the loop stops at the last element, leaving
      // found false if that one doesn't match either.
      while (!(itr.value.equals(s)))
      {
        if (itr.next == null||itr.next == this.theList.tail)
        {
          found = false;
          break;
        }
        itr = itr.next;
      }
      if (found)
      {
        itr.prev.next = itr.next;
        itr.next.prev = itr.prev;
        // A cursor on the removed node moves to the following node, which may be the tail
        // sentinel.
        if(itr.equals(this.current))// the removed node was current, move on to the next one
          this.current = itr.next;
      }
    }
  }

  public boolean find(Object s) throws IflowException
  {
    ListNode itr = this.theList.head.next;
     if (itr != null){
         // Stops at the first node whose value is the very same object as s, or at the tail.
         while (itr.next != null && itr != this.theList.tail && itr.value !=
                s)
      itr = itr.next;
     }

    if (itr == null || itr ==this.theList.tail) // reached tail, not found
    {
      return false;
    }
    else // found
    {
      this.current = itr;
      return true;
    }
  }

  public void zeroth()
  {
    this.current = this.theList.head;
  }

  public void advance()
  {
    // advance and retreat stop at the sentinels, so the cursor never leaves the list.
    if(!(this.current == this.theList.tail))
      this.current = this.current.next;

  }
  public void retreat()
    {
      if(!(this.current == this.theList.head))
        this.current = this.current.prev;
    }

  /**
   * True only when the cursor sits on a real element rather than a sentinel.
   */
  public boolean isInList()
  {
    return (this.current != null && this.current !=
            this.theList.head && this.current !=this.theList.tail);
  }

  public Object last()
  {
    // On an empty list this moves the cursor to head and returns its null value.
    current = this.theList.tail.prev;
    return current.value;
  }
  public Object first()
  {
    current = this.theList.head.next;
    return current.value;
  }

  /**
   * Compares by reference with the last element's value; the temporary node only wraps obj.
   */
  public boolean isLast(Object obj)
  {
    ListNode ln = new ListNode(obj);
    if (this.theList.tail.prev.value == ln.value)
      return true;
    else
      return false;
  }

  public boolean isFirst(Object obj)
  {
    ListNode ln = new ListNode(obj);
    if (this.theList.head.next.value == ln.value)
      return true;
    else
      return false;
  }

  public Object retrieve()
  {
    if (this.current != null)
      return this.current.value;
    else
      return null;
  }

  public boolean isEmpty()
  {
    return this.theList.isEmpty();
  }
}
