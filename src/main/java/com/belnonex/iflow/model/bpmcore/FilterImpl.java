/*
 * Records filter conditions and sort keys as tagged FilterData entries in a Vector, then replays
 * them onto a WFObjectList. Each add method appends one entry whose usage code, 1 to 4, marks it
 * as a field or UDA condition or sort key. applyFilter walks the entries in insertion order, calls
 * the matching WFObjectList method for each, and returns the list type given to the constructor.
 */
package com.belnonex.iflow.model.bpmcore;

import com.belnonex.iflow.model.bpm.Filter;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.WFObjectList;

import java.util.Enumeration;
import java.util.Vector;

public class FilterImpl implements Filter
{
  class FilterData
  {
    /**
     * Usage code: 1 field condition, 2 UDA condition, 3 field sort, 4 UDA sort; fields that a code
     * does not use stay null, zero or false.
     */
    int usage;
    int field;
    String udaName;
    String udaType;
    String op;
    String val;
    boolean dir;
  }

  public int filterType;
  /**
   * Entries are never removed, so each applyFilter call replays every entry added so far.
   */
  public Vector coll;

  public FilterImpl( int newFilterType )
  {
    filterType = newFilterType;
    coll = new Vector();
  }

  public void addCondition( int listField, String sqlOperator, String value )
      throws ModelException
  {
    FilterData fd = new FilterData();
    fd.usage = 1;
    fd.field = listField;
    fd.udaName = null;
    fd.udaType = null;
    fd.op = sqlOperator;
    fd.val = value;
    fd.dir = false;
    coll.add( fd );
  }

  public void addUDACondition( String udaName, String udaType,
      String sqlOperator, String value ) throws ModelException
  {
    FilterData fd = new FilterData();
    fd.usage = 2;
    fd.field = 0;
    fd.udaName = udaName;
    fd.udaType = udaType;
    fd.op = sqlOperator;
    fd.val = value;
    fd.dir = false;
    coll.add( fd );
  }


  public void addSortOrder( int listField, boolean sortOrder )
      throws ModelException
  {
    FilterData fd = new FilterData();
    fd.usage = 3;
    fd.field = listField;
    fd.udaName = null;
    fd.udaType = null;
    fd.op = null;
    fd.val = null;
    fd.dir = sortOrder;
    coll.add( fd );
  }

  public void addUDASortOrder( String udaName, String udaType, boolean sortOrder )
      throws ModelException
  {
    FilterData fd = new FilterData();
    fd.usage = 4;
    fd.field = 0;
    fd.udaName = udaName;
    fd.udaType = udaType;
    fd.op = null;
    fd.val = null;
    fd.dir = sortOrder;
    coll.add( fd );
  }

  /**
   * ObjectListImpl opens its list with the returned filterType only after these entries are
   * applied, so every condition and sort key must be added before that list is built.
   */
  public int applyFilter( WFObjectList ol ) throws ModelException
  {

    FilterData fd;
    Enumeration it = coll.elements();
    while( it.hasMoreElements() )
    {
      fd = (FilterData) it.nextElement();

      switch( fd.usage )
      {
      case 1:
        ol.addFilter( fd.field, fd.op, fd.val );
        break;
      case 2:
        ol.addFilter( fd.udaName, fd.udaType, fd.op, fd.val );
        break;
      case 3:
        ol.addSortOrder( fd.field, fd.dir );
        break;
      case 4:
        ol.addSortOrder( fd.udaName, fd.udaType, fd.dir );
        break;
      }
    }
    return filterType;
  }
}
