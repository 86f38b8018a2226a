/*
 * Declares the contract for a connection between two workflow nodes in a plan: its id, name,
 * description and int type, the source and target Node, the owning Plan, and its drawn shape as a
 * start point, an end point and an array of intermediate points. Extended attributes are passed as
 * a W3C DOM Document, and length and point-count limits are exposed as constants.
 */
package com.belnonex.iflow.model.workflow;

import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;

import java.awt.Point;

import org.w3c.dom.Document;

public interface Arrow {
	/**
	 * The only arrow type code declared here; getType returns an int in this scheme.
	 */
	public static final int TYPE_REGULAR = 0;

	public static final int MAX_ARROW_NAME_LENGTH = 30;
	public static final int MAX_ARROW_DESCRIPTION_LENGTH = 256;
	public static final int MAX_ARROW_POINTS = 24;

	// Methods for getting
	public long getArrowId();

	public String getName();

	public String getDesc();

	// Methods for setting
	public void setName(String name) throws ModelInternalException;

	public void setDesc(String desc) throws ModelInternalException;
	
	public Point getStartPoint();

	public void setStartPoint(Point point);
	
	public Point getEndPoint();

	public void setEndPoint(Point point);

	public int getType();

	public Node getSourceNode();
	
	public void setSourceNode(Node node);

	public Node getTargetNode();
	
	public void setTargetNode(Node node);

	public Plan getPlan();

	/**
	 * The parameter type is Arrow, so this overloads rather than overrides Object.equals, and a
	 * call through an Object-typed reference still runs Object.equals.
	 */
	public boolean equals(Arrow arrow);
	
	public Point[] getPoints();
	
	public void setPoints(Point[] points) throws ModelInternalException;
	
	public int getPointCount();
	
	public Document getExtendedAttributes() throws ModelException;
	
	public void setExtendedAttributes(Document extAttrs) throws ModelException;
}
