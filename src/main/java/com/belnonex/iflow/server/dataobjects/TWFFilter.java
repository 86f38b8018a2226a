package com.belnonex.iflow.server.dataobjects;

import java.io.Serializable;

/**
 * Filter structure: selection, projection and ordering.
 */
public final class TWFFilter implements Serializable {
	/**
	 * Any of the three arrays may be null when the default constructor is used.
	 */
	public SelectElement[] select;
	public int[] project;
	public OrderByElement[] orderBy;
	/**
	 * Constructor.
	 */
	public TWFFilter(){}
	/**
	 * Constructor.
	 * @param _select array of SelectElement.
     * @param _project array of int.
	 * @param _orderBy array of OrderByElement.
	 */
	public TWFFilter(SelectElement[] _select,int[] _project,OrderByElement[] _orderBy)
	{
		select=_select;
		project=_project;
		orderBy=_orderBy;
	}
	/**
	 * TWFFilter to String
	 * @return String
	 */
	public String toString() {
		StringBuffer _ret = new StringBuffer(
				"struct com.belnonex.iflow.server.dataobjects.TWFFilter {");
		_ret.append("com.belnonex.iflow.server.dataobjects.SelectElement[] select=");_ret.append("{");
		// A null array prints as {null}. Otherwise the elements are separated by commas; for
		// example, project {1,2} prints as {1,2}.
		if (select == null ) _ret.append(select); else 
			for(int i=0; i < select.length; i++)
			 { _ret.append(select[i]);if (i < select.length -1) _ret.append(","); }
        _ret.append("}");_ret.append(",\n");_ret.append("int[] project=");_ret.append("{");
		if (project == null ) _ret.append(project); else 
			for(int i=0; i < project.length; i++)
			 { _ret.append(project[i]);if (i < project.length -1) _ret.append(","); }
        _ret.append("}");_ret.append(",\n");_ret.append("OrderByElement[] orderBy=");_ret.append("{");
		if (orderBy == null ) _ret.append(orderBy); else 
			for(int i=0; i < orderBy.length; i++)
			{ _ret.append("{");
			  _ret.append(orderBy[i].fieldId); 
			  _ret.append(",n");
			  _ret.append(orderBy[i].ascending);
			  _ret.append("}");
			  if (i < orderBy.length -1) _ret.append(","); 
			}
        _ret.append("}");_ret.append("\n");_ret.append("}");return _ret.toString();
	}

	/**
	 * Compares 2 objects
	 * @param o1 object to compare with <code>this</code>
	 * @return true if objects are equal, false if not
	 */
	public boolean equals(Object o1) {
		// The three arrays are compared in order: select, then project, then orderBy. Comparison
		// stops at the first difference. Both filters must hold non-null arrays, because no array
		// is checked for null before its length is read.
		if (this == o1) return true;
		if (o1 == null) return false;
		if (o1 instanceof TWFFilter)
		{
			TWFFilter obj = (TWFFilter)o1;
			boolean res=true;
			// SelectElement[]
			if ((res = (select.length == obj.select.length)))
			{
				// members cmp
				for(int i=0;res && i<select.length;i++)
				{
					// A null select element matches only null; otherwise the two elements are
					// compared with their own equals.
					res = (select[i] == obj.select[i]) || ((select[i] != null) && (obj.select[i] != null) && select[i].equals(obj.select[i]));
				}
			}
			if (res)
			{
				// int[]
				if ((res = (project.length == obj.project.length)))
				{
					// members cmp
					for(int i=0;res && i<project.length;i++)
					{
						// Project ids are compared position by position, so order matters: {1,2}
						// differs from {2,1}.
						res = (project[i] == obj.project[i]);
					}
				}
			}
			if (res)
			{
				// OrderByElement[]
				if ((res = (orderBy.length == obj.orderBy.length)))
				{
					// members cmp
					for(int i=0;res && i<orderBy.length;i++)
					{
						res = (orderBy[i] == obj.orderBy[i]) || ((orderBy[i] != null) && (obj.orderBy[i] != null) && orderBy[i].equals(obj.orderBy[i]));
					}
				}
			}
			return res;
		}else{
			return false;
		}
	}
} // TWFFilter
